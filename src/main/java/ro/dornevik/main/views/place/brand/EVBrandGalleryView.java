/*
 * A brand gallery section, laid out like the events, offers and places sections: a top wrapper, a
 * bordered background, a title with a tinted gallery icon, a see-all text and a horizontal list.
 * The constructor does all styling once, in this order: inflate, background, title icon, list
 * spacing. Filling the list is left to callers: they must give galleryHorizontalList an adapter
 * and a layout manager before any image appears.
 */
package ro.dornevik.main.views.place.brand;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableHelper;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.toolbox.recycler_view.SpaceItemDecoration;

public class EVBrandGalleryView extends RelativeLayout {

    private RelativeLayout topWrapper;
    private ICTextView title;
    private ICTextView seeAll;
    private RecyclerView galleryHorizontalList;

    public EVBrandGalleryView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fragment_brand_gallery_view, this);

        topWrapper = (RelativeLayout) findViewById(R.id.top_wrapper);

        // Colors are read from resources on each construction, so a theme or configuration change
        // picks up new values when the view is built again.
        ViewUtils.setBackground(findViewById(R.id.background),
                DrawableHelper.getBorderBackground(getResources().getColor(R.color.brand_section_background), getResources().getColor(R.color.brand_section_border)));

        title = (ICTextView) findViewById(R.id.title);
        // The icon sits in the left compound slot only; setCompoundDrawables shows it only when
        // the drawable returned by DrawableTinter already has its bounds set.
        title.setCompoundDrawables(DrawableTinter.getTintedDrawable(R.drawable.place_about_gallery, getResources().getColor(R.color.primary_color)), null, null, null);

        seeAll = (ICTextView) findViewById(R.id.see_all);

        galleryHorizontalList = (RecyclerView) findViewById(R.id.gallery_horizontal_list);
        // Spacing is the shared brand section divider dimension, rounded to whole pixels. The
        // decoration is added in the constructor only, because each extra addItemDecoration call
        // would add its offsets again.
        int spacing = context.getResources().getDimensionPixelSize(R.dimen.ec_brand_section_horizontal_list_divider);
        galleryHorizontalList.addItemDecoration(new SpaceItemDecoration(0, spacing));

    }

    public EVBrandGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EVBrandGalleryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ICTextView getTitle() {
        return title;
    }

    public ICTextView getSeeAll() {
        return seeAll;
    }

    public RecyclerView getGalleryHorizontalList() {
        return galleryHorizontalList;
    }

    public RelativeLayout getTopWrapper() {
        return topWrapper;
    }
}
