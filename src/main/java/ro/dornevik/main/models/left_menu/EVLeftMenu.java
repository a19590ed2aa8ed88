package ro.dornevik.main.models.left_menu;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.helpers.ResourceTypes;

/**
 * A left-hand menu of items. When parcelled, only the item list is carried, and each item parcels
 * its own children.
 */
public class EVLeftMenu implements Parcelable {

    /**
     * Defines the items of this menu.
     */
    private ArrayList<EVLeftMenuItem> items = null;

    /**
     * Construct a new menu.
     */
    public EVLeftMenu() {
        this.items = new ArrayList<EVLeftMenuItem>();
    }

    /**
     * Construct a menu from a Parcel object.
     * @param in The parcel object to rebuild from.
     */
    public EVLeftMenu(Parcel in) {
        // readTypedList fills an existing list, so the list is created first. This must stay the
        // exact mirror of writeToParcel.
        this.items = new ArrayList<EVLeftMenuItem>();
        in.readTypedList(this.items, EVLeftMenuItem.CREATOR);
    }

    /**
     * Add a new menu item.
     *
     * @param item The new menu item.
     */
    public void addItem(EVLeftMenuItem item) {
        items.add(item);
    }

    /**
     * Get a filtered list of menu items.
     *
     * @param sections Whether or not to include the sections between the menu items.
     * @return The list of menu items, possibly filtered based on the user session info.
     */
    public ArrayList<EVLeftMenuItem> getFilteredItems(boolean sections) {
        // Only top-level items are filtered, and children pass through untouched. Section headers
        // are kept only when asked for. The logout item is dropped while no session is logged in.
        ArrayList<EVLeftMenuItem> filtered = new ArrayList<EVLeftMenuItem>();
        for(EVLeftMenuItem item : items) {
            if(item.getSection()) {
                if(sections) filtered.add(item);
            } else if(!item.isLogout() || EVAppController.getInstance().getSessionManager().isLoggedIn()) {
                filtered.add(item);
            }
        }
        return filtered;
    }

    /**
     * Clear the selected status on all the items in the menu.
     */
    public void clearSelection() {
        // The reset reaches only two levels: the top-level items and their direct children.
        for(EVLeftMenuItem item : items) {
            item.setSelected(false);
            if(item.getChildren() != null) {
                for(EVLeftMenuItem item_ : item.getChildren()){
                    item_.setSelected(false);
                }
            }
        }
    }

    /**
     * Get the home action.
     * @return The home action item.
     */
    public EVLeftMenuItem getHomeItem() {
        // Looks among the visible non-section items and returns the first HOME item. Returns null
        // when none is found.
        for(EVLeftMenuItem item : getFilteredItems(false)) {
            if(item != null && item.getContentType() == ResourceTypes.ResourceType.HOME)
                return item;
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes only the items, which is what the Parcel constructor reads back.
        parcel.writeTypedList(items);
    }

    public static final Parcelable.Creator<EVLeftMenu> CREATOR = new Parcelable.Creator<EVLeftMenu>() {
        @Override
        public EVLeftMenu createFromParcel(Parcel parcel) {
            return new EVLeftMenu(parcel);
        }

        @Override
        public EVLeftMenu[] newArray(int i) {
            return new EVLeftMenu[i];
        }
    };
}
