/*
 * Binds the events row of a brand profile: a title, a tinted see-all arrow and a horizontal
 * RecyclerView of the section's items. A header tap goes to the listener's onHeaderClicked, and an
 * item tap goes to onGalleryClicked with the section's items and the tapped position. The builder
 * instance keeps the last scroll position and offset in its fields, so the same instance restores
 * the row's horizontal scroll each time a view is rebound.
 */
package ro.dornevik.main.controllers.brand;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.adapters.place.BrandEventsAdapter;
import ro.dornevik.main.adapters.place.PlaceDetailsAdapter;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.models.api.ProfileSection;
import ro.dornevik.main.toolbox.recycler_view.ICLinearLayoutManager;
import ro.dornevik.main.views.place.brand.EVBrandEventsView;

public class BrandEventsBuilder {

    /**
     * Both fields at -1 mean nothing has been scrolled yet. After a scroll, scrollPosition is the
     * first visible adapter index and scrollOffset is that item's left edge minus the list's left
     * padding.
     */
    private int scrollPosition = -1, scrollOffset = -1;

    public View buildEventsView(View convertView, Object item, Context context, final PlaceDetailsAdapter.PlaceDetailsListener listener) {
        final ProfileSection section = (ProfileSection) item;

        EVBrandEventsView eventsView;

        if (convertView == null) {
            eventsView = new EVBrandEventsView(context);
        } else {
            eventsView = (EVBrandEventsView) convertView;
        }

        eventsView.getTitle().setText(section.getName());

        Drawable right = DrawableTinter.tint(R.drawable.right_arrow_gray,
                context.getResources().getColor(R.color.brand_see_all));

        // setCompoundDrawables uses the drawable's existing bounds, so the tinted arrow appears
        // only if DrawableTinter gives it bounds.
        eventsView.getSeeAll().setCompoundDrawables(null, null, right, null);

        eventsView.getTopWrapper().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onHeaderClicked();
            }
        });

        // A fresh adapter and layout manager are set on every bind, so a recycled view never keeps
        // another section's items. The click callback reads section.getItems() at tap time.
        BrandEventsAdapter eventsAdapter = new BrandEventsAdapter(section.getItems(), context, new BrandEventsAdapter.EventClickListener() {
            @Override
            public void onEventClicked(int position) {
                listener.onGalleryClicked(section.getItems(), position);
            }
        });

        final LinearLayoutManager horizontalListLayoutManager =
                new ICLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

        eventsView.getEventsHorizontalList().setLayoutManager(horizontalListLayoutManager);
        eventsView.getEventsHorizontalList().setAdapter(eventsAdapter);

        // restore the horizontal scroll state kept from the previous binding
        if(BrandEventsBuilder.this.scrollOffset != -1 || BrandEventsBuilder.this.scrollPosition != -1) {
            // Example: if item 3 was first visible and its left edge sat 40 px past the padding,
            // the stored values are 3 and -40, and rebinding puts item 3 back at -40 px.
            horizontalListLayoutManager.scrollToPositionWithOffset(BrandEventsBuilder.this.scrollPosition,BrandEventsBuilder.this.scrollOffset);
        }
        // Removing earlier listeners first stops each rebind from stacking another listener that
        // keeps writing into the fields from a layout manager no longer attached.
        eventsView.getEventsHorizontalList().clearOnScrollListeners();

        eventsView.getEventsHorizontalList().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollPosition = horizontalListLayoutManager.findFirstVisibleItemPosition();
                final View currentFirstChild = horizontalListLayoutManager.getChildAt(0);
                // If no child is laid out, the offset falls back to 0. Example: a first child with
                // its left edge at 10 px and 16 px padding gives -6.
                scrollOffset = currentFirstChild != null ? currentFirstChild.getLeft() - horizontalListLayoutManager.getPaddingLeft() : 0;
            }
        });

        return eventsView;
    }
}
