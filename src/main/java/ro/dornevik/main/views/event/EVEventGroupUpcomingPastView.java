/*
 * Header for a list of event groups, holding an agenda name and two filter buttons, upcoming and
 * past, each with its own arrow image. selectUpcoming and selectPast restyle the pair so that
 * after either call one button looks active and the other inactive. Click handling is left to
 * callers through the button getters, and setHasEventDetails adjusts the top padding.
 */
package ro.dornevik.main.views.event;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.toolbox.ICTextView;

public class EVEventGroupUpcomingPastView extends LinearLayout {
    /**
     * Kept for the screen-density lookup in setHasEventDetails.
     */
    private Context context;
    private ICTextView upcomingButton;
    private ICTextView pastButton;
    private ImageView upcomingArrow;
    private ImageView pastArrow;
    private ICTextView agendaName;

    public EVEventGroupUpcomingPastView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fragment_event_group_upcoming_past, this);

        agendaName = (ICTextView) findViewById(R.id.agenda_name);

        pastButton = (ICTextView) findViewById(R.id.event_group_filter_past);
        upcomingButton = (ICTextView) findViewById(R.id.event_group_filter_upcoming);
        pastArrow = (ImageView) findViewById(R.id.event_group_filter_past_arrow);
        upcomingArrow = (ImageView) findViewById(R.id.event_group_filter_upcoming_arrow);
    }

    /**
     * Upcoming becomes active: it gets the primary color as background and the secondary color as
     * text. Past gets the unselected background and text colors, and only the upcoming arrow shows
     * an image, tinted with that same primary color. Each call sets all four views, so the two
     * select methods fully overwrite each other and can be called in any order.
     */
    public void selectUpcoming() {
        int activeColor = getResources().getColor(R.color.secondary_color);
        int inactiveColor = getResources().getColor(R.color.ev_event_upcoming_past_unselected_text);
        int arrowColor = getResources().getColor(R.color.primary_color);

        upcomingButton.setBackgroundColor(arrowColor);
        pastButton.setBackgroundColor(getResources().getColor(R.color.ev_event_upcoming_past_unselected_background));
        upcomingButton.setTextColor(activeColor);
        pastButton.setTextColor(inactiveColor);

        Drawable tintedArrow = DrawableTinter.tintDrawable(R.drawable.upcoming_active_past_arrow_down, arrowColor);
        upcomingArrow.setImageDrawable(tintedArrow);
        pastArrow.setImageDrawable(null);
    }

    /**
     * Mirror of selectUpcoming with the two buttons and the two arrows swapped.
     */
    public void selectPast() {
        int activeColor = getResources().getColor(R.color.secondary_color);
        int inactiveColor = getResources().getColor(R.color.ev_event_upcoming_past_unselected_text);
        int arrowColor = getResources().getColor(R.color.primary_color);

        pastButton.setBackgroundColor(arrowColor);
        upcomingButton.setBackgroundColor(getResources().getColor(R.color.ev_event_upcoming_past_unselected_background));
        pastButton.setTextColor(activeColor);
        upcomingButton.setTextColor(inactiveColor);

        Drawable tintedArrow = DrawableTinter.tintDrawable(R.drawable.upcoming_active_past_arrow_down, arrowColor);
        upcomingArrow.setImageDrawable(null);
        pastArrow.setImageDrawable(tintedArrow);
    }

    public void setHasEventDetails(boolean hasEventDetails) {
        // 10 dp converted to pixels for the current density; at a density of 2.0 this gives 20 px.
        int paddingInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
        // Left and right padding are always set and bottom is always 0; only the top padding
        // depends on the flag.
        if (hasEventDetails) {
            setPadding(paddingInPixels, paddingInPixels, paddingInPixels, 0);
        } else {
            setPadding(paddingInPixels, 0, paddingInPixels, 0);
        }
    }

    public ICTextView getAgendaName() {
        return agendaName;
    }

    public ICTextView getButtonUpcoming() {
        return upcomingButton;
    }

    public ICTextView getButtonPast() {
        return pastButton;
    }
}
