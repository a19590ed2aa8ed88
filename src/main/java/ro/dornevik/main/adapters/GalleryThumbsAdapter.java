/*
 * Shows a list of gallery thumbnails in a RecyclerView, one for each URL string. Each bound
 * position parses its string into a URI and hands it to the image view to load.
 */
package ro.dornevik.main.adapters;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.toolbox.ICSimpleDraweeView;

public class GalleryThumbsAdapter extends RecyclerView.Adapter<GalleryThumbsAdapter.ThumbViewHolder> {
    private ArrayList<String> urls;

    public GalleryThumbsAdapter(ArrayList<String> urls) {
        this.urls = urls;
    }

    @Override
    public ThumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout's root view must be an ICSimpleDraweeView, because it is cast directly.
        ICSimpleDraweeView imageView = (ICSimpleDraweeView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.image_gallery_thumbs_list_item, parent, false);
        return new ThumbViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(ThumbViewHolder holder, int position) {
        // Rebinding a recycled holder replaces its image with the one for the new position.
        Uri imageUri = Uri.parse(this.urls.get(position));
        holder.thumbView.setImageURI(imageUri);
    }

    @Override
    public int getItemCount() {
        return urls.size();
    }

    public static class ThumbViewHolder extends RecyclerView.ViewHolder {
        public ICSimpleDraweeView thumbView;

        public ThumbViewHolder(ICSimpleDraweeView imageView) {
            super(imageView);
            this.thumbView = imageView;
        }
    }
}
