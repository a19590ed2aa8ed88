/*
 * Calendar bar cell that marks the chosen day, stacking day of week, day of month, month and a
 * today label above an arrow image. Every part is forced to the width of one unselected cell. The
 * calendar view creates it once the cells have a measured width, passes that width in and slides
 * it along the bar; callers fill the texts through the getters.
 */
package ro.dornevik.main.views.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.toolbox.ICTextView;

public class EVEventsCalendarItemSelectedView extends RelativeLayout {
    private ICTextView dayOfWeek, dayOfMonth, month;
    private ICTextView today;

    /**
     * itemWidth is one unselected cell's width in pixels; each label and the arrow take exactly
     * that width so the overlay lines up with the cell beneath it.
     */
    public EVEventsCalendarItemSelectedView(Context context, int itemWidth) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fragment_events_calendar_item_selected_view, this);

        RelativeLayout selectedDayMonthWrapper = (RelativeLayout) findViewById(R.id.selected_day_month_wrapper);
        selectedDayMonthWrapper.setBackgroundColor(getResources().getColor(R.color.nav_bar_bg_color));

        dayOfMonth = (ICTextView) findViewById(R.id.day_of_month);
        // Changing the width on the existing params works because inflating into this view has
        // already given each child its layout params.
        dayOfMonth.getLayoutParams().width = itemWidth;
        dayOfWeek = (ICTextView) findViewById(R.id.day_of_week);
        dayOfWeek.getLayoutParams().width = itemWidth;
        month = (ICTextView) findViewById(R.id.month);
        month.getLayoutParams().width = itemWidth;
        month.setBackgroundColor(getResources().getColor(R.color.nav_bar_items_color));

        today = (ICTextView) findViewById(R.id.today);
        // The today label shows the shared string in lower case.
        today.setText(getResources().getString(R.string.filter_events_today).toLowerCase());
        today.getLayoutParams().width = itemWidth;

        ImageView arrow = (ImageView) findViewById(R.id.arrow);
        arrow.setBackgroundColor(getResources().getColor(R.color.nav_bar_bg_color));
        arrow.setImageDrawable(DrawableTinter.tintDrawable(R.drawable.events_calendar_bar_selected_item_arrow, getResources().getColor(R.color.nav_bar_items_color)));
        arrow.getLayoutParams().width = itemWidth;

        // The whole view is one cell wide and as tall as the calendar bar.
        int itemsBarHeight = getResources().getDimensionPixelSize(R.dimen.ec_events_calendar_bar_height);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(itemWidth, itemsBarHeight);
        setLayoutParams(layoutParams);
    }

    public ICTextView getDayOfWeek() {
        return dayOfWeek;
    }

    public ICTextView getDayOfMonth() {
        return dayOfMonth;
    }

    public ICTextView getMonth() {
        return month;
    }

    public ICTextView getToday() {
        return today;
    }
}
