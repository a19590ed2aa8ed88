/*
 * A single offer card: the constructor inflates the item layout, gives the card a shadowed
 * background, and looks up the cover image and the title, which callers fill through the getters.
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
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.place.place_details.PlaceDrawables;

public class EVBrandOffersListItemView extends RelativeLayout {

    private ICSimpleDraweeView cover;
    private ICTextView title;

    public EVBrandOffersListItemView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fragment_brand_offers_list_item_view, this);

        cover = (ICSimpleDraweeView) findViewById(R.id.cover);

        // The second color comes from the brand_section_background resource, the same color the
        // section views use for their bordered background, while the first is a fixed parsed hex
        // value; the border width is the one shared with the other brand list items.
        ViewUtils.setBackground(this, PlaceDrawables.shadowedDrawable(getContext().getResources().getDimensionPixelSize(R.dimen.ec_place_linked_profile_item_border),
                Color.parseColor("#A8A8A8"), getResources().getColor(R.color.brand_section_background)));

        // Looked up after the background is set; the order has no effect, since setting a
        // background does not change the inflated children.
        title = (ICTextView) findViewById(R.id.title);

    }

    public EVBrandOffersListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EVBrandOffersListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ICSimpleDraweeView getCover() {
        return cover;
    }

    public ICTextView getTitle() {
        return title;
    }
}
