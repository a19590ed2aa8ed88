/*
 * Calendar bar cell for a day that is not selected, showing day of week and day of month. It also
 * accepts a second click listener, which runs after the normal one.
 */
package ro.dornevik.main.views.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.toolbox.ICTextView;

public class EVEventsCalendarItemUnselectedView extends RelativeLayout {
    private ICTextView dayOfWeek, dayOfMonth;
    private OnClickListener secondaryClickListener;

    public EVEventsCalendarItemUnselectedView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fragment_events_calendar_item_unselected_view, this);

        dayOfMonth = (ICTextView) findViewById(R.id.day_of_month);
        dayOfWeek = (ICTextView) findViewById(R.id.day_of_week);
    }

    public void setSecondaryClickListener(OnClickListener secondaryClickListener) {
        this.secondaryClickListener = secondaryClickListener;
    }

    /**
     * super.performClick returns true only when an OnClickListener was set and called, so the
     * secondary listener never runs on a cell without a primary listener. The result is passed
     * through unchanged.
     */
    @Override
    public boolean performClick() {
        boolean shouldPerform = super.performClick();

        if (shouldPerform && secondaryClickListener != null) {
            secondaryClickListener.onClick(EVEventsCalendarItemUnselectedView.this);
        }

        return shouldPerform;
    }

    public ICTextView getDayOfWeek() {
        return dayOfWeek;
    }

    public ICTextView getDayOfMonth() {
        return dayOfMonth;
    }
}
