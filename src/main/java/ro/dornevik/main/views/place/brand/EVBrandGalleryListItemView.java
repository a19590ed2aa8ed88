/*
 * A single gallery card: the constructor inflates a layout with one cover image and wraps this
 * view in a shadowed background, and callers load the picture through getCover.
 */
package ro.dornevik.main.views.place.brand;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.views.place.place_details.PlaceDrawables;

public class EVBrandGalleryListItemView extends RelativeLayout {

    private ICSimpleDraweeView cover;

    public EVBrandGalleryListItemView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fragment_brand_gallery_list_item_view, this);

        cover = (ICSimpleDraweeView) findViewById(R.id.cover);

        // Uses the border width shared by the other brand list items but passes one parsed color
        // for both color arguments of PlaceDrawables.shadowedDrawable, whereas the events and
        // offers cards pass two different colors. Here the lookup runs before the background is
        // set, which does not matter because neither step depends on the other.
        int borderSize = getContext().getResources().getDimensionPixelSize(R.dimen.ec_place_linked_profile_item_border);
        int color = Color.parseColor("#96908D");
        ViewUtils.setBackground(this, PlaceDrawables.shadowedDrawable(borderSize, color, color));
    }

    public EVBrandGalleryListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EVBrandGalleryListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ICSimpleDraweeView getCover() {
        return cover;
    }
}
