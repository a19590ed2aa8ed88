/*
 * Binds the offers row of a brand profile: a title, a tinted see-all arrow and a horizontal
 * RecyclerView of the section's items. A header tap calls the listener's onReviewsClicked, and an
 * offer tap calls onPhotoClicked with the section's items and the tapped position. The builder
 * instance keeps the last scroll position and offset in its fields, so the same instance restores
 * the row's horizontal scroll whenever a view is rebound.
 */
package ro.dornevik.main.controllers.brand;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.adapters.place.BrandOffersAdapter;
import ro.dornevik.main.adapters.place.PlaceDetailsAdapter;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.models.api.ProfileSection;
import ro.dornevik.main.toolbox.recycler_view.ICLinearLayoutManager;
import ro.dornevik.main.views.place.brand.EVBrandOffersView;

public class BrandOffersBuilder {

    /**
     * Both at -1 until a scroll happens. After that, scrollPosition is the first visible adapter
     * index and scrollOffset is that item's left edge minus the left padding.
     */
    private int scrollPosition = -1, scrollOffset = -1;

    public View buildOffersView(View convertView, Object item, Context context, final PlaceDetailsAdapter.PlaceDetailsListener listener) {
        final ProfileSection section = (ProfileSection) item;

        EVBrandOffersView offersView;

        if (convertView == null) {
            offersView = new EVBrandOffersView(context);
        } else {
            offersView = (EVBrandOffersView) convertView;
        }

        offersView.getTitle().setText(section.getName());

        Drawable right = DrawableTinter.tint(R.drawable.right_arrow_gray,
                context.getResources().getColor(R.color.brand_see_all));

        // setCompoundDrawables uses bounds already set on the drawable, so the arrow shows only if
        // DrawableTinter sets them.
        offersView.getSeeAll().setCompoundDrawables(null, null, right, null);

        offersView.getTopWrapper().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReviewsClicked();
            }
        });

        // A new adapter is built on each bind, so a recycled row never keeps another section's
        // offers. The callback reads section.getItems() at tap time.
        BrandOffersAdapter offersAdapter = new BrandOffersAdapter(section.getItems(), context, new BrandOffersAdapter.OfferClickListener() {
            @Override
            public void onOfferClicked(int position) {
                listener.onPhotoClicked(section.getItems(), position);
            }
        });

        // A fresh layout manager each bind keeps the scroll listener below tied to the manager
        // that is actually attached.
        final LinearLayoutManager horizontalListLayoutManager =
                new ICLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

        offersView.getOffersHorizontalList().setLayoutManager(horizontalListLayoutManager);
        offersView.getOffersHorizontalList().setAdapter(offersAdapter);

        // restore the horizontal scroll state kept from the previous binding
        if(BrandOffersBuilder.this.scrollOffset != -1 || BrandOffersBuilder.this.scrollPosition != -1) {
            // Example: stored values 4 and -25 show offer 4 first, 25 px left of the padding.
            horizontalListLayoutManager.scrollToPositionWithOffset(BrandOffersBuilder.this.scrollPosition,BrandOffersBuilder.this.scrollOffset);
        }

        // Clearing first means repeated binds do not pile up listeners that all write into the
        // same two fields.
        offersView.getOffersHorizontalList().clearOnScrollListeners();
        offersView.getOffersHorizontalList().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollPosition = horizontalListLayoutManager.findFirstVisibleItemPosition();
                final View currentFirstChild = horizontalListLayoutManager.getChildAt(0);
                // Falls back to 0 when no child exists. Example: a first child at left -12 px with
                // 0 padding stores -12.
                scrollOffset = currentFirstChild != null ? currentFirstChild.getLeft() - horizontalListLayoutManager.getPaddingLeft() : 0;
            }
        });

        return offersView;
    }
}
