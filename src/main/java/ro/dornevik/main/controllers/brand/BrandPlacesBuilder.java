/*
 * Binds the places row of a brand profile: a title, a tinted see-all arrow and a horizontal
 * RecyclerView of the section's items. A header tap passes the section's action to the listener's
 * onEventClicked, and a place tap calls onListItemClicked with the section's items and the tapped
 * position. The builder instance keeps the last scroll position and offset in its fields, so the
 * same instance restores the row's horizontal scroll each time a view is rebound.
 */
package ro.dornevik.main.controllers.brand;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.adapters.place.BrandPlacesAdapter;
import ro.dornevik.main.adapters.place.PlaceDetailsAdapter;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.models.api.ProfileSection;
import ro.dornevik.main.toolbox.recycler_view.ICLinearLayoutManager;
import ro.dornevik.main.views.place.brand.EVBrandPlacesView;

public class BrandPlacesBuilder {

    /**
     * Both at -1 until the first scroll. After that, scrollPosition is the first visible adapter
     * index and scrollOffset is that item's left edge minus the list's left padding.
     */
    private int scrollPosition = -1, scrollOffset = -1;


    public View buildPlacesView(View convertView, Object item, Context context, final PlaceDetailsAdapter.PlaceDetailsListener listener) {
        final ProfileSection section = (ProfileSection) item;

        EVBrandPlacesView placesView;

        if (convertView == null) {
            placesView = new EVBrandPlacesView(context);
        } else {
            placesView = (EVBrandPlacesView) convertView;
        }

        placesView.getTitle().setText(section.getName());

        Drawable right = DrawableTinter.tint(R.drawable.right_arrow_gray,
                context.getResources().getColor(R.color.brand_see_all));

        // setCompoundDrawables keeps the drawable's existing bounds, so the arrow shows only if
        // DrawableTinter sets them.
        placesView.getSeeAll().setCompoundDrawables(null, null, right, null);

        placesView.getTopWrapper().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The section's own action is what the header opens; it reaches
                // EVMainActivity.handleAction through the fragment's listener.
                listener.onEventClicked(section.getAction());
            }
        });

        // A new adapter on each bind means a recycled view shows only this section's places. The
        // click callback reads the items at tap time.
        BrandPlacesAdapter placesAdapter = new BrandPlacesAdapter(section.getItems(), context, new BrandPlacesAdapter.PlaceClickListener() {
            @Override
            public void onPlaceClicked(int position) {
                listener.onListItemClicked(section.getItems(), position);
            }
        });


        // A new layout manager each bind keeps the scroll listener tied to the manager now
        // attached to the list.
        final LinearLayoutManager horizontalListLayoutManager =
                new ICLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

        placesView.getPlacesHorizontalList().setLayoutManager(horizontalListLayoutManager);
        placesView.getPlacesHorizontalList().setAdapter(placesAdapter);

        // restore the horizontal scroll state kept from the previous binding
        if(BrandPlacesBuilder.this.scrollOffset != -1 || BrandPlacesBuilder.this.scrollPosition != -1) {
            // Example: stored values 1 and -50 place item 1 first, 50 px left of the padding, as
            // it was before rebinding.
            horizontalListLayoutManager.scrollToPositionWithOffset(BrandPlacesBuilder.this.scrollPosition,BrandPlacesBuilder.this.scrollOffset);
        }

        // Removing old listeners ensures only one listener updates the two fields and that it
        // reads from the current layout manager.
        placesView.getPlacesHorizontalList().clearOnScrollListeners();
        placesView.getPlacesHorizontalList().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollPosition = horizontalListLayoutManager.findFirstVisibleItemPosition();
                final View currentFirstChild = horizontalListLayoutManager.getChildAt(0);
                // If no child is laid out, the offset is 0. Example: a first child at left 4 px
                // with 16 px padding stores -12.
                scrollOffset = currentFirstChild != null ? currentFirstChild.getLeft() - horizontalListLayoutManager.getPaddingLeft() : 0;
            }
        });

        return placesView;
    }
}
