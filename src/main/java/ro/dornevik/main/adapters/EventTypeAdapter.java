/*
 * Shows a list of event types as padded text rows in an AdapterView and passes the tapped type to
 * a listener. It uses RecyclerView's holder class only as a container. When a row is first
 * inflated, the holder is stored in the row's tag; when the row is recycled, the holder is read
 * back from the tag. Each bind replaces the row's text and click handler.
 */
package ro.dornevik.main.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import net.dornevik.android.explorero.R;

import java.util.ArrayList;

import ro.dornevik.main.models.EventType;
import ro.dornevik.main.toolbox.ICTextView;

public class EventTypeAdapter extends BaseAdapter {

    private ArrayList<EventType> items;

    private Context context;
    private OnEventTypeClickListener listener;

    public EventTypeAdapter(ArrayList<EventType> items, Context context, OnEventTypeClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        EventTypeViewHolder eventViewHolder;
        // A new row is inflated only when there is no view to recycle. Its holder is kept in the
        // tag so later calls can skip the view lookups.
        if(view == null ) {
            eventViewHolder = new EventTypeViewHolder(LayoutInflater.from(context), viewGroup);
            eventViewHolder.itemView.setTag(eventViewHolder);
        } else {
            eventViewHolder = (EventTypeViewHolder) view.getTag();
        }
        eventViewHolder.bind(items.get(i), this.listener);
        return eventViewHolder.itemView;
    }

    /**
     * Extends RecyclerView.ViewHolder only for its itemView field; it is never handed to a
     * RecyclerView here.
     */
    private static class EventTypeViewHolder extends RecyclerView.ViewHolder {
        private ICTextView label;

        public EventTypeViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.fragment_add_event_type_list_item, parent, false));

            label = (ICTextView)itemView.findViewById(R.id.text);

            // Converts 10 dp to pixels for the current screen and applies it on all four sides; at
            // a density of 2 that is 20 pixels.
            int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, label.getResources().getDisplayMetrics());
            label.setPadding(padding, padding, padding, padding);
        }

        private void bind(final EventType eventType, final OnEventTypeClickListener listener) {

            label.setText(eventType.getName());
            // Replacing the listener on every bind keeps a recycled row tied to the type it now
            // shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onEventTypeSelected(eventType);

                }
            });
        }
    }

    public interface OnEventTypeClickListener {
        void onEventTypeSelected(EventType eventType);
    }
}
