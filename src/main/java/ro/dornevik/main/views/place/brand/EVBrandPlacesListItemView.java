/*
 * Unlike the other brand item views, this one binds its own data: bind takes a Place2, writes its
 * name and hands its cover URL to ImageLoader2. It reuses the place linked-profiles list item
 * layout, so that layout must keep the ids name and image.
 */
package ro.dornevik.main.views.place.brand;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.images.ImageLoader2;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.place.place_details.PlaceDrawables;

public class EVBrandPlacesListItemView extends RelativeLayout {

    private ICTextView name;
    private ICSimpleDraweeView image;

    public EVBrandPlacesListItemView(Context context) {
        super(context);
        
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fragment_place_item_linked_profiles_list_item, this);
        // The border and fill colors come from the place linked-profile and place section
        // resources, not the brand ones.
        ViewUtils.setBackground(this,
                PlaceDrawables.shadowedDrawable(getContext().getResources().getDimensionPixelSize(R.dimen.ec_place_linked_profile_item_border),
                        getResources().getColor(R.color.ev_place_linked_profile_item_title), getResources().getColor(R.color.ev_place_section_background)));
        name = (ICTextView) findViewById(R.id.name);
        image = (ICSimpleDraweeView) findViewById(R.id.image);
    }

    /**
     * Can be called again on a reused view: each call overwrites the name and passes the new cover
     * Uri to ImageLoader2.load, so nothing carries over between calls. Uri.parse does not check
     * the string, so a malformed URL reaches the loader unchanged.
     */
    public void bind(Place2 place) {
        name.setText(place.getName());
        Uri uri = Uri.parse(place.getCoverUrl());
        ImageLoader2.load(image, uri);
    }
}
