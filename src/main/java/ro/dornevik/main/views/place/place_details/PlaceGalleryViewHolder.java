/*
 * Shows a place's gallery as a horizontal thumbnail strip inside a details row. The constructor
 * sets the background on an inner view and adds the spacing decoration once. On each bind,
 * bindGallery creates a fresh adapter and horizontal layout manager, restores the scroll offset
 * held in the caller's ScrollPosition, and saves it again on every scroll.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.ui.adapters.placedetails.GalleryAdapter;
import ro.dornevik.main.ui.adapters.placedetails.PlaceDetailsAdapter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.models.api.Gallery;
import ro.dornevik.main.toolbox.recycler_view.ICLinearLayoutManager;
import ro.dornevik.main.toolbox.recycler_view.SpaceItemDecoration;

public class PlaceGalleryViewHolder extends RecyclerView.ViewHolder {

    private RecyclerView galleryList;

    public PlaceGalleryViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.fragment_place_item_details_gallery_view, parent, false));

        ViewUtils.setBackground(itemView.findViewById(R.id.background), PlaceDrawables.sectionBackground(itemView.getContext()));

        galleryList = (RecyclerView) itemView.findViewById(R.id.gallery_horizontal_list);
        int dividerSize = context.getResources().getDimensionPixelSize(R.dimen.ec_place_details_gallery_list_divider);
        // Added in the constructor only; one decoration per bind would stack up and widen the gaps
        // on recycled rows.
        galleryList.addItemDecoration(new SpaceItemDecoration(0, dividerSize));
    }

    public void bindGallery(Context context, final Gallery gallery, final PlaceDetailsAdapter.PlaceDetailsListener listener, final ICLinearLayoutManager.ScrollPosition scrollPosition) {


        // The strip shows thumb images, but a tap opens the large-image list at the same index, so
        // both lists are expected to line up position by position.
        GalleryAdapter galleryAdapter = new GalleryAdapter(gallery.getThumbImages(), context, new GalleryAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                listener.onImagesOpened(gallery.getLargeImages(), position);
            }
        });

        final ICLinearLayoutManager layoutManager = new ICLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        galleryList.setLayoutManager(layoutManager);
        galleryList.setAdapter(galleryAdapter);

        layoutManager.restoreState(scrollPosition);
        // Drops the listener from an earlier bind before adding a new one, so only the current
        // ScrollPosition is written.
        galleryList.clearOnScrollListeners();

        galleryList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Remember the horizontal position so a rebound row can restore it
                scrollPosition.saveState(layoutManager);
            }
        });
    }
}
