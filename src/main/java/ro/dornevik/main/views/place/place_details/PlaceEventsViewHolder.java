/*
 * Shows a place's events as a horizontal list inside a vertical details row. The constructor
 * inflates the layout, paints the background on an inner view and adds the spacing decoration
 * once. On each bind, bindEvents rebuilds the adapter and layout manager from the first EVENT_LIST
 * section of the place. A ScrollPosition supplied by the caller carries the horizontal offset
 * across recycling: it is restored right after the adapter is set and written again on every
 * scroll.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.ui.adapters.placedetails.EventsAdapter;
import ro.dornevik.main.ui.adapters.placedetails.PlaceDetailsAdapter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.models.api.ProfileSection;
import ro.dornevik.main.toolbox.recycler_view.ICLinearLayoutManager;
import ro.dornevik.main.toolbox.recycler_view.SpaceItemDecoration;

public class PlaceEventsViewHolder extends RecyclerView.ViewHolder {

    private RecyclerView eventsList;

    public PlaceEventsViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.fragment_place_item_events_view, parent, false));

        // The background goes on an inner view found by id rather than on the whole row.
        ViewUtils.setBackground(itemView.findViewById(R.id.background), PlaceDrawables.sectionBackground(itemView.getContext()));

        eventsList = (RecyclerView) itemView.findViewById(R.id.events_horizontal_list);
        int dividerSize = context.getResources().getDimensionPixelSize(R.dimen.ec_place_horeca_list_divider);
        // Added only here because decorations accumulate; adding one per bind would widen the gaps
        // each time the row is recycled.
        eventsList.addItemDecoration(new SpaceItemDecoration(0, dividerSize));
    }

    public void bindEvents(Context context, final Place2 place, final PlaceDetailsAdapter.PlaceDetailsListener listener, final ICLinearLayoutManager.ScrollPosition scrollPosition) {
        // Only the first event list section of the place is shown
        final ArrayList events = new ArrayList<>();
        for (ProfileSection section : place.getProfileSections()) {
            if (section.getType() == ProfileSection.SectionType.EVENT_LIST) {
                events.addAll(section.getItems());
                break;
            }
        }

        // Taps pass the whole event list and the tapped index to onGalleryOpened; if no EVENT_LIST
        // section exists, the list is empty and nothing can be tapped.
        EventsAdapter eventsAdapter = new EventsAdapter(events, context, new EventsAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                listener.onGalleryOpened(events, position);
            }
        });

        final ICLinearLayoutManager layoutManager = new ICLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        eventsList.setLayoutManager(layoutManager);
        eventsList.setAdapter(eventsAdapter);

        layoutManager.restoreState(scrollPosition);
        // Clears listeners from earlier binds, so a recycled row stops writing its scroll offset
        // into another place's ScrollPosition.
        eventsList.clearOnScrollListeners();

        eventsList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollPosition.saveState(layoutManager);
            }
        });
    }
}
