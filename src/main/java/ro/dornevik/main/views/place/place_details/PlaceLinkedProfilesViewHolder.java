/*
 * Shows the profiles linked to a place as a horizontal list inside a details row, with its bind
 * inputs bundled in a LinkedProfilesData holder. The constructor paints an inner background and
 * adds the spacing decoration once. Each bind builds a new adapter and horizontal layout manager,
 * restores the saved offset, and reports every later scroll back to the same holder, so the
 * position survives the row being recycled.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.ui.adapters.placedetails.LinkedProfilesAdapter;
import ro.dornevik.main.ui.adapters.placedetails.PlaceDetailsAdapter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.models.api.Profile;
import ro.dornevik.main.toolbox.recycler_view.ICLinearLayoutManager;
import ro.dornevik.main.toolbox.recycler_view.SpaceItemDecoration;

public class PlaceLinkedProfilesViewHolder extends RecyclerView.ViewHolder {

    private RecyclerView linkedProfilesList;

    public PlaceLinkedProfilesViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.fragment_place_item_linked_profiles_view, parent, false));

        ViewUtils.setBackground(itemView.findViewById(R.id.background), PlaceDrawables.sectionBackground(itemView.getContext()));

        linkedProfilesList = (RecyclerView) itemView.findViewById(R.id.linked_profiles_horizontal_list);
        int dividerSize = context.getResources().getDimensionPixelSize(R.dimen.ec_place_linked_profile_list_divider);
        linkedProfilesList.addItemDecoration(new SpaceItemDecoration(0, dividerSize));
    }

    public void bindLinkedProfiles(Context context, final LinkedProfilesData data) {

        LinkedProfilesAdapter linkedProfilesAdapter = new LinkedProfilesAdapter(data.profiles, context, new LinkedProfilesAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A tap passes the full profile list and the tapped index to onReviewsOpened.
                data.clickListener.onReviewsOpened(data.profiles, position);
            }
        });

        final ICLinearLayoutManager layoutManager = new ICLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

        linkedProfilesList.setLayoutManager(layoutManager);
        linkedProfilesList.setAdapter(linkedProfilesAdapter);

        // The data's scrollListener field is a ScrollPosition; it is read here and written again
        // by the scroll listener added below.
        layoutManager.restoreState(data.scrollListener);
        // Clearing first keeps a recycled row from also saving into the position object of a
        // previous bind.
        linkedProfilesList.clearOnScrollListeners();

        linkedProfilesList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                data.scrollListener.saveState(layoutManager);
            }
        });
    }

    /**
     * Bundles the three bind inputs, set only by the constructor. The enclosing holder reads the
     * private fields directly because this is a nested class.
     */
    public static class LinkedProfilesData {
        private ArrayList<Profile> profiles;
        private PlaceDetailsAdapter.PlaceDetailsListener clickListener;
        private ICLinearLayoutManager.ScrollPosition scrollListener;

        public LinkedProfilesData(ArrayList<Profile> profiles, PlaceDetailsAdapter.PlaceDetailsListener clickListener, ICLinearLayoutManager.ScrollPosition scrollListener) {
            this.profiles = profiles;
            this.clickListener = clickListener;
            this.scrollListener = scrollListener;
        }
    }
}
