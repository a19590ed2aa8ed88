/*
 * Lists places in a RecyclerView, showing each one's logo, name and category labels. Tapping a row
 * passes that Place2 to LocationClickListener. setLocations swaps in a new list and rebinds every
 * row.
 */
package ro.dornevik.main.adapters.event;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.dornevik.android.explorero.R;

import java.util.ArrayList;

import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class LocationListAdapter extends RecyclerView.Adapter<LocationListAdapter.LocationViewHolder> {
    public Context context;

    public ArrayList<Place2> locations;
    public LocationClickListener listener;

    public LocationListAdapter(ArrayList<Place2> locations, Context context, LocationClickListener listener) {
        this.locations = locations;
        this.context = context;
        this.listener = listener;
    }

    /**
     * The list replaces the old reference instead of being copied, and it must not be null because
     * getItemCount calls size on it.
     */
    public void setLocations(ArrayList<Place2> locations) {
        this.locations = locations;

        this.notifyDataSetChanged();
    }

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LocationViewHolder(context, parent);
    }

    @Override
    public void onBindViewHolder(LocationViewHolder holder, int position) {
        holder.bind(listener, locations.get(position));
    }

    @Override
    public int getItemCount() {
        return locations.size();
    }

    public static final class LocationViewHolder extends RecyclerView.ViewHolder {
        private ICSimpleDraweeView iconView;
        private ICTextView nameView;
        private ICTextView typeView;

        /**
         * Inflates its own row layout and looks up the three views once, for reuse on every bind.
         */
        public LocationViewHolder(Context context, ViewGroup parent) {
            super(LayoutInflater.from(context).inflate(R.layout.fragment_add_event_pick_location_list_item, parent, false));

            iconView = (ICSimpleDraweeView) itemView.findViewById(R.id.icon);
            nameView = (ICTextView) itemView.findViewById(R.id.name);
            typeView = (ICTextView) itemView.findViewById(R.id.type);
        }

        private void bind(final LocationClickListener listener, final Place2 location) {
            iconView.setImageURI(Uri.parse(location.getLogoUrl()));
            nameView.setText(location.getName());
            typeView.setText(location.getCategoryLabels());

            // A new listener is set on each bind, so a recycled row reports the place it currently
            // shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onLocationClick(location);
                }
            });
        }
    }

    public interface LocationClickListener {
        void onLocationClick(Place2 location);
    }
}
