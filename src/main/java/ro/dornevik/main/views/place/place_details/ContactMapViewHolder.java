/*
 * Shows a static map image of a place's location as a section row whose whole area is clickable.
 * bind builds a map URL sized from the screen width and a ratio read from a dimension resource,
 * then loads it into the drawee view.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.MapUtils;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.models.ScreenInfo;
import ro.dornevik.main.models.api.Place3;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;

public class ContactMapViewHolder extends RecyclerView.ViewHolder {
    private ICSimpleDraweeView image;

    public ContactMapViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.fragment_place_item_contact_map, parent, false));

        ViewUtils.setBackground(itemView, PlaceDrawables.sectionBackground(itemView.getContext()));
        image = (ICSimpleDraweeView) itemView.findViewById(R.id.image);
    }

    public void bind(Place3 place, View.OnClickListener onClickListener) {
        itemView.setOnClickListener(onClickListener);

        // With a null place only the click listener is set, so the image keeps whatever it showed
        // before.
        if (place != null) {
            TypedValue ratio = new TypedValue();
            itemView.getResources().getValue(R.dimen.ec_place_contact_map_ratio, ratio, true);
            float screenRatio = ratio.getFloat();
            int screenWidth = ScreenInfo.getInstance().getWidth();
            // The height is the width divided by the ratio: for a 1080px-wide screen and a ratio
            // of 2.0, the map is requested at 1080 by 540.
            String url = MapUtils.buildStaticMapUrl(screenWidth, (int)(screenWidth / screenRatio), place.getLat(), place.getLon());
            Uri mapUri = Uri.parse(url);

            image.setImageURI(mapUri);
        }
    }
}
