/*
 * Row holder that shows one panorama image for a place and makes the whole row clickable;
 * bindPanorama sets the click listener on the row and loads the parsed URL into the image view.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.images.ImageLoader2;

public class PlacePanoramaViewHolder extends RecyclerView.ViewHolder {

    private SimpleDraweeView panoramaImage;

    public PlacePanoramaViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.fragment_place_item_details_panorama, parent, false));

        ViewUtils.setBackground(itemView, PlaceDrawables.sectionBackground(itemView.getContext()));

        panoramaImage = (SimpleDraweeView) itemView.findViewById(R.id.panorama_image);
    }

    public void bindPanorama(String url, View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
        // Uri.parse throws NullPointerException on a null string, so url must not be null.
        Uri panoramaUri = Uri.parse(url);
        ImageLoader2.load(panoramaImage, panoramaUri);
    }
}
