/*
 * Binds the gallery row of a brand profile: a title, a tinted see-all arrow and a horizontal
 * RecyclerView built from the section gallery's captions. Both a header tap and a photo tap go to
 * the listener's onSectionClicked with the section: the header passes index 0 and a photo passes
 * its own position. The builder instance keeps the last scroll position and offset in its fields,
 * so rebinding a view through the same instance restores where the user left the row.
 */
package ro.dornevik.main.controllers.brand;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.adapters.place.BrandGalleryAdapter;
import ro.dornevik.main.adapters.place.PlaceDetailsAdapter;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.models.api.ProfileSection;
import ro.dornevik.main.toolbox.recycler_view.ICLinearLayoutManager;
import ro.dornevik.main.views.place.brand.EVBrandGalleryView;

public class BrandGalleryBuilder {

    /**
     * Both at -1 until the first scroll. After that, scrollPosition is the first visible adapter
     * index and scrollOffset is that child's left edge minus the list's left padding.
     */
    private int scrollPosition = -1, scrollOffset = -1;

    public View buildGalleryView(View convertView, Object item, Context context, final PlaceDetailsAdapter.PlaceDetailsListener listener) {
        final ProfileSection section = (ProfileSection) item;

        EVBrandGalleryView galleryView;

        if (convertView == null) {
            galleryView = new EVBrandGalleryView(context);
        } else {
            galleryView = (EVBrandGalleryView) convertView;
        }

        galleryView.getTitle().setText(section.getName());

        Drawable right = DrawableTinter.tint(R.drawable.right_arrow_gray,
                context.getResources().getColor(R.color.brand_see_all));

        // setCompoundDrawables relies on the drawable's own bounds, so the arrow appears only if
        // DrawableTinter sets them.
        galleryView.getSeeAll().setCompoundDrawables(null, null, right, null);

        galleryView.getTopWrapper().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header opens the full gallery at its first photo.
                listener.onSectionClicked(section, 0);
            }
        });

        // The adapter's item count follows the captions list, so each photo position matches the
        // index later passed to onSectionClicked.
        BrandGalleryAdapter galleryAdapter = new BrandGalleryAdapter(section.getGallery().getCaptions(), context,
                new BrandGalleryAdapter.GalleryClickListener() {
                    @Override
                    public void onPhotoClicked(int position) {
                        listener.onSectionClicked(section, position);
                    }
                });

        // A new layout manager and adapter replace the old ones on each bind, so a recycled view
        // shows only this section.
        final LinearLayoutManager horizontalListLayoutManager =
                new ICLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

        galleryView.getGalleryHorizontalList().setLayoutManager(horizontalListLayoutManager);
        galleryView.getGalleryHorizontalList().setAdapter(galleryAdapter);

        // restore the horizontal scroll state kept from the previous binding
        if(BrandGalleryBuilder.this.scrollOffset != -1 || BrandGalleryBuilder.this.scrollPosition != -1) {
            // Example: stored values 2 and -30 put photo 2 first, shifted 30 px left of the
            // padding, as it was before rebinding.
            horizontalListLayoutManager.scrollToPositionWithOffset(BrandGalleryBuilder.this.scrollPosition,BrandGalleryBuilder.this.scrollOffset);
        }
        // Earlier listeners are removed so that each rebind leaves exactly one listener, tied to
        // the layout manager now attached.
        galleryView.getGalleryHorizontalList().clearOnScrollListeners();

        galleryView.getGalleryHorizontalList().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollPosition = horizontalListLayoutManager.findFirstVisibleItemPosition();
                final View currentFirstChild = horizontalListLayoutManager.getChildAt(0);
                // With no child laid out, the offset is 0. Example: a first child at left 8 px
                // with 16 px padding stores -8.
                scrollOffset = currentFirstChild != null ? currentFirstChild.getLeft() - horizontalListLayoutManager.getPaddingLeft() : 0;
            }
        });

        return galleryView;
    }

}
