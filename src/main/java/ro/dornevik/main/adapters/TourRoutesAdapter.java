/*
 * Feeds a ListView with tour route rows built from Place2 items, plus a trailing loading row while
 * a shared flag reports that more results exist. The item list and the flag are owned by the
 * caller and read again on every call.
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
import ro.dornevik.main.views.tour_route.EVTourRoutesListItemView;

public class TourRoutesAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Object> items;
    private AtomicBoolean hasMore;

    public TourRoutesAdapter(Context context, ArrayList<Object> items, AtomicBoolean hasMore) {
        this.context = context;
        this.items = items;
        this.hasMore = hasMore;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (getItemViewType(i) == 0) {
            EVTourRoutesListItemView routesListItemView;
            if (view == null) {
                routesListItemView = new EVTourRoutesListItemView(context);
            } else
                routesListItemView = (EVTourRoutesListItemView) view;

            // Items are held as Object, but every position before the end is cast to Place2; a
            // null entry leaves the new or recycled view unbound.
            Place2 place2 = (Place2) items.get(i);
            if (place2 != null) {
                routesListItemView.bind(place2);
                // A profile tracking event fires each time a route row is bound, including rebinds
                // while scrolling.
                TrackingHelper.trackEvent(TrackingTypes.ScreenCategory.PROFILE, place2.getId(), null);
            }
            return routesListItemView;
        }
        // Positions past the last item show the loading view, reusing a recycled one when given.
        return view == null ? new EVLoadingListItem(context) : (EVLoadingListItem) view;
    }

    @Override
    public int getItemViewType(int position) {
        return position < items.size() ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let ListView recycle route views and loading views separately, so the
        // casts on the recycled view above hold.
        return 2;
    }

    @Override
    public int getCount() {
        // Example: 10 items with hasMore set gives 11 rows; a null list gives 0.
        return items == null ? 0 : items.size() + (hasMore.get() ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        // The loading row has no backing item, so its position returns null.
        return items == null ? null : position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
}
