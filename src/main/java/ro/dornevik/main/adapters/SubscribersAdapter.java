/*
 * The subscriber list and the AtomicBoolean are the caller's own objects and are read again on
 * every call. The caller changes them and then notifies this adapter. View type 0 is a subscriber
 * row, and 1 is the trailing loading row.
 */
package ro.dornevik.main.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import ro.dornevik.main.models.api.UserProfile;
import ro.dornevik.main.views.EVLoadingListItem;
import ro.dornevik.main.views.subscribers.EVSubscribersListItemView;

/**
 * Shows a list of subscribers, followed by a loading item while more can be loaded
 */
public class SubscribersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<UserProfile> subscribers;
    private EVSubscribersListItemView.ListItemListener listener;
    private Context context;
    /**
     * Shared with whatever loads more pages; since it is read live, flipping it changes the row
     * count without creating a new adapter.
     */
    private AtomicBoolean hasMore;

    public SubscribersAdapter(ArrayList<UserProfile> subscribers, AtomicBoolean hasMore,
                              Context context, EVSubscribersListItemView.ListItemListener listener) {
        this.subscribers = subscribers;
        this.context = context;
        this.hasMore = hasMore;
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        // Example: 20 subscribers with hasMore set gives 21 rows, and the last one is the loading
        // row.
        return subscribers.size() + (hasMore.get() ? 1 : 0);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0)
            return new SubscriberViewHolder(new EVSubscribersListItemView(context));
        // Any view type other than 0 gets a loading holder.
        return new EVLoadingListItem.LoadingViewHolder(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        // Loading rows need no data, so only subscriber holders are bound.
        if (vh instanceof SubscriberViewHolder)
            ((SubscriberViewHolder) vh).bindSubscriber(subscribers.get(position), listener);
    }

    @Override
    public int getItemViewType(int position) {
        // With 20 subscribers, positions 0 to 19 are type 0, and position 20 is the loading row,
        // type 1.
        return position < subscribers.size() ? 0 : 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    private static final class SubscriberViewHolder extends RecyclerView.ViewHolder {

        private SubscriberViewHolder(EVSubscribersListItemView itemView) {
            super(itemView);
        }


        private void bindSubscriber(UserProfile item, EVSubscribersListItemView.ListItemListener listener) {
            ((EVSubscribersListItemView) itemView).bind(item, listener);
        }
    }

}
