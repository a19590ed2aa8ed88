/*
 * A brand offers section: a title with a tinted offers icon, a see-all text and a horizontal
 * RecyclerView of offers, all wrapped in a top wrapper over a bordered background. The constructor
 * inflates, styles and spaces everything once. Adapter, layout manager and click handling are not
 * set here, so callers wire them through the getters after construction.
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

public class EVBrandOffersView extends RelativeLayout {

    private RelativeLayout topWrapper;
    private ICTextView title;
    private ICTextView seeAll;
    private RecyclerView offersHorizontalList;

    public EVBrandOffersView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fragment_brand_offers_view, this);

        topWrapper = (RelativeLayout) findViewById(R.id.top_wrapper);

        // Applies the bordered background to the inner background child, using the same fill and
        // border resources as the other brand sections so they render alike.
        ViewUtils.setBackground(findViewById(R.id.background),
                DrawableHelper.getBorderBackground(getResources().getColor(R.color.brand_section_background), getResources().getColor(R.color.brand_section_border)));

        title = (ICTextView) findViewById(R.id.title);
        // The icon is tinted with the primary color and placed in the left slot only; it is drawn
        // only if DrawableTinter returns it with bounds already set.
        title.setCompoundDrawables(DrawableTinter.getTintedDrawable(R.drawable.place_offers, getResources().getColor(R.color.primary_color)), null, null, null);

        seeAll = (ICTextView) findViewById(R.id.see_all);

        offersHorizontalList = (RecyclerView) findViewById(R.id.offers_horizontal_list);
        // The divider dimension is rounded to whole pixels by getDimensionPixelSize. Because
        // offsets from every added decoration are summed, this decoration must be added only once,
        // as the constructor does.
        int spacing = context.getResources().getDimensionPixelSize(R.dimen.ec_brand_section_horizontal_list_divider);
        offersHorizontalList.addItemDecoration(new SpaceItemDecoration(0, spacing));
    }

    public EVBrandOffersView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EVBrandOffersView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ICTextView getTitle() {
        return title;
    }

    public ICTextView getSeeAll() {
        return seeAll;
    }

    public RecyclerView getOffersHorizontalList() {
        return offersHorizontalList;
    }

    public RelativeLayout getTopWrapper() {
        return topWrapper;
    }
}
