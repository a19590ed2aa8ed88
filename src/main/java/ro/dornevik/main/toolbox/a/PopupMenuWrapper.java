package ro.dornevik.main.toolbox.a;

import android.content.Context;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import net.dornevik.android.explorero.R;

/**
 * A popup menu
 */
public class PopupMenuWrapper implements MenuBuilder.Callback {
    private Context context;
    private View anchor;
    private MenuBuilder menu;
    private MenuPopupHelper popupMenu;
    private OnMenuItemSelectListener itemSelectListener;

    /**
     * Interface definition for a callback to be invoked when a menu item is
     * selected.
     */
    public interface OnMenuItemSelectListener {
        /**
         * Called when a menu item is selected.
         */
        @SuppressWarnings({"UnusedReturnValue", "unused"})
        boolean onMenuItemSelected(MenuItem item);
    }

    /**
     * Constructor to create a new popup wrapper.
     *
     * @param context The context.
     * @param anchor  Anchor view for this popup.
     */
    @SuppressWarnings("unused")
    public PopupMenuWrapper(Context context, View anchor) {
        // Delegates with Gravity.NO_GRAVITY, so the popup is placed by the anchor alone.
        this(context, anchor, Gravity.NO_GRAVITY);
    }

    /**
     * Constructor to create a new popup wrapper.
     *
     * @param context The context
     * @param anchor  Anchor view for this popup.
     * @param gravity The gravity used for laying out the popup window.
     */
    @SuppressWarnings("unused")
    public PopupMenuWrapper(Context context, View anchor, int gravity) {
        // Uses the popupMenuStyle theme attribute, and 0 for no theme overlay.
        this(context, anchor, gravity, R.attr.popupMenuStyle, 0);
    }

    /**
     * Constructor to create a new popup wrapper which displays items with
     * icons.
     *
     * @param context      The context for accessing resources
     * @param anchor       Anchor view for this popup.
     * @param gravity      The gravity used for laying out the popup window.
     * @param popupStyle   A style attribute to apply to the popup
     * @param popupTheme   A style resource to apply to the popup as an overlay, or
     *                     0 if no theme should overlay the style.
     * @see MenuItem#getIcon()
     */
    public PopupMenuWrapper(Context context, View anchor, int gravity, int popupStyle, int popupTheme) {
        this.context = context;

        menu = new MenuBuilder(context);
        // Item selections from the menu arrive at onMenuItemSelected() below, which forwards them
        // to the registered listener.
        menu.setCallback(this);
        this.anchor = anchor;

        popupMenu = new MenuPopupHelper(context, menu, anchor, false, popupStyle, popupTheme);
        popupMenu.setGravity(gravity);
        // Shows the icon of every item that has one, which a popup menu would otherwise leave out.
        popupMenu.setForceShowIcon(true);
    }

    /**
     * Gets the underlying menu.
     */
    @SuppressWarnings("unused")
    public Menu getMenu() {
        return menu;
    }

    /**
     * @return a {@link MenuInflater} that can be used to inflate menu items
     * from XML into the menu returned by {@link #getMenu()}.
     */
    @SuppressWarnings("WeakerAccess")
    public MenuInflater getMenuInflater() {
        // A new inflater is created on each call.
        return new SupportMenuInflater(context);
    }

    /**
     * @param menuRes A menu resource to inflate.
     */
    public void inflate(int menuRes) {
        // Items are added to the same menu, so inflating twice adds the resource's items twice.
        getMenuInflater().inflate(menuRes, menu);
    }

    /**
     * Show the popup menu.
     */
    public void show() {
        popupMenu.show();
    }

    /**
     * Register a callback to be invoked when a popup menu item is selected
     *
     * @param listener Listener that will be notified when an item in the popup
     *                 menu has been selected.
     */
    public void setOnItemSelectedListener(OnMenuItemSelectListener listener) {
        itemSelectListener = listener;
    }

    /**
     * Nothing to do on menu mode changes. The method exists only to satisfy MenuBuilder.Callback.
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    public void onMenuModeChange(MenuBuilder menuBuilder) {
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem menuItem) {
        // With no listener set, the item is reported as not handled.
        if (itemSelectListener != null) return itemSelectListener.onMenuItemSelected(menuItem);
        return false;
    }
}
