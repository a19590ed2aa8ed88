/*
 * Fills a profile list view with place rows, plus a trailing loading row while the loading flag is
 * set. Place rows reuse a transport holder kept in the row's tag. Each time a place row is bound,
 * a profile tracking event is sent with the place id. The caller owns the item list and loading
 * flag, and both are read on each call.
 */
package ro.dornevik.main.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.views.EVLoadingListItem;
import ro.dornevik.main.views.transports.TransportViewHolder;
import ro.dornevik.main.helpers.tracking.TrackingHelper;
import ro.dornevik.main.helpers.tracking.TrackingTypes;

public class ProfileListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Object> items;
    private AtomicBoolean loadingMore;

    public ProfileListAdapter(Context context, ArrayList<Object> items, AtomicBoolean loadingMore) {
        this.context = context;
        this.items = items;
        this.loadingMore = loadingMore;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, matching getItemViewType: 0 for places and 1 for the loading footer.
        return 2;
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        // For example, 8 places with loading on give 9 rows.
        return items.size() + (loadingMore.get() ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        if (items == null) {
            return null;
        }
        if (position < items.size())
            return items.get(position);

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case 0:
                View rowView;

                TransportViewHolder viewHolder;
                // A new row and holder are created only when nothing can be recycled; the holder
                // is kept in the tag for reuse.
                if (convertView == null) {
                    viewHolder = new TransportViewHolder(context, parent);
                    rowView = viewHolder.itemView;
                    rowView.setTag(viewHolder);
                } else {
                    rowView = convertView;
                    viewHolder = (TransportViewHolder) convertView.getTag();
                }

                // Every element within range is cast to Place2.
                Place2 place = (Place2) items.get(position);
                viewHolder.bind(place);

                // Sent on every bind, so scrolling a place back into view tracks it again.
                TrackingHelper.trackEvent(TrackingTypes.ScreenCategory.PROFILE, place.getId() , null);

                return rowView;

            default:
                // The footer carries no data, so a recycled footer view is returned as it is.
                if (convertView == null) {
                    return new EVLoadingListItem(context);
                } else {
                    return (EVLoadingListItem) convertView;
                }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position < items.size()) {
            return 0;
        }
        return 1;
    }
}
