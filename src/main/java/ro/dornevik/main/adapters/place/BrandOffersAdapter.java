/*
 * Lists a brand's offers in a RecyclerView, one offers list item per entry. bindOffer loads the
 * offer photo into the cover, sets the title and logs an offer tracking event, and
 * onCreateViewHolder and onBindViewHolder simply delegate to createHolder and bindOffer. Each
 * holder listens for taps on its own view and forwards its current adapter position to
 * OfferClickListener, so callers resolve the offer by indexing the same list.
 */
package ro.dornevik.main.adapters.place;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import ro.dornevik.main.helpers.tracking.TrackingHelper;
import ro.dornevik.main.helpers.tracking.TrackingTypes;
import ro.dornevik.main.helpers.images.ImageLoader2;
import ro.dornevik.main.models.api.Offer;
import ro.dornevik.main.views.place.brand.EVBrandOffersListItemView;

public class BrandOffersAdapter extends RecyclerView.Adapter {

    // region Listener

    public interface OfferClickListener {
        void onOfferClicked(int position);
    }

    // endregion

    // region Holder

    public static class BrandOfferViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public EVBrandOffersListItemView view;
        private OfferClickListener listener;

        public BrandOfferViewHolder(EVBrandOffersListItemView itemView, OfferClickListener listener) {
            super(itemView);
            this.view = itemView;

            // Set once at creation, and the holder itself is the click handler for the row.
            this.view.setOnClickListener(this);
            this.listener = listener;

        }

        @Override
        public void onClick(View v) {
            // Resolved at click time so it stays correct after list changes, and taps without a
            // position (NO_POSITION) are discarded.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            listener.onOfferClicked(position);
        }
    }

    // endregion

    // region Members

    private ArrayList<Object> offers;

    private Context context;
    private OfferClickListener listener;

    // endregion

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindOffer((BrandOfferViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    // region Init

    public BrandOffersAdapter(ArrayList<Object> pOffers,
                              Context pContext,
                              OfferClickListener pListener) {

        offers = pOffers;
        context = pContext;
        listener = pListener;

    }

    //endregion

    // region Methods

    public BrandOfferViewHolder createHolder(ViewGroup parent, int viewType) {
        EVBrandOffersListItemView item = new EVBrandOffersListItemView(context);
        return new BrandOfferViewHolder(item, listener);
    }

    public void bindOffer(BrandOfferViewHolder holder, int position) {

        // Entries are typed Object, so each must be an Offer or the cast fails.
        Offer model = ((Offer) offers.get(position));

        Uri image = Uri.parse(model.getPhotoUrl());

        ImageLoader2.load(holder.view.getCover(), image);

        holder.view.getTitle().setText(model.getName());

        // The offer id goes through String.valueOf before tracking, and the place id is sent when
        // the offer has a place, otherwise null.
        TrackingHelper.trackEvent(
                TrackingTypes.ScreenCategory.OFFER,
                String.valueOf(model.getId()),
                model.getPlace() == null ? null : model.getPlace().getId());

    }

    //endregion

    //region Overrides

    @Override
    public int getItemCount() {
        return offers.size();
    }

    //endregion

}
