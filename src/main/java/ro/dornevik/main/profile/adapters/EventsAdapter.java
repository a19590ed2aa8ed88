/*
 * Lists a user's saved events in a RecyclerView, with one empty-state row for a null or empty list
 * and a loading row after the events while the caller's loadingMore flag is set. Its type codes
 * are 1 for an event, 2 for the empty state and 3 for the loading row, and onCreateViewHolder maps
 * them back to holders. Event rows get the shared shareFlag and report clicks and removals to the
 * EventsListener.
 */
package ro.dornevik.main.profile.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import ro.dornevik.main.models.api.Event2;
import ro.dornevik.main.views.EVLoadingListItem;
import ro.dornevik.main.views.profile.EVProfileEventListItemView;
import ro.dornevik.main.views.profile.EVProfileNotFoundEventsView;

public class EventsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private ArrayList<Event2> events;

    private AtomicBoolean shareFlag;
    private AtomicBoolean loadingMore;

    private EventsListener listener;


    public EventsAdapter(Context context, ArrayList<Event2> events, AtomicBoolean shareFlag, AtomicBoolean loadingMore, EventsListener listener) {
        this.context = context;
        this.events = events;
        this.shareFlag = shareFlag;
        this.loadingMore = loadingMore;
        this.listener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any code other than 1 or 2 builds a loading holder, which covers type 3.
        if (viewType == 1) {
            return new EVProfileEventListItemView.EventItemViewHolder(context);
        } else if (viewType == 2) {
            return new EVProfileNotFoundEventsView.EventsHolder(context);
        } else {
            return new EVLoadingListItem.LoadingViewHolder(context);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only event rows receive data; the empty-state and loading rows are not bound here.
        if (holder instanceof EVProfileEventListItemView.EventItemViewHolder) {
            final Event2 event = events.get(position);
            ((EVProfileEventListItemView.EventItemViewHolder) holder).getView().bind(event, shareFlag, new EVProfileEventListItemView.EventItemListener() {
                @Override
                public void onItemClick() {
                    listener.onEventClick(event);
                }

                @Override
                public void onRemoveClick() {
                    listener.onEventUnsaveClick(event);
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        // One row when the list is empty, else the events plus one while loadingMore is true, so 5
        // events while loading give 6 rows.
        if (events == null || events.isEmpty()) {
            return 1;
        } else {
            return events.size() + (loadingMore.get() ? 1 : 0);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (events == null || events.isEmpty()) {
            return 2;
        } else {
            // Positions at or past events.size() can only be the extra loading row.
            return position >= events.size() ? 3 : 1;
        }
    }


    public interface EventsListener {

        void onEventClick(Event2 event);

        void onEventUnsaveClick(Event2 event);
    }
}
