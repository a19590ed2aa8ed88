/*
 * Shows a brand's photo gallery in a RecyclerView. Each entry is a URL string that is parsed into
 * a Uri and loaded into the cover view of a gallery list item. onCreateViewHolder and
 * onBindViewHolder delegate to createHolder and bindPhoto. A tap is resolved by the holder to its
 * current adapter position and passed to GalleryClickListener, so the listener must index the same
 * photos list.
 */
package ro.dornevik.main.adapters.place;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import ro.dornevik.main.helpers.images.ImageLoader2;
import ro.dornevik.main.views.place.brand.EVBrandGalleryListItemView;

public class BrandGalleryAdapter extends RecyclerView.Adapter {

    // region Listener

    public interface GalleryClickListener {
        void onPhotoClicked(int position);
    }

    // endregion

    // region Holder

    public static class BrandGalleryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public EVBrandGalleryListItemView view;
        private GalleryClickListener listener;

        public BrandGalleryViewHolder(EVBrandGalleryListItemView itemView, GalleryClickListener listener) {
            super(itemView);
            this.view = itemView;

            // Registered once per holder, so rebinding does not add listeners.
            this.view.setOnClickListener(this);
            this.listener = listener;

        }

        @Override
        public void onClick(View v) {
            // Looked up when the tap happens, so moved rows report their current index, and taps
            // on rows with no adapter position (NO_POSITION) are ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            listener.onPhotoClicked(position);
        }

    }

    // endregion

    // region Members

    private ArrayList<String> photos;

    private Context context;
    private GalleryClickListener listener;

    // endregion

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast is valid because createHolder is the only source of holders here.
        bindPhoto((BrandGalleryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    // region Init

    public BrandGalleryAdapter(ArrayList<String> pPhotos,
                               Context pContext,
                               GalleryClickListener pListener) {

        photos = pPhotos;
        context = pContext;
        listener = pListener;

    }

    //endregion

    // region Methods

    public BrandGalleryViewHolder createHolder(ViewGroup parent, int viewType) {
        EVBrandGalleryListItemView item = new EVBrandGalleryListItemView(context);
        return new BrandGalleryViewHolder(item, listener);
    }

    public void bindPhoto(BrandGalleryViewHolder holder, int position) {

        // The string is used as-is as the image address, with no validation before parsing.
        String model = ((String) photos.get(position));

        Uri image = Uri.parse(model);

        ImageLoader2.load(holder.view.getCover(), image);

    }

    //endregion

    //region Overrides

    @Override
    public int getItemCount() {
        // The photos list is read live, so edits by its owner show after the caller notifies the
        // adapter.
        return photos.size();
    }

    //endregion

}
