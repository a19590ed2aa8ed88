/*
 * Binds one brand cover row. It reuses the given view or creates an EVBrandCoverView, attaches the
 * click listener to the cover image only, and loads the Place2's cover and logo URLs into their
 * two images through ImageLoader2.
 */
package ro.dornevik.main.controllers.brand;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import ro.dornevik.main.helpers.images.ImageLoader2;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.views.place.brand.EVBrandCoverView;

public class BrandCoverBuilder {

    /**
     * A non-null convertView must be an EVBrandCoverView and item must be a Place2, or the casts
     * throw ClassCastException; the logo image never gets the listener.
     */
    public View buildCoverView(View convertView, Object item, Context context, View.OnClickListener listener) {
        Place2 place = (Place2) item;

        EVBrandCoverView coverView;

        if (convertView == null) {
            coverView = new EVBrandCoverView(context);
        } else {
            coverView = (EVBrandCoverView) convertView;
        }

        coverView.getCover().setOnClickListener(listener);

        Uri uri = Uri.parse(place.getCoverUrl());
        ImageLoader2.load(coverView.getCover(), uri);

        uri = Uri.parse(place.getLogoUrl());
        ImageLoader2.load(coverView.getLogo(), uri);

        return coverView;
    }
}
