/*
 * A brand places section listing linked places: a top wrapper, a bordered background, a title with
 * a tinted linked-profile icon, a see-all text and a horizontal RecyclerView. The constructor
 * inflates and styles these once. The list gets neither an adapter nor a layout manager here, so
 * callers must supply both through getPlacesHorizontalList, typically filling it with
 * EVBrandPlacesListItemView items bound through bind.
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

public class EVBrandPlacesView extends RelativeLayout {

    private RelativeLayout topWrapper;
    private ICTextView title;
    private ICTextView seeAll;
    private RecyclerView placesHorizontalList;

    public EVBrandPlacesView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fragment_brand_places_view, this);

        topWrapper = (RelativeLayout) findViewById(R.id.top_wrapper);

        // The bordered background goes on the inner background child, with the fill and border
        // resources shared by all the brand section views.
        ViewUtils.setBackground(findViewById(R.id.background),
                DrawableHelper.getBorderBackground(getResources().getColor(R.color.brand_section_background), getResources().getColor(R.color.brand_section_border)));

        title = (ICTextView) findViewById(R.id.title);
        // Uses the linked-profile icon tinted with the primary color in the left slot only;
        // setCompoundDrawables shows it only if its bounds were set before it is passed in.
        title.setCompoundDrawables(DrawableTinter.getTintedDrawable(R.drawable.place_linked_profile, getResources().getColor(R.color.primary_color)), null, null, null);

        seeAll = (ICTextView) findViewById(R.id.see_all);

        placesHorizontalList = (RecyclerView) findViewById(R.id.places_horizontal_list);
        // The spacing comes from the shared brand section divider dimension, rounded to whole
        // pixels. Adding the decoration a second time would sum its offsets again, so it belongs
        // in the constructor only.
        int spacing = context.getResources().getDimensionPixelSize(R.dimen.ec_brand_section_horizontal_list_divider);
        placesHorizontalList.addItemDecoration(new SpaceItemDecoration(0, spacing));
    }

    public EVBrandPlacesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EVBrandPlacesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ICTextView getTitle() {
        return title;
    }

    public ICTextView getSeeAll() {
        return seeAll;
    }

    public RecyclerView getPlacesHorizontalList() {
        return placesHorizontalList;
    }

    public RelativeLayout getTopWrapper() {
        return topWrapper;
    }
}
