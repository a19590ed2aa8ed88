/*
 * Shows places in a RecyclerView as fixed-width cards and passes taps to a destination listener.
 * Each holder is sized once when created, then rebound for every position it shows. Binding logs a
 * view event for the place each time a position is bound, so scrolling back over a card logs it
 * again. The click handler notifies the listener and then logs a tap action under the profile
 * category.
 */
package ro.dornevik.main.adapters2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import ro.dornevik.main.helpers.tracking.TrackingHelper;
import ro.dornevik.main.helpers.tracking.TrackingTypes;
import ro.dornevik.main.models.ScreenInfo;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.views.place.PlaceListItemMinimalHolder;

public class PlaceListAdapter extends RecyclerView.Adapter<PlaceListItemMinimalHolder> {

    private Context context;
    private ArrayList<Place2> items;
    private DestinationAdapter2.DestinationListener listener;

    public PlaceListAdapter(Context context, ArrayList<Place2> items, DestinationAdapter2.DestinationListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public PlaceListItemMinimalHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PlaceListItemMinimalHolder item = new PlaceListItemMinimalHolder(context, parent);
        // Integer arithmetic truncates: a 1080-pixel-wide screen gives 1080 * 5 / 6 = 900 pixels;
        // multiplying first keeps the fraction from dropping to zero.
        int itemWidth = ScreenInfo.getInstance().getScreenWidth() * 5 / 6;
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(itemWidth,
                RecyclerView.LayoutParams.WRAP_CONTENT);
        // 6dp is converted to pixels for the current screen density and truncated, for example 12
        // pixels at density 2.0, then used as the left and right margins.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                context.getResources().getDisplayMetrics());
        params.setMargins(padding, 0, padding, 0);
        item.itemView.setLayoutParams(params);
        return item;
    }

    @Override
    public void onBindViewHolder(PlaceListItemMinimalHolder holder, int position) {
        // Declared final so the click listener created below can capture the place of this
        // binding.
        final Place2 place = items.get(position);
        if (holder instanceof PlaceListItemMinimalHolder) {
            PlaceListItemMinimalHolder viewHolder = holder;
            viewHolder.bind(place, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is told about the tap before the tap is tracked.
                    listener.onPlaceClicked(place);
                    TrackingHelper.trackAction(TrackingTypes.ScreenCategory.PROFILE, TrackingTypes.ClickAction.TAP,
                            place.getId(), null);
                }
            });
            TrackingHelper.trackEvent(TrackingTypes.ScreenCategory.PROFILE, place.getId(), null);
        }
    }

    @Override
    public int getItemCount() {
        // The list is kept by reference, so the owner's changes show only after it notifies the
        // adapter.
        return items.size();
    }
}
