/*
 * Builds list rows that each show a pair of Event2 items side by side, filling in the name, date
 * range, IMDb rating and cover image for each half. buildRow reuses the given view when it is
 * already an EVEventGroupListItemView. It fills the left item and then the optional right item,
 * and records a tracking event for each item it shows. Tap handlers attached through
 * setRowClickListener look the event up again by its list position and pass its action to the main
 * activity. The activity given to the constructor must be an EVMainActivity, or the cast throws.
 */
package ro.dornevik.main.controllers.addevent;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.helpers.date.DateRange;
import ro.dornevik.main.helpers.tracking.TrackingHelper;
import ro.dornevik.main.helpers.tracking.TrackingTypes;
import ro.dornevik.main.models.api.Event2;
import ro.dornevik.main.views.event.EVEventGroupListItemView;

public class EventGroupRowFactory {

    /**
     * Used only by the tap handlers, which dispatch event actions through it.
     */
    private EVMainActivity mainActivity;
    private Context context;

    public EventGroupRowFactory(Activity activity, Context context) {
        this.mainActivity = (EVMainActivity) activity;
        this.context = context;
    }

    // Each row shows two events: the left one at index * 2, the right one at index * 2 + 1.
    public View buildRow(View view, int index, boolean lighten, ArrayList<Object> objects) {
        EVEventGroupListItemView eventGroupListItemView;
        // A recycled row of the right type is refilled in place; any other view, or null, gets a
        // fresh row built from the context.
        if (view != null && view instanceof EVEventGroupListItemView) {
            eventGroupListItemView = (EVEventGroupListItemView) view;
        } else {
            eventGroupListItemView = new EVEventGroupListItemView(context);
        }
        Event2 item;
        Event2 item1 = null;
        Uri uriToImage;
        eventGroupListItemView.setHighlighted(lighten);

        // From here on, index is a list position rather than a row number. For example, row 3
        // reads positions 6 and 7, and with a 7-item list the right slot stays null.
        index = index * 2;
        // No bounds check is made here, so the doubled row number must be below the list size or
        // get throws.
        item = (Event2) objects.get(index);
        if (index + 1 < objects.size()) {
            item1 = (Event2) objects.get(index + 1);
        }

        if (item != null && eventGroupListItemView != null) {
            eventGroupListItemView.getLeftName().setText(item.getName());
            eventGroupListItemView.getLeftName().setTag(item.getName());

            DateRange dateRange = new DateRange(item.getStartAt(), item.getEndAt());
            eventGroupListItemView.getLeftDateAndTime().setText(dateRange.describe(context));

            // A rating of "N/A", in any letter case, counts as missing, just like a null rating.
            if (item.getImdb() != null && item.getImdb().getRating() != null && item.getImdb().getRating().compareToIgnoreCase("N/A") != 0) {
                eventGroupListItemView.setImdbRating(item.getImdb().getRating(), EVEventGroupListItemView.Side.LEFT);
            } else {
                eventGroupListItemView.setNoImdbAverage(EVEventGroupListItemView.Side.LEFT);
            }

            uriToImage = Uri.parse(item.getCoverUrl());
            eventGroupListItemView.getLeftImage().setImageURI(uriToImage);

            // The list position, not the row number, is bound so that the tap resolves to this
            // same left item.
            setRowClickListener(eventGroupListItemView.getLeftItemBackground(), index, objects);
            // This fires on every bind, including when a recycled row is refilled during
            // scrolling.
            TrackingHelper.trackEvent(TrackingTypes.ScreenCategory.EVENT, item.getId(), item.getOrganizer() == null ? null : item.getOrganizer().getName());
        }


        if (item1 != null) {
            eventGroupListItemView.setDateAndTimeVisible(true);
            eventGroupListItemView.getRightName().setText(item1.getName());
            eventGroupListItemView.getRightName().setTag(item1.getName());

            DateRange dateRange1 = new DateRange(item1.getStartAt(), item1.getEndAt());
            eventGroupListItemView.getRightDateAndTime().setText(dateRange1.describe(context));

            if (item1.getImdb() != null && item1.getImdb().getRating() != null && item1.getImdb().getRating().compareToIgnoreCase("N/A") != 0) {
                eventGroupListItemView.setImdbRating(item1.getImdb().getRating(), EVEventGroupListItemView.Side.RIGHT);
            } else {
                eventGroupListItemView.setNoImdbAverage(EVEventGroupListItemView.Side.RIGHT);
            }

            uriToImage = Uri.parse(item1.getCoverUrl());
            eventGroupListItemView.getRightImage().setImageURI(uriToImage);

            // Position index + 1 matches the item read into item1 above.
            setRowClickListener(eventGroupListItemView.getRightItemBackground(), index + 1, objects);
            TrackingHelper.trackEvent(TrackingTypes.ScreenCategory.EVENT, item1.getId(), item1.getOrganizer() != null ? item1.getOrganizer().getName() : null);

        } else {
            // With an odd number of events the last row has no right item, and hiding the date and
            // time is the only change made to that half here.
            eventGroupListItemView.setDateAndTimeVisible(false);
        }
        return eventGroupListItemView;
    }

    private void setRowClickListener(LinearLayout linearLayout, final int index, final ArrayList<Object> objects) {
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps that arrive after the activity is gone or closing are ignored, so no action
                // is started on a screen that is shutting down.
                if (mainActivity == null || mainActivity.isFinishing()) {
                    return;
                }

                // The list is read at tap time, so if it changed after binding, whatever now sits
                // at this position is used.
                Event2 event2 = (Event2) objects.get(index);
                if (event2 != null) {
                    mainActivity.handleAction(event2.getAction());
                    TrackingHelper.trackAction(TrackingTypes.ScreenCategory.EVENT, TrackingTypes.ClickAction.TAP, event2.getId(), (event2.getOrganizer() == null? null: event2.getOrganizer().getName()));
                }
            }
        });
    }
}
