/*
 * Shows one offer's detail followed by its related offers. Position 0 is the offer itself,
 * position 1 a title header, and positions from 2 on the related offers in list order. With no
 * related offers, only the detail row exists. Taps in the detail row are forwarded to the matching
 * OfferListener method, and a tap on a related row passes that related offer.
 */
package ro.dornevik.main.offers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.models.api.Offer;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.models.api.Target;
import ro.dornevik.main.views.offers.OfferViewHolder;
import ro.dornevik.main.views.offers.OffersListItemViewHolder;

public class OfferListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Holds a single Offer, whose related-offers list supplies the rows from position 2 on.
     */
    private Offer offers;
    private OfferListener listener;


    public OfferListAdapter(Context context, Offer offers, OfferListener listener) {
        this.context = context;
        this.offers = offers;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // View types come from getItemViewType: 0 is the detail, 1 the header, and any other value
        // a related item.
        if (viewType == 0) {
            return new OfferViewHolder(context, parent);
        } else if (viewType == 1) {
            return new HeaderViewHolder(context, parent);
        } else {
            return new OffersListItemViewHolder(context, parent);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof OfferViewHolder) {
            ((OfferViewHolder) holder).bind(offers, new OfferViewHolder.OfferActionListener() {
                @Override
                public void onImageClicked() {
                    listener.onRelatedClick();
                }

                @Override
                public void onPlaceClicked(Place2 place) {
                    listener.onPlaceClick(place);
                }

                @Override
                public void onContactClicked(Target target) {
                    listener.onLinkClick(target);
                }
            });
        } else if (holder instanceof OffersListItemViewHolder) {
            // the first two positions are the offer itself and the related title
            final Offer offer = offers.getRelatedOffers().get(position - 2);
            OffersListItemViewHolder offerItem = (OffersListItemViewHolder) holder;
            // For example, with three related offers there are 5 rows, and position 4 shows
            // related index 2 on the LEFT side because 4 is even, over a white background.
            offerItem.bind(offer, position % 2 == 0 ? OffersListItemViewHolder.Side.LEFT : OffersListItemViewHolder.Side.RIGHT, android.R.color.white);

            offerItem.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onOfferClick(offer);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // getRelatedOffers must be non-null. An empty list gives a count of 1, so the header never
        // appears without related rows.
        return offers.getRelatedOffers().isEmpty() ? 1 : offers.getRelatedOffers().size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends on position alone, matching the fixed row layout.
        if (position == 0) {
            return 0;
        } else if (position == 1) {
            return 1;
        }
        return 2;
    }

    public interface OfferListener {
        void onRelatedClick();

        void onOfferClick(Offer offer);

        void onPlaceClick(Place2 place);

        void onLinkClick(Target target);

    }

    /**
     * The header row only inflates the related-title layout and binds no data.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(Context context, ViewGroup parent) {
            super(LayoutInflater.from(context).inflate(R.layout.fragment_offer_related_title, parent, false));
        }
    }


}
