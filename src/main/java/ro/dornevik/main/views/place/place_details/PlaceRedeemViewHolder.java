/*
 * Shows a place's name, logo and managers, the managers as a horizontal list inside a details row.
 * The constructor gives the logo a circular background with a two dp inset and caches the views.
 * bindRedeem fills the name and logo, then builds a managers adapter from the owners' user list
 * and a new horizontal layout manager. It keeps the list's scroll offset in the caller's
 * ScrollPosition.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.ui.adapters.placedetails.PlaceDetailsAdapter;
import ro.dornevik.main.ui.adapters.placedetails.RedeemManagersAdapter;
import ro.dornevik.main.helpers.DrawableHelper;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.toolbox.recycler_view.ICLinearLayoutManager;

public class PlaceRedeemViewHolder extends RecyclerView.ViewHolder {

    private ICSimpleDraweeView logoImage;
    private ICTextView placeName;
    private RecyclerView managersList;

    public PlaceRedeemViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.fragment_place_item_redeem_has_managers, parent, false));

        ViewUtils.setBackground(itemView, PlaceDrawables.sectionBackground(itemView.getContext()));

        logoImage = (ICSimpleDraweeView) itemView.findViewById(R.id.logo);
        // Converts 2 dp to pixels for the current density and truncates, e.g. 2 dp becomes 6 px at
        // density 3.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
        DrawableHelper.setCircleBackground(logoImage, padding, itemView.getResources().getColor(R.color.ev_place_section_background));

        placeName = (ICTextView) itemView.findViewById(R.id.place_name);

        managersList = (RecyclerView) itemView.findViewById(R.id.recycler_view);
    }


    public void bindRedeem(final Place2 place, final PlaceDetailsAdapter.PlaceDetailsListener listener, final ICLinearLayoutManager.ScrollPosition scrollPosition) {
        placeName.setText(place.getName());

        logoImage.setImageURI(Uri.parse(place.getLogoUrl()));

        // place.getOwners() must be non-null here. Its user list feeds the adapter, and a tap
        // hands the user at the tapped position to onRatingReplySelected.
        RedeemManagersAdapter redeemManagersAdapter = new RedeemManagersAdapter(place.getOwners().getUsers(), itemView.getContext(), new RedeemManagersAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The user is read from the place again at click time rather than captured at
                // bind, so it reflects the list as it is when tapped.
                listener.onRatingReplySelected(place.getOwners().getUsers().get(position));
            }
        });

        final ICLinearLayoutManager layoutManager = new ICLinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);

        managersList.setLayoutManager(layoutManager);
        managersList.setAdapter(redeemManagersAdapter);

        layoutManager.restoreState(scrollPosition);
        // Clears the previous bind's listener, so offsets saved while scrolling go only to the
        // current ScrollPosition.
        managersList.clearOnScrollListeners();

        managersList.addOnScrollListener(new RecyclerView.OnScrollListener() {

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
