/*
 * Lists places belonging to a brand in a RecyclerView. bindPlace casts each entry to Place2, lets
 * the place list item bind itself and logs a profile tracking event. onCreateViewHolder and
 * onBindViewHolder only delegate to createHolder and bindPlace. Each holder handles taps on its
 * view and reports its current adapter position to PlaceClickListener, so callers must resolve the
 * position against the same list.
 */
package ro.dornevik.main.adapters.place;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import ro.dornevik.main.helpers.tracking.TrackingHelper;
import ro.dornevik.main.helpers.tracking.TrackingTypes;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.views.place.brand.EVBrandPlacesListItemView;

public class BrandPlacesAdapter extends RecyclerView.Adapter {

    // region Listener

    public interface PlaceClickListener {
        void onPlaceClicked(int position);
    }

    // endregion

    // region Holder

    public static class BrandPlaceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public EVBrandPlacesListItemView view;
        private PlaceClickListener listener;

        public BrandPlaceViewHolder(EVBrandPlacesListItemView itemView, PlaceClickListener listener) {
            super(itemView);
            this.view = itemView;

            // Registered a single time per holder, with the holder as the handler.
            this.view.setOnClickListener(this);
            this.listener = listener;

        }

        @Override
        public void onClick(View v) {
            // Read when tapped rather than at bind, so it follows moves, and a NO_POSITION tap
            // does nothing.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            listener.onPlaceClicked(position);
        }

    }

    // endregion

    // region Members

    private ArrayList<Object> places;

    private Context context;
    private PlaceClickListener listener;

    // endregion

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Safe to cast since createHolder creates every holder of this adapter.
        bindPlace((BrandPlaceViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    // region Init

    public BrandPlacesAdapter(ArrayList<Object> pPlaces,
                                  Context pContext,
                                  PlaceClickListener pListener) {

        places = pPlaces;
        context = pContext;
        listener = pListener;

    }

    //endregion

    // region Methods

    public BrandPlaceViewHolder createHolder(ViewGroup parent, int viewType) {
        EVBrandPlacesListItemView item = new EVBrandPlacesListItemView(context);
        return new BrandPlaceViewHolder(item, listener);
    }

    public void bindPlace(BrandPlaceViewHolder holder, int position) {

        // Each entry must be a Place2, because the list is typed Object and this cast throws
        // otherwise.
        Place2 model = ((Place2) places.get(position));

        holder.view.bind(model);

        // Logged on every bind with only the place id and no second id.
        TrackingHelper.trackEvent(
                TrackingTypes.ScreenCategory.PROFILE,
                model.getId(), null);

    }

    //endregion

    //region Overrides

    @Override
    public int getItemCount() {
        return places.size();
    }

    //endregion

}
