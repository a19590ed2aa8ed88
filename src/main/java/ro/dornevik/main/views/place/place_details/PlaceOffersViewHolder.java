/*
 * Shows a place's offers as a horizontal list inside a details row. The constructor inflates the
 * layout, sets the background on an inner view and adds the spacing decoration once. On each bind,
 * bindOffers gathers items from the first OFFER_LIST section and rebuilds the adapter and layout
 * manager. The scroll offset lives in the caller's ScrollPosition: it is restored after the
 * adapter is set and saved on each scroll.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.ui.adapters.placedetails.OffersAdapter;
import ro.dornevik.main.ui.adapters.placedetails.PlaceDetailsAdapter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.models.api.ProfileSection;
import ro.dornevik.main.toolbox.recycler_view.ICLinearLayoutManager;
import ro.dornevik.main.toolbox.recycler_view.SpaceItemDecoration;

public class PlaceOffersViewHolder extends RecyclerView.ViewHolder {

    private RecyclerView offersList;

    public PlaceOffersViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.fragment_place_item_offers_view, parent, false));

        ViewUtils.setBackground(itemView.findViewById(R.id.background), PlaceDrawables.sectionBackground(itemView.getContext()));

        offersList = (RecyclerView) itemView.findViewById(R.id.offers_horizontal_list);
        // Uses the same divider dimension as the events list, so both strips are spaced alike.
        int dividerSize = context.getResources().getDimensionPixelSize(R.dimen.ec_place_horeca_list_divider);
        // Decorations stack, so adding this one once here keeps the gaps stable across binds.
        offersList.addItemDecoration(new SpaceItemDecoration(0, dividerSize));
    }

    public void bindOffers(Context context, final Place2 place, final PlaceDetailsAdapter.PlaceDetailsListener clickListener, final ICLinearLayoutManager.ScrollPosition scrollPosition) {

        // Only the first offer list section of the place is shown
        final ArrayList offers = new ArrayList<>();
        // If the place has no OFFER_LIST section, the list stays empty and the strip shows no
        // items.
        for (ProfileSection section : place.getProfileSections()) {
            if (section.getType() == ProfileSection.SectionType.OFFER_LIST) {
                offers.addAll(section.getItems());
                break;
            }
        }

        OffersAdapter eventsAdapter = new OffersAdapter(offers, context, new OffersAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Taps hand the whole offer list and the tapped index to onPanelsOpened.
                clickListener.onPanelsOpened(offers, position);
            }
        });

        final ICLinearLayoutManager layoutManager = new ICLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

        offersList.setLayoutManager(layoutManager);
        offersList.setAdapter(eventsAdapter);

        layoutManager.restoreState(scrollPosition);
        // Removes the listener of a previous bind, so scrolling this row updates only the current
        // ScrollPosition.
        offersList.clearOnScrollListeners();

        offersList.addOnScrollListener(new RecyclerView.OnScrollListener() {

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
