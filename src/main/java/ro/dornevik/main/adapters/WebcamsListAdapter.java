/*
 * Feeds a ListView with place rows followed, while the shared loading flag is set, by one extra
 * loading row at the end. getCount adds that row from the flag, getItemViewType returns 1 for any
 * position past the item list, and getView either binds a reused or new webcam list item or
 * returns a loading view. Every bind of a place row also records a profile tracking event.
 */
package ro.dornevik.main.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import ro.dornevik.main.helpers.tracking.TrackingHelper;
import ro.dornevik.main.helpers.tracking.TrackingTypes;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.views.EVLoadingListItem;
import ro.dornevik.main.views.webcam.EVWebcamsListItemView;

public class WebcamsListAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<Object> items;
    /**
     * Shared with the caller and read on every getCount call, so flipping it changes the row count
     * the next time the list asks.
     */
    private AtomicBoolean isLoadingMore;


    public WebcamsListAdapter(Context context, ArrayList<Object> items, AtomicBoolean isLoadingMore) {
        this.context = context;
        this.items = items;
        this.isLoadingMore = isLoadingMore;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int i) {
        // Positions 0 to size-1 are places and anything past them is the loading row; with 5 items
        // and the flag set, the count is 6 and position 5 gets type 1.
        if (i < items.size())
            return 0;
        return 1;

    }

    @Override
    public int getCount() {
        if (items == null)
            return 0;
        return items.size() + (isLoadingMore.get() ? 1 : 0);
    }

    @Override
    public Object getItem(int i) {
        if (items == null)
            return null;
        if (i < items.size())
            return items.get(i);
        // The loading row has no model, so it yields null here.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {

        if (getItemViewType(i) == 0) {

            EVWebcamsListItemView item;
            if (convertView == null) {
                item = new EVWebcamsListItemView(context);
            } else {
                // The cast holds because the list only hands back a recycled view of the same view
                // type, and type 0 views are always built as webcam list items.
                item = (EVWebcamsListItemView) convertView;
            }

            Place2 model = ((Place2)items.get(i));
            item.bind(model);
            // Runs on every bind, so scrolling a row back into view logs it again.
            TrackingHelper.trackEvent(TrackingTypes.ScreenCategory.PROFILE, model.getId(), null);
            return item;

        }

        // loading item
        return (convertView == null ? new EVLoadingListItem(context) : (EVLoadingListItem) convertView);

    }

}
