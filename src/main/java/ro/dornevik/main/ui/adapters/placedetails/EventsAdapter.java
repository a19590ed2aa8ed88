/*
 * Displays events in a RecyclerView and reports taps by position through ItemClickListener. Each
 * holder makes itself the click handler of its row when created, so binding only pushes an Event2
 * into the row and logs a view event for it. On a tap the holder reads its current adapter
 * position and passes it to the listener, which looks it up in the same list.
 */
package ro.dornevik.main.ui.adapters.placedetails;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import ro.dornevik.main.helpers.tracking.TrackingHelper;
import ro.dornevik.main.helpers.tracking.TrackingTypes;
import ro.dornevik.main.models.api.Event2;
import ro.dornevik.main.views.place.place_details.EVPlaceItemEventsListItem;

public class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.EventViewHolder> {

    private ArrayList<Object> items;
    private Context context;
    private ItemClickListener listener;

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public EventsAdapter(ArrayList<Object> items, Context context, ItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        EVPlaceItemEventsListItem item = new EVPlaceItemEventsListItem(context);
        return new EventViewHolder(item, listener);
    }

    @Override
    public void onBindViewHolder(EventViewHolder holder, int position) {
        // The list is typed as Object, so any element that is not an Event2 throws
        // ClassCastException here.
        Event2 event = (Event2) items.get(position);
        holder.itemView.bind(event);

        // A view event is logged on every bind, including rebinds when a row scrolls back into
        // view; the organizer id is null when the event has no organizer.
        TrackingHelper.trackEvent(TrackingTypes.ScreenCategory.EVENT, event.getId(),
                event.getOrganizer() == null ? null : event.getOrganizer().getId());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class EventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public EVPlaceItemEventsListItem itemView;
        private ItemClickListener listener;

        public EventViewHolder(EVPlaceItemEventsListItem itemView, ItemClickListener listener) {
            super(itemView);
            this.itemView = itemView;
            this.itemView.setOnClickListener(this);
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time, so it still matches after rows above it are
            // inserted or removed.
            int adapterPosition = getAdapterPosition();
            // A holder with no position is being removed or waiting for layout, so the tap is
            // ignored.
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            listener.onItemClick(adapterPosition);
        }
    }
}
