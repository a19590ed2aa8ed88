/*
 * Holds the upcoming and past filter buttons and their arrow images, looked up inside a view the
 * caller passes in, and restyles them so one appears selected. The styling matches the group
 * header's filter, with every color read through the upcoming button's resources.
 */
package ro.dornevik.main.views.event;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.toolbox.ICTextView;

public class EventFilterHolder {
    private ICTextView pastButton;
    private ICTextView upcomingButton;
    private ImageView pastArrow;
    private ImageView upcomingArrow;

    /**
     * The four views are looked up under the given view, which must contain these ids.
     */
    public EventFilterHolder(View view) {
        pastButton = (ICTextView) view.findViewById(R.id.event_filter_past);
        upcomingButton = (ICTextView) view.findViewById(R.id.event_filter_upcoming);
        pastArrow = (ImageView) view.findViewById(R.id.event_filter_past_arrow);
        upcomingArrow = (ImageView) view.findViewById(R.id.event_filter_upcoming_arrow);
    }

    /**
     * Upcoming becomes active: primary color background and secondary color text, with its arrow
     * tinted in that same primary color. Past gets the unselected background and text colors and
     * its arrow image is cleared. Each call sets all four views, so a later selectPast fully
     * replaces this state.
     */
    public void selectUpcoming() {
        int activeColor = upcomingButton.getResources().getColor(R.color.secondary_color);
        int inactiveColor = upcomingButton.getResources().getColor(R.color.ev_event_upcoming_past_unselected_text);
        int arrowColor = upcomingButton.getResources().getColor(R.color.primary_color);

        upcomingButton.setBackgroundColor(arrowColor);
        pastButton.setBackgroundColor(upcomingButton.getResources().getColor(R.color.ev_event_upcoming_past_unselected_background));
        upcomingButton.setTextColor(activeColor);
        pastButton.setTextColor(inactiveColor);

        Drawable tintedArrow = DrawableTinter.tintDrawable(R.drawable.upcoming_active_past_arrow_down, arrowColor);
        upcomingArrow.setImageDrawable(tintedArrow);
        pastArrow.setImageDrawable(null);
    }

    /**
     * Mirror of selectUpcoming with past and upcoming swapped.
     */
    public void selectPast() {
        int activeColor = upcomingButton.getResources().getColor(R.color.secondary_color);
        int inactiveColor = upcomingButton.getResources().getColor(R.color.ev_event_upcoming_past_unselected_text);
        int arrowColor = upcomingButton.getResources().getColor(R.color.primary_color);

        pastButton.setBackgroundColor(arrowColor);
        upcomingButton.setBackgroundColor(upcomingButton.getResources().getColor(R.color.ev_event_upcoming_past_unselected_background));
        pastButton.setTextColor(activeColor);
        upcomingButton.setTextColor(inactiveColor);

        Drawable tintedArrow = DrawableTinter.tintDrawable(R.drawable.upcoming_active_past_arrow_down, arrowColor);
        upcomingArrow.setImageDrawable(null);
        pastArrow.setImageDrawable(tintedArrow);
    }

    public ICTextView getUpcomingButton() {
        return upcomingButton;
    }

    public ICTextView getPastButton() {
        return pastButton;
    }
}
