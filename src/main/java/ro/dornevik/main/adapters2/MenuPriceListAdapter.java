/*
 * Feeds a sticky-header list with the entries of one Menu2, showing each entry as a price row
 * grouped under section separators. Row views come from getView and separator views from
 * getHeaderView. The header id of a position is the entry's section id, so neighbouring entries
 * with the same id share one header, and that id is passed to getSectionName for the separator
 * text. Both view methods reuse a recycled view by casting it, so each kind of view may only come
 * back to the method that created it.
 */
package ro.dornevik.main.adapters2;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ro.dornevik.main.models.listing.Menu2;
import ro.dornevik.main.models.listing.MenuItem2;
import ro.dornevik.main.views.place.menu_price_list.EVPlaceMenuPriceListItemView;
import ro.dornevik.main.views.place.menu_price_list.EVPlaceMenuPriceListSeparatorView;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class MenuPriceListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private Menu2 menuList;
    private Activity activity;

    public MenuPriceListAdapter(Activity activity, Menu2 menuList) {
        this.activity = activity;
        this.menuList = menuList;
    }

    @Override
    public int getCount() {
        return menuList.getMenuItems().size();
    }

    @Override
    public Object getItem(int position) {
        return menuList.getMenuItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids stay stable only while the entry list is not
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EVPlaceMenuPriceListItemView itemView;

        if (convertView == null) {
            // No recycled view is offered, so a new price row is built from the activity.
            itemView = new EVPlaceMenuPriceListItemView(activity);
        } else {
            itemView = (EVPlaceMenuPriceListItemView) convertView;
        }

        Object menuItem = getItem(position);
        // An entry that is not a MenuItem2 is not bound, so a recycled row keeps showing whatever
        // it held before.
        if (menuItem instanceof MenuItem2) {
            itemView.bind((MenuItem2) menuItem);
        }

        return itemView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        EVPlaceMenuPriceListSeparatorView separatorView;

        if (convertView == null) {
            separatorView = new EVPlaceMenuPriceListSeparatorView(activity);
        } else {
            separatorView = (EVPlaceMenuPriceListSeparatorView) convertView;
        }

        // The long section id is narrowed to int here; for example, an entry with section id 3
        // gets the separator text getSectionName(3) returns.
        String groupName = menuList.getSectionName((int) getHeaderId(position));
        separatorView.setGroupName(groupName);

        return separatorView;
    }

    @Override
    public long getHeaderId(int position) {
        // Every entry is cast to MenuItem2 here, so headers work only while the menu holds entries
        // of that type.
        return ((MenuItem2) menuList.getMenuItems().get(position)).getSectionId();
    }
}
