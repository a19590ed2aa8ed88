package ro.dornevik.main.controllers.addevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import net.dornevik.android.explorero.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ro.dornevik.main.AppStart;
import ro.dornevik.main.EVAppController;
import ro.dornevik.main.controllers.place.PlaceFragment2;
import ro.dornevik.main.helpers.api.UrlBuilder;

/** Jobs 13-16 from the app's start: the events list, an event's screen, adding an event, adding a place. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class EventsJobsTest {
    /**
     * The JVM's default zone, kept so that stop() can undo the change launch() makes, since
     * TimeZone.setDefault is global and would leak into later tests.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private AppStart start;

    /** The device keeps the server's time zone, so that a month here is the server's month at any hour. */
    @Before
    public void launch() throws Exception {
        // Set before launch() so the app and the Calendar in fillEvent both work in UTC from the
        // start.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        start = AppStart.launch();
    }

    @After
    public void stop() {
        start.stop();
        TimeZone.setDefault(zone);
    }

    @Test
    public void browseTheMonthsAFilterAndAPlacesUpcomingAndPastEvents() throws Exception {
        start.openMenuItem("Events");
        AppStart.findText("City in Photographs");
        assertTrue(shown().contains("Casablanca"));

        ViewGroup months = (ViewGroup) AppStart.findView(R.id.date_bar_recycler);
        // The second child of the month bar is clicked through its own label, whatever month that
        // label names at run time.
        AppStart.click(AppStart.find(months.getChildAt(1), TextView.class).getText().toString());
        AppStart.findText("Painters' Salon");
        // The month switch replaces the list, so an event of the first month is no longer shown.
        assertFalse(shown().contains("Casablanca"));

        AppStart.click("Filter");
        AppStart.click("Concerts");
        AppStart.findText("Jazz Night");
        assertTrue(shown().contains("Symphony in Spring"));
        // The Concerts filter keeps concerts and drops the other types, even from the month just
        // chosen.
        assertFalse(shown().contains("Painters' Salon"));

        AppStart.click("Symphony in Spring");
        AppStart.click("Sala Palatului");
        AppStart.click("Events");
        AppStart.findText("Old Town Festival");
        assertTrue(shown().contains("Jazz Night"));
        // A place's events open on the upcoming ones; Past swaps them, so the upcoming event is
        // gone after the switch.
        assertFalse(shown().contains("Winter Gala"));
        AppStart.click("Past");
        AppStart.findText("Winter Gala");
        assertFalse(shown().contains("Jazz Night"));
    }

    @Test
    public void eventScreenRemindsAddsToTheCalendarAndToABoard() throws Exception {
        start.openMenuItem("Events");
        AppStart.click("Filter");
        AppStart.click("Theatre");
        AppStart.click("Hamlet");
        AppStart.findText("Shakespeare's tragedy, in two parts.");
        assertTrue(shown().containsAll(Arrays.asList("50 lei", "Teatrul National", "More dates")));

        // The first tap meets a signed-out user, so it leads to sign-in, and the tap is repeated
        // once signed in.
        AppStart.click("Remind me");
        AppStart.signIn("ana@example.com", "ana-secret");
        AppStart.click("Remind me");
        AppStart.findText("Hamlet was added to your reminders.");
        JSONObject subscription = start.store().findBy("subscriptions", "item_id", "203");
        assertEquals("event", subscription.getString("type"));

        AppStart.click("Add to calendar");
        // The calendar action is checked through the intent the activity started, an ACTION_EDIT
        // carrying the event's name as its title extra.
        Intent calendar = shadowOf(start.main).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("Hamlet", calendar.getStringExtra("title"));

        AppStart.click("Add to a board");
        AppStart.click("Museums to see");
        // The board item is written after the click returns, so the test waits until findBy
        // returns it before reading its board_id.
        AppStart.await(() -> start.store().findBy("board_items", "item_id", "203"));
        assertEquals(532, start.store().findBy("board_items", "item_id", "203").getInt("board_id"));
    }

    @Test
    public void signedInUserAddsAnEventWithACoverAndFindsItInTheList() throws Exception {
        openSignedIn("Add an event");
        fillEvent("Courtyard Concert", 18, 21);
        // The picture wrapper is clicked directly because it has no text to click by.
        AppStart.findView(R.id.add_event_picture_wrapper).performClick();
        pickImage("Choose from the gallery");
        // This label appears once the picked image has been taken as the cover.
        AppStart.findText("Change the cover picture");
        AppStart.click("Add the event");
        AppStart.findText("Thank you!");
        JSONObject event = start.store().findBy("events", "name", "Courtyard Concert");
        assertEquals("concert", event.getString("event_type"));
        assertEquals("901", event.getJSONObject("host").getString("id"));
        // The stored cover address points at an upload that has to hold some bytes of the 40 by 30
        // PNG that pickImage writes.
        assertTrue(upload(event.getString("cover_url")).getInt("size") > 0);
        assertEquals(start.store().findBy("users", "email", "ana@example.com").get("id"), event.get("user_id"));

        AppStart.click("Close");
        start.openMenuItem("Events");
        AppStart.click("Filter");
        AppStart.click("Concerts");
        AppStart.findText("Courtyard Concert");
        assertTrue(shown().contains("Jazz Night"));
    }

    @Test
    public void signedInUserAddsAPlaceInFourStepsAndFindsIt() throws Exception {
        openSignedIn("Add a place");
        AppStart.click("Next");
        AppStart.findText("Step 1 of 4");
        AppStart.findView(R.id.pick_type).performClick();
        AppStart.click("Restaurant");
        AppStart.click("Next");
        AppStart.type(R.id.step_2_name, "Green Bistro");
        AppStart.findView(R.id.step_2_location_address).performClick();
        // The address picker's screen is not run; the test answers its request directly with the
        // extras address, lat and lng.
        ShadowActivity.IntentForResult autocomplete = shadowOf(start.main).getNextStartedActivityForResult();
        shadowOf(start.main).receiveResult(autocomplete.intent, Activity.RESULT_OK,
                new Intent().putExtra("address", "Strada Lipscani 10, Bucharest").putExtra("lat", 44.431).putExtra("lng", 26.101));
        AppStart.click("Next");
        AppStart.findText("Step 3 of 4");
        AppStart.findView(R.id.step_3_profile_picture_wrapper).performClick();
        pickImage("Choose from the gallery");
        AppStart.findText("Change the cover picture");
        // Each added photo shows its own delete button, so the loop waits for the first button
        // after the first photo and the second after the second.
        for (int shown : new int[] {R.id.step_3_photos_picture_1_delete, R.id.step_3_photos_picture_2_delete}) {
            AppStart.findView(R.id.step_3_profile_add_photos_wrapper).performClick();
            pickImage("Choose from the gallery");
            AppStart.findView(shown);
        }
        AppStart.click("Next");
        AppStart.type(R.id.step_4_phone, "+40 21 000 0000");
        AppStart.click("Send");
        AppStart.findText("Thank you!");
        JSONObject place = start.store().findBy("places", "name", "Green Bistro");
        assertEquals("restaurant", place.getString("profile_type"));
        // A delta of 0 requires the stored latitude to match the picker's value exactly.
        assertEquals(44.431, place.getJSONObject("location").getDouble("lat"), 0);
        assertTrue(upload(place.getString("logo_url")).getInt("size") > 0);
        assertEquals(2, place.getJSONArray("gallery").length());

        AppStart.click("Close");
        start.openMenuItem("Search");
        AppStart.type(R.id.search_input, "Green");
        AppStart.click("Green Bistro");
        AppStart.findText("Strada Lipscani 10, Bucharest");
        AppStart.findText("+40 21 000 0000");
        assertTrue(start.main.getContentFragment() instanceof PlaceFragment2);
    }

    @Test
    public void addEventWaitsForItsTypeAndShowsTheServersRefusalAndAMissingNetwork() throws Exception {
        openSignedIn("Add an event");
        // The count before any attempt, so that both failed attempts can be shown to add nothing.
        int events = start.store().list("events").size();
        AppStart.type(R.id.add_event_name, "Late Show");
        // With only the name filled in, the button adds no event to the store.
        AppStart.click("Add the event");
        assertEquals(events, start.store().list("events").size());

        // The end hour, 20, is before the start hour, 22, on the same day, so the server refuses
        // the event.
        fillEvent("Late Show", 22, 20);
        AppStart.click("Add the event");
        AppStart.await(() -> "The event cannot end before it starts.".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the form stays open with its button, ready for another try.
        AppStart.findText("Add the event");

        // Stopping the server mid-test makes the next request fail to connect.
        start.stop();
        AppStart.click("Add the event");
        AppStart.findText("No internet connection. Check it and try again.");
        assertEquals(events, start.store().list("events").size());
    }

    @Test
    public void eventsListShowsTheServerErrorThenRetriesAndShowsTheMissingNetwork() throws Exception {
        EVAppController.getInstance().getStorage().putString(UrlBuilder.API_ADDRESS_KEY, start.server.baseUrl() + "/gone");
        start.openMenuItem("Events");
        AppStart.findText("This page could not be loaded.");

        EVAppController.getInstance().getStorage().putString(UrlBuilder.API_ADDRESS_KEY, start.server.baseUrl());
        AppStart.click("Retry");
        AppStart.findText("City in Photographs");

        // With the server stopped, changing the filter triggers a new request that fails to
        // connect, giving the network message instead of the load error.
        start.stop();
        AppStart.click("Filter");
        AppStart.click("Theatre");
        AppStart.findText("No internet connection. Check it and try again.");
    }

    @Test
    public void cancellingTheGalleryPickerLeavesTheFormUsable() throws Exception {
        openSignedIn("Add an event");
        AppStart.findView(R.id.add_event_picture_wrapper).performClick();
        // The storage permission request is answered by hand, as pickImage does, before the source
        // dialog can be used.
        ShadowActivity.PermissionsRequest request = shadowOf(start.main).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        start.main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        AppStart.click("Choose from the gallery");
        ShadowActivity.IntentForResult picker = shadowOf(start.main).getNextStartedActivityForResult();
        // Cancelling returns RESULT_CANCELED with no data intent.
        shadowOf(start.main).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        // Runs the tasks the cancel queued so that any progress dialog has had its chance to
        // close.
        AppStart.idle();
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Any ProgressDialog left showing would block the form, so none may still be showing.
            assertFalse(dialog instanceof android.app.ProgressDialog && dialog.isShowing());
        }
    }

    /**
     * The first opening meets a signed-out user and leads to sign-in; the item is opened again
     * once signed in.
     */
    private void openSignedIn(String menuItem) throws Exception {
        start.openMenuItem(menuItem);
        AppStart.signIn("ana@example.com", "ana-secret");
        start.openMenuItem(menuItem);
    }

    /** Fills the add-event form: a concert tomorrow between the given hours, organised by Sala Palatului. */
    private static void fillEvent(String name, int startHour, int endHour) throws Exception {
        AppStart.type(R.id.add_event_name, name);
        AppStart.findView(R.id.pick_type).performClick();
        AppStart.click("Concerts");
        // Calendar.getInstance uses the default zone, UTC since launch(), so tomorrow here is
        // tomorrow for the server.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        AppStart.findView(R.id.date_time_start).performClick();
        // Each date field opens a date dialog and then a time dialog, answered in that order by
        // pickDateTime.
        pickDateTime(day, startHour);
        AppStart.findView(R.id.date_time_end).performClick();
        pickDateTime(day, endHour);
        AppStart.findView(R.id.add_event_organiser).performClick();
        // Typing part of the name makes the organiser search list Sala Palatului, which is then
        // clicked.
        AppStart.type(R.id.pick_location_edit_text, "Sala");
        AppStart.click("Sala Palatului");
    }

    private static void pickDateTime(Calendar day, int hour) throws Exception {
        // Waits until the newest dialog is a showing DatePickerDialog and returns it; until then
        // the lambda gives null.
        DatePickerDialog date = AppStart.await(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing() ? (DatePickerDialog) ShadowDialog.getLatestDialog() : null);
        // Calendar.MONTH is zero-based, as is the month updateDate takes, so the value passes as
        // it is.
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Confirming the date is what opens the time dialog that the next wait looks for.
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TimePickerDialog time = AppStart.await(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog && ShadowDialog.getLatestDialog().isShowing() ? (TimePickerDialog) ShadowDialog.getLatestDialog() : null);
        time.updateTime(hour, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the form take the chosen date and time before the next field is clicked.
        AppStart.idle();
    }

    /** Grants the storage permission that the form asks for (once), picks the source and answers the picker with an image file. */
    private void pickImage(String source) throws Exception {
        // The form asks once; on later calls the permission is already granted, the old request is
        // not answered again and only the source is picked.
        ShadowActivity.PermissionsRequest request = shadowOf(start.main).getLastRequestedPermission();
        if (RuntimeEnvironment.getApplication().checkSelfPermission(request.requestedPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            start.main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        }
        AppStart.click(source);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // A real 40 by 30 PNG is written so the app reads an actual image file from the returned
        // URI.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        // The picker started by the source choice is answered with the file's URI instead of being
        // shown.
        ShadowActivity.IntentForResult picker = shadowOf(start.main).getNextStartedActivityForResult();
        shadowOf(start.main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** The server's upload at the path that it answered ("images/uploads/{id}"). */
    private JSONObject upload(String path) {
        // The id is the last path segment: "images/uploads/17" looks up upload "17".
        return start.store().find("uploads", path.substring(path.lastIndexOf('/') + 1));
    }

    /** The texts that the main window shows now. */
    private List<String> shown() {
        List<String> texts = new ArrayList<>();
        collect(start.main.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown also checks the ancestors, so a text inside a hidden container is left out even
        // though the walk still visits it.
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
