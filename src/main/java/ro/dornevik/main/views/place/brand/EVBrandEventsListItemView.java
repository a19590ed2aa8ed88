/*
 * A single card for a brand's event list: the constructor inflates the item layout, sets a
 * shadowed background on the whole card and looks up the cover image plus four text fields. The
 * view holds no event data; callers fill each field through the getters.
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

public class EVBrandEventsListItemView extends RelativeLayout {

    private ICSimpleDraweeView cover;
    private ICTextView dateDay;
    private ICTextView dateMonth;
    private ICTextView title;
    private ICTextView host;

    public EVBrandEventsListItemView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fragment_brand_events_list_item_view, this);

        // The background is set on this view itself, so it spans the whole card. The border width
        // comes from the linked-profile item dimension that the gallery, offers and places item
        // views also use, and the two colors are parsed from fixed "#RRGGBB" strings.
        ViewUtils.setBackground(this, PlaceDrawables.shadowedDrawable(getContext().getResources().getDimensionPixelSize(R.dimen.ec_place_linked_profile_item_border),
                Color.parseColor("#CACACA"), Color.parseColor("#FFFFFF")));

        // The date is split across two text views, dateDay and dateMonth, so a caller must set
        // each part on its own.
        cover = (ICSimpleDraweeView) findViewById(R.id.cover);
        dateDay = (ICTextView) findViewById(R.id.date_day);
        dateMonth = (ICTextView) findViewById(R.id.date_month);
        title = (ICTextView) findViewById(R.id.title);
        host = (ICTextView) findViewById(R.id.host);

    }

    public EVBrandEventsListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EVBrandEventsListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ICSimpleDraweeView getCover() {
        return cover;
    }

    public ICTextView getDateDay() {
        return dateDay;
    }

    public ICTextView getDateMonth() {
        return dateMonth;
    }

    public ICTextView getTitle() {
        return title;
    }

    public ICTextView getHost() {
        return host;
    }
}
