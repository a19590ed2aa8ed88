/*
 * Declares a content fragment whose subclasses must provide a public updateActionBar.
 */
package ro.dornevik.main.controllers;

public abstract class SimpleContentFragment extends BaseContentFragment {

    public abstract void updateActionBar();
}
