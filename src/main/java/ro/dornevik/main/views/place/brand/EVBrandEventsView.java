/*
 * A brand events section: a title with a tinted icon, a see-all text and a horizontal RecyclerView
 * of event items, inside a top wrapper and a bordered background. The constructor inflates the
 * layout, styles the background, decorates the title and adds spacing to the list. It sets no
 * adapter or layout manager, so the list shows nothing until a caller supplies them through
 * getEventsHorizontalList.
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

public class EVBrandEventsView extends RelativeLayout {

    private RelativeLayout topWrapper;
    private ICTextView title;
    private ICTextView seeAll;
    private RecyclerView eventsHorizontalList;

    public EVBrandEventsView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fragment_brand_events_view, this);

        topWrapper = (RelativeLayout) findViewById(R.id.top_wrapper);

        ViewUtils.setBackground(findViewById(R.id.background),
                DrawableHelper.getBorderBackground(getResources().getColor(R.color.brand_section_background), getResources().getColor(R.color.brand_section_border)));

        title = (ICTextView) findViewById(R.id.title);
        // Only the left slot gets the icon, tinted with the primary color. setCompoundDrawables
        // draws a drawable only if its bounds are already set, so the tinted drawable must come
        // back with bounds.
        title.setCompoundDrawables(DrawableTinter.getTintedDrawable(R.drawable.place_events, getResources().getColor(R.color.primary_color)), null, null, null);

        seeAll = (ICTextView) findViewById(R.id.see_all);

        eventsHorizontalList = (RecyclerView) findViewById(R.id.events_horizontal_list);
        // getDimensionPixelSize rounds the divider dimension to whole pixels. The decoration is
        // added once per instance here, and adding it again would apply its offsets a second time.
        int spacing = context.getResources().getDimensionPixelSize(R.dimen.ec_brand_section_horizontal_list_divider);
        eventsHorizontalList.addItemDecoration(new SpaceItemDecoration(0, spacing));

    }

    public EVBrandEventsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EVBrandEventsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ICTextView getTitle() {
        return title;
    }

    public ICTextView getSeeAll() {
        return seeAll;
    }

    public RecyclerView getEventsHorizontalList() {
        return eventsHorizontalList;
    }

    public RelativeLayout getTopWrapper() {
        return topWrapper;
    }
}
