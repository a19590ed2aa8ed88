/*
 * Lists offers from a caller-owned list and, while a shared loading flag is set, adds one extra
 * row at the end for a loading indicator. The count, view type and binding all read the list and
 * the flag live, so the caller changes them and then notifies the adapter. Rows at an index past
 * the list's size get the loading holder. Only Offer items are bound, alternating left and right
 * sides by position.
 */
package ro.dornevik.main.offers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import ro.dornevik.main.helpers.tracking.TrackingHelper;
import ro.dornevik.main.helpers.tracking.TrackingTypes.ClickAction;
import ro.dornevik.main.helpers.tracking.TrackingTypes.ScreenCategory;
import ro.dornevik.main.models.api.Offer;
import ro.dornevik.main.views.EVLoadingListItem;
import ro.dornevik.main.views.offers.OffersListItemViewHolder;

public class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Object> items;
    private AtomicBoolean loading;
    private Context context;
    private ItemClickListener listener;

    public LoadMoreAdapter(Context context, ArrayList<Object> items, AtomicBoolean loading, ItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.loading = loading;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // For example, 4 items with loading set give 5 rows, the last being the loading row; a
        // null list counts as empty.
        int count = items == null ? 0 : items.size();
        if (loading.get()) {
            count++;
        }
        return count;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 0) {
            return new OffersListItemViewHolder(context, parent);
        }

        return new EVLoadingListItem.LoadingViewHolder(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Items that are not Offer instances are left unbound.
        if (holder instanceof OffersListItemViewHolder && items.get(position) instanceof Offer) {
            final Offer offer = (Offer) items.get(position);
            OffersListItemViewHolder offerItem = (OffersListItemViewHolder) holder;
            // Even positions take the LEFT side and odd positions RIGHT, over a transparent
            // background.
            offerItem.bind(offer, position % 2 == 0 ? OffersListItemViewHolder.Side.LEFT : OffersListItemViewHolder.Side.RIGHT, android.R.color.transparent);
            offerItem.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the position fixed at bind time, not a freshly queried adapter
                    // position.
                    listener.onItemClick(position);
                    TrackingHelper.trackAction(ScreenCategory.OFFER, ClickAction.TAP, String.valueOf(offer.getId()), offer.getPlace() == null ? null : offer.getPlace().getId());
                }
            });
            TrackingHelper.trackEvent(ScreenCategory.OFFER, String.valueOf(offer.getId()), offer.getPlace() == null ? null : offer.getPlace().getId());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The size is computed as in getItemCount, so the extra loading row at position size gets
        // type 1.
        if (position >= (items == null ? 0 : items.size())) {
            return 1;
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // Item ids are simply the positions.
        return position;
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

}
