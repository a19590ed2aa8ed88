/*
 * Displays offers in a RecyclerView and reports taps by position through ItemClickListener. Each
 * holder makes itself the click handler of its row view when created. Binding casts the element to
 * Offer, logs a view event for it and pushes it into the row. On a tap the holder reads its
 * current adapter position and passes it to the listener, which resolves it against the same list.
 */
package ro.dornevik.main.ui.adapters.placedetails;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import ro.dornevik.main.helpers.tracking.TrackingHelper;
import ro.dornevik.main.helpers.tracking.TrackingTypes;
import ro.dornevik.main.models.api.Offer;
import ro.dornevik.main.views.place.place_details.EVPlaceItemOffersListItem;

public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.OfferViewHolder> {

    private ArrayList<Object> items;
    private Context context;
    private ItemClickListener listener;

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public OffersAdapter(ArrayList<Object> items, Context context, ItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public OfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        EVPlaceItemOffersListItem item = new EVPlaceItemOffersListItem(context);
        return new OfferViewHolder(item, listener);
    }

    @Override
    public void onBindViewHolder(OfferViewHolder holder, int position) {
        // The list is typed as Object, so any element that is not an Offer throws
        // ClassCastException here.
        Offer offer = (Offer) items.get(position);
        // The offer id is passed in its string form, for example id 42 becomes "42"; the place id
        // is null when the offer has no place. The event is logged on every bind, before the row
        // is filled.
        TrackingHelper.trackEvent(TrackingTypes.ScreenCategory.OFFER, String.valueOf(offer.getId()),
                offer.getPlace() == null ? null : offer.getPlace().getId());
        holder.itemView.bind(offer);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class OfferViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public EVPlaceItemOffersListItem itemView;
        private ItemClickListener listener;

        public OfferViewHolder(EVPlaceItemOffersListItem itemView, ItemClickListener listener) {
            super(itemView);
            this.itemView = itemView;
            this.itemView.setOnClickListener(this);
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // The position is read when the tap happens, so it stays correct after earlier rows
            // change.
            int adapterPosition = getAdapterPosition();
            // A holder with no position is being removed or waiting for layout, so the tap is
            // dropped.
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            listener.onItemClick(adapterPosition);
        }
    }
}
