/*
 * Builds a popup for one event that offers to put its next upcoming date into a calendar app. The
 * constructor sets up the title bar and sorts the event's upcoming dates. It takes the first date
 * range and installs an AlertHolder view whose button hands the start and end to addToCalendar.
 * addToCalendar fires an ACTION_EDIT calendar intent and closes the popup. When the event has no
 * upcoming dates or the first start date can't be read, the constructor returns before any content
 * is set.
 */
package ro.dornevik.main.controllers.popups;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableHelper;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.date.EventStartComparator;
import ro.dornevik.main.helpers.date.SmartDate;
import ro.dornevik.main.models.DateRange;
import ro.dornevik.main.models.api.Event2;
import ro.dornevik.main.toolbox.ICTextView;

public class EventPopupDialog extends BasePopup {

    /**
     * Application context, used for strings and resources and to start the calendar activity.
     */
    private Context context;

    @SuppressWarnings("deprecation")
    public EventPopupDialog(Activity activity, final Event2 event) {
        super(activity);
        context = activity.getApplicationContext();
        // Memento icon on the left and the dismissing close button on the right.
        setTitleIcon(R.drawable.memento);
        setCloseButton();
        String title = context.getString(R.string.event_offer_follow);
        // Upper-cases the first character and lower-cases the rest, with Locale.ROOT so the device
        // locale doesn't change the result. For example, "sET aLERT" becomes "Set alert". The
        // string must be non-empty for substring(0, 1).
        setTitle(title.substring(0, 1).toUpperCase(Locale.ROOT) + title.substring(1).toLowerCase(Locale.ROOT));

        if (event.getUpcomingDates() == null || event.getUpcomingDates().isEmpty()) {
            dismiss();
            return;
        }

        if (event.getUpcomingDates().size() > 1) {
            // Sorts the event's own list in place with EventStartComparator; a single entry needs
            // no sort.
            Collections.sort(event.getUpcomingDates(), new EventStartComparator());
        }

        // After sorting, the first range is the one offered.
        DateRange dateRange = event.getUpcomingDates().get(0);

        // Only the start date is required; a missing end date is left out of the calendar entry.
        final Date startDate = new SmartDate(dateRange.getStartAt()).getDate();
        final Date endDate = new SmartDate(dateRange.getEndAt()).getDate();

        // Without a start date there is nothing to add, so the content is never set up.
        if (startDate == null) {
            dismiss();
            return;
        }

        AlertHolder alertHolder = new AlertHolder(context, event.getName());
        alertHolder.addToCalendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dates are final locals, so the click listener can capture them.
                addToCalendar(event.getName(), startDate, endDate);
            }
        });
        setPopupContent(alertHolder.itemView);
        // Swaps the loading screen for the content. The window still has to be opened through
        // show() with an anchor, or through showAtBottom.
        showContent();
    }

    private void addToCalendar(String name, Date startDate, Date endDate) {
        Calendar startCal;
        Calendar endCal;

        startCal = new GregorianCalendar();
        startCal.setTime(startDate);

        // When there is no end date, endCal keeps the current time, but it is only read when
        // endDate is non-null.
        endCal = new GregorianCalendar();
        if (endDate != null) {
            endCal.setTime(endDate);
        }

        Intent intent = new Intent(Intent.ACTION_EDIT);
        // Required because the activity is started from the application context, not from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The calendar event item MIME type, so calendar apps offer to handle the edit.
        intent.setType("vnd.android.cursor.item/event");

        // Adds the start time, the end time when known, and the event name.

        intent.putExtra("beginTime", startCal.getTimeInMillis());
        // Not all-day, so the begin and end times are used as given.
        intent.putExtra("allDay", false);
        if (endDate != null) {
            intent.putExtra("endTime", endCal.getTimeInMillis());
        }
        intent.putExtra("title", name);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No calendar app found", Toast.LENGTH_LONG).show();
        }

        // Runs after both a started intent and the toast, so the popup always closes here.
        dismiss();
    }

    /**
     * Used only to inflate and hold the popup's content view in itemView; it isn't bound by any
     * RecyclerView here.
     */
    private static class AlertHolder extends RecyclerView.ViewHolder {
        private ICTextView addedLabel;
        private ICTextView addToCalendarButton;

        private AlertHolder(Context context, String eventName) {
            super(LayoutInflater.from(context).inflate(R.layout.memento_set_alert_popup, null));

            int primaryColor = context.getResources().getColor(R.color.primary_color);

            addedLabel = (ICTextView) itemView.findViewById(R.id.added_successfully_label);
            // The string resource is a format string taking the HTML-encoded event name, and its
            // result is parsed as HTML.
            addedLabel.setText(Html.fromHtml(String.format(itemView.getContext().getString(R.string.memento_add_alert_popup_added_text), TextUtils.htmlEncode(eventName))));

            addToCalendarButton = (ICTextView) itemView.findViewById(R.id.add_to_calendar_button);
            // Border width from resources, primary color for the border, and the content
            // background color as the fill.
            Drawable borderDrawable = DrawableHelper.createRectBackground(
                    context.getResources().getDimensionPixelSize(R.dimen.ec_memento_add_alert_popup_content_button_border),
                    primaryColor,
                    context.getResources().getColor(R.color.ev_memento_add_alert_popup_content_background));
            ViewUtils.setBackground(addToCalendarButton, borderDrawable);
            addToCalendarButton.setTextColor(primaryColor);

            int paddingLeftRight = context.getResources().getDimensionPixelSize(R.dimen.ec_memento_add_alert_popup_content_button_padding_left_right);
            int paddingTopBottom = context.getResources().getDimensionPixelSize(R.dimen.ec_memento_add_alert_popup_content_button_padding_top_bottom);
            addToCalendarButton.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
        }
    }

}
