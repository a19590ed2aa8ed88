/*
 * Lists a brand's events in a RecyclerView, one events list item per entry. onCreateViewHolder and
 * onBindViewHolder only delegate to createHolder and bindEvent. bindEvent loads the cover image,
 * then fills the title, the day and short upper-cased month, and an "@ " line naming the host, or
 * the location if there is no host. It also logs a tracking event. Clicks are caught by the
 * holder, which looks up its current adapter position and passes that index to EventClickListener,
 * so the listener must index the same events list.
 */
package ro.dornevik.main.adapters.place;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import ro.dornevik.main.helpers.date.SmartDate;
import ro.dornevik.main.helpers.tracking.TrackingHelper;
import ro.dornevik.main.helpers.tracking.TrackingTypes;
import ro.dornevik.main.helpers.images.ImageLoader2;
import ro.dornevik.main.models.api.Event2;
import ro.dornevik.main.views.place.brand.EVBrandEventsListItemView;

public class BrandEventsAdapter extends RecyclerView.Adapter {

    // region Listener

    public interface EventClickListener {
        void onEventClicked(int position);
    }

    // endregion

    // region Holder

    public static class BrandEventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public EVBrandEventsListItemView view;
        private EventClickListener listener;

        public BrandEventViewHolder(EVBrandEventsListItemView itemView, EventClickListener listener) {
            super(itemView);
            this.view = itemView;

            // The holder registers itself once at creation, and the listener it reports to is the
            // one passed to createHolder.
            this.view.setOnClickListener(this);
            this.listener = listener;

        }

        @Override
        public void onClick(View v) {
            // The position is read at click time instead of being captured at bind, so it reflects
            // moves, and clicks during a pending removal or layout (NO_POSITION) are dropped.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            listener.onEventClicked(position);
        }
    }

    // endregion

    // region Members

    private ArrayList<Object> events;

    private Context context;
    private EventClickListener listener;

    // endregion

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only factory for this adapter's holders.
        bindEvent((BrandEventViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    // region Init

    public BrandEventsAdapter(ArrayList<Object> pEvents,
                              Context pContext,
                              EventClickListener pListener) {

        events = pEvents;
        context = pContext;
        listener = pListener;

    }

    //endregion

    // region Methods

    public BrandEventViewHolder createHolder(ViewGroup parent, int viewType) {
        EVBrandEventsListItemView item = new EVBrandEventsListItemView(context);
        return new BrandEventViewHolder(item, listener);
    }

    public void bindEvent(BrandEventViewHolder holder, int position) {

        // Entries are typed Object, so each must be an Event2 or this cast throws
        // ClassCastException.
        Event2 model = ((Event2) events.get(position));

        Uri image = Uri.parse(model.getCoverUrl());

        ImageLoader2.load(holder.view.getCover(), image);

        holder.view.getTitle().setText(model.getName());

        SmartDate date = new SmartDate(model.getStartAt());
        holder.view.getDateDay().setText(date.formatDay());
        holder.view.getDateMonth().setText(date.formatMonthShort().toUpperCase());

        // Host wins over location. With neither, the host text is cleared on this bind.
        if (model.getHost() != null) {
            holder.view.getHost().setText("@ " + model.getHost().getName());
        } else if (model.getLocation() != null) {
            holder.view.getHost().setText("@ " + model.getLocation().getName());
        } else {
            // The clear matters because holders are reused, and without it a recycled row would
            // keep the previous event's host.
            holder.view.getHost().setText("");
        }

        // Fires on every bind, and the organizer id is sent when present, otherwise null.
        TrackingHelper.trackEvent(
                TrackingTypes.ScreenCategory.EVENT,
                model.getId(),
                model.getOrganizer() == null ? null : model.getOrganizer().getId());

    }

    //endregion

    //region Overrides

    @Override
    public int getItemCount() {
        return events.size();
    }

    //endregion

}
