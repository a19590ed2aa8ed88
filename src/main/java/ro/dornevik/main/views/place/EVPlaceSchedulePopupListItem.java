/*
 * Renders one day of opening hours in a schedule popup list. bind writes the day label, then
 * either a closed message or the day's time ranges, one per line, into a single text view.
 */
package ro.dornevik.main.views.place;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.models.api.OpeningHours;
import ro.dornevik.main.models.api.TimeRange;
import ro.dornevik.main.toolbox.ICTextView;

public class EVPlaceSchedulePopupListItem extends RelativeLayout {

    private ICTextView dayNameView;
    private ICTextView scheduleView;

    public EVPlaceSchedulePopupListItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.place_schedule_popup_list_item, this);
        scheduleView = (ICTextView) findViewById(R.id.day_schedule);
        dayNameView = (ICTextView) findViewById(R.id.day_name);
    }

    public void bind(OpeningHours openingHours) {
        StringBuilder schedule = new StringBuilder("");
        // An empty range list shows the short closed text instead of any times.
        if (openingHours.getValues().size() == 0) {
            schedule.append(getContext().getString(R.string.place_now_closed_short_text));
        } else {
            for (TimeRange timeRange :openingHours.getValues()) {
                // The builder is empty only before the first range, so the newline separates
                // ranges without a leading break. For ranges whose hours read 09:00 to 12:00 and
                // 14:00 to 18:00, the text is "09:00 - 12:00", a line break, then "14:00 - 18:00".
                if (schedule.length() != 0) {
                    schedule.append("\n");
                }
                schedule.append(timeRange.getStartHour());
                schedule.append(" - ");
                schedule.append(timeRange.getEndHour());
            }
        }
        String scheduleMessage = schedule.toString();
        scheduleView.setText(scheduleMessage);
        dayNameView.setText(openingHours.getLabel());
    }
}
