/*
 * Lets callers reset a selection; LeftMenuFragment reselects its home item.
 */
package ro.dornevik.main.controllers.leftmenu;

public interface SelectionRestorer {
	void restoreSelection();
}
