/*
 * Drives the app end to end under Robolectric. Each test calls AppStart.launch(), taps through
 * screens by their visible text, and checks both the views shown and the records in the test
 * server's store. Each test assigns the shared start field, and the @After method stops it, so a
 * test must launch before it can fail. Private helpers sign in through the login popup, press the
 * add-to-board action bar button, look up board items in the server store, and collect a map's
 * markers once the map holds the expected count. The tests rely on seeded records such as place
 * 501, event 203, item 103 and boards 531 and 532.
 */
package ro.dornevik.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ro.dornevik.main.AppStart.await;
import static ro.dornevik.main.AppStart.click;
import static ro.dornevik.main.AppStart.findText;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.api.UrlBuilder;
import ro.dornevik.main.views.EVActionBarButton;
import ro.dornevik.main.views.EVAddToCollectionTitleView;
import ro.dornevik.main.views.board.EVBoardListItemView;
import ro.dornevik.main.views.profile.EVProfileDetailsTitleView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 21-25 from the app's start: tour and bus routes, webcams, the city card, boards, following.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h2400dp")
public class CityGuideJobsTest {
    /**
     * The launched app and its test server. Each test sets it, and stop() shuts it down afterward.
     */
    private AppStart start;

    @After
    public void stop() {
        start.stop();
    }

    @Test
    public void tourRouteOpensWithItsPointsOnTheMap() throws Exception {
        start = AppStart.launch();
        start.openTile("Tourist routes");
        findText("Parks of Bucharest");
        click("Old Town walk");
        findText("Stavropoleos Monastery");
        // markers(5) returns only when the map holds exactly five markers, so the index checks
        // depend on the order getMarkers() reports them in.
        List<Marker> markers = markers(5);
        assertEquals("Unirii Square", markers.get(0).getTitle());
        assertEquals("Romanian Athenaeum", markers.get(4).getTitle());
    }

    @Test
    public void busRouteOpensWithItsStopsOnTheMap() throws Exception {
        start = AppStart.launch();
        start.openTile("Bus routes");
        findText("Express 783");
        findText("Line 336");
        click("Snagov lake ferry");
        List<Marker> markers = markers(2);
        assertEquals("Snagov pier", markers.get(0).getTitle());
        assertEquals("Snagov Monastery", markers.get(1).getTitle());
    }

    @Test
    public void webcamOpensAndRefreshesItsPicture() throws Exception {
        start = AppStart.launch();
        start.openTile("Webcams");
        findText("Old Town");
        click("Unirii Square");
        // The picture is looked up inside the content fragment's view, so it comes from the webcam
        // screen and not from another window.
        ImageView picture = await(() -> AppStart.find(start.main.getContentFragment().getView(), ImageView.class));
        // The first bitmap is captured only once the drawable is a BitmapDrawable, because the
        // picture starts out empty until it loads.
        Bitmap first = await(() -> picture.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) picture.getDrawable()).getBitmap() : null);
        await(() -> {
            // Each check advances the main looper by one second of virtual time, so a timed
            // refresh can fire without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The comparison is by identity: a new Bitmap object counts as a refresh even if its
            // pixels match, while a redraw into the same Bitmap would not.
            return ((BitmapDrawable) picture.getDrawable()).getBitmap() != first;
        });
    }

    @Test
    public void cityCardShowsItsPlacesByKind() throws Exception {
        start = AppStart.launch();
        start.openTile("City card");
        findText("Bucharest City Card");
        findText("How it works");
        findText("Origo Coffee");
        findText("National Museum of Art");
        click("Free entry");
        // After the filter, the coffee place must be gone and the park must have appeared. Both
        // conditions are needed, because a list that is still loading would pass the first check
        // alone.
        await(() -> shown("Origo Coffee") == null && shown("Herastrau Park") != null);
        findText("National Museum of Art");
    }

    @Test
    public void cityCardShowsTheServerErrorThenRetriesAndShowsTheMissingNetwork() throws Exception {
        start = AppStart.launch();
        // Pointing the API address at a "/gone" path of the test server makes the city card
        // request fail with a server answer, which shows the error page.
        EVAppController.getInstance().getStorage().putString(UrlBuilder.API_ADDRESS_KEY, start.server.baseUrl() + "/gone");
        start.openTile("City card");
        findText("This page could not be loaded.");

        // The base address is restored before Retry so that the retried request reaches the seeded
        // data.
        EVAppController.getInstance().getStorage().putString(UrlBuilder.API_ADDRESS_KEY, start.server.baseUrl());
        click("Retry");
        findText("Origo Coffee");

        // Stopping the server makes the next request fail at the connection, which the app reports
        // as no internet rather than as the server error page.
        start.stop();
        click("Free entry");
        findText("No internet connection. Check it and try again.");
    }

    @Test
    public void placeAndEventGoOnANewBoardAfterSigningIn() throws Exception {
        start = AppStart.launch();
        start.openTile("Tourist routes");
        click("Old Town walk");
        findText("Stavropoleos Monastery");
        // While signed out, the add-to-board button leads to the login popup. After signing in,
        // the same button opens the board picker.
        addToBoard();
        signIn("ana@example.com", "ana-secret");
        addToBoard();
        View popup = findText("Museums to see").getRootView();
        // The picker's title icon starts a new board. The add button is pressed once before the
        // name is typed and once after, and only then is the board awaited in the store.
        popup.findViewById(R.id.title_right_icon).performClick();
        AppStart.idle();
        popup.findViewById(R.id.add_button).performClick();
        ((TextView) popup.findViewById(R.id.add_name)).setText("Day out");
        popup.findViewById(R.id.add_button).performClick();
        JSONObject board = await(() -> start.store().findBy("boards", "name", "Day out"));
        // Place 501 is the route shown on screen when the first add was made.
        await(() -> boardItem(board, "place", "501"));
        // The popup closes once the server has answered for the new board.
        await(() -> !popup.isShown());

        start.openMenuItem("Events");
        click("Hamlet");
        findText("Shakespeare's tragedy, in two parts.");
        addToBoard();
        // The picker now lists the board created above, so choosing it adds event 203 to that same
        // board.
        click("Day out");
        await(() -> boardItem(board, "event", "203"));
        findText("Set a reminder so that you don't miss it.");
    }

    @Test
    public void boardOpensAndItsOwnerEditsAndDeletesIt() throws Exception {
        start = AppStart.launch();
        start.openMenuItem("Sign in");
        signIn("ana@example.com", "ana-secret");
        start.openMenuItem("My boards");
        findText("Museums to see");
        click("Weekend in Bucharest");
        findText("Old Town walk");
        findText("Caru' cu Bere");
        click("Edit");
        View oldTown = findText("Old Town");
        // findText returns the text view itself. Walking up its parents reaches the list row, so
        // the row's own remove button is pressed and not another row's.
        while (!(oldTown instanceof EVBoardListItemView)) {
            oldTown = (View) oldTown.getParent();
        }
        oldTown.findViewById(R.id.remove_button).performClick();
        // The awaits below read this same JSONObject, so they rely on the store changing it in
        // place.
        JSONObject board = start.store().find("boards", 531);
        await(() -> boardItem(board, "place", "109") == null);

        TextView name = start.main.getContentFragment().getView().findViewById(R.id.edit_view_title);
        // An empty name is typed so the next Done press can be checked to leave edit mode on.
        name.setText("");
        click("Done");
        // An empty name is not saved: the board stays in edit mode.
        findText("Done");
        name.setText("Weekend in town");
        click("Done");
        await(() -> board.getString("name").equals("Weekend in town"));

        start.openMenuItem("My profile");
        click("Boards");
        // The profile's boards title view lives in some window, so it is awaited across all
        // windows before its edit button is pressed.
        await(() -> AppStart.findInWindows(EVProfileDetailsTitleView.class)).findViewById(R.id.edit).performClick();
        View row = findText("Museums to see");
        // The walk goes up until an ancestor contains a remove button, because the row's type is
        // not checked here.
        while (row.findViewById(R.id.remove_button) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.remove_button).performClick();
        click("Delete");
        // The deletion counts as done only once board 532 is gone from the server store.
        await(() -> start.store().find("boards", 532) == null);
    }

    @Test
    public void placeIsFollowedWithTheChosenNotificationsAndUnfollowed() throws Exception {
        start = AppStart.launch();
        start.openMenuItem("Sign in");
        signIn("ana@example.com", "ana-secret");
        start.main.toggleSlidingMenu();
        start.openTile("City card");
        click("National Museum of Art");
        click("Follow");
        View popup = findText("E-mail notifications").getRootView();
        ((CompoundButton) popup.findViewById(R.id.email_switch)).setChecked(false);
        popup.findViewById(R.id.ok_button).performClick();
        JSONObject follow = await(() -> start.store().findBy("subscriptions", "item_id", "103"));
        assertTrue(follow.getBoolean("has_push"));
        assertFalse(follow.getBoolean("has_email"));
        // The place read again shows the choices made.
        start.main.onBackPressed();
        click("National Museum of Art");
        click("Following");
        View choices = findText("Unfollow").getRootView();
        assertTrue(((CompoundButton) choices.findViewById(R.id.push_switch)).isChecked());
        assertFalse(((CompoundButton) choices.findViewById(R.id.email_switch)).isChecked());
        click("Unfollow");
        // Unfollowing must delete the subscription record, not just change its flags.
        await(() -> start.store().findBy("subscriptions", "item_id", "103") == null);
        findText("Follow");
    }

    /**
     * Returns the first view in any window whose text equals the given string exactly, or null.
     * Tests use it to check that a view is absent.
     */
    private static View shown(String text) {
        return AppStart.findInWindows(view -> view instanceof TextView && text.equals(((TextView) view).getText().toString()));
    }

    /** Signs in with e-mail in the login popup that the app shows. */
    private static void signIn(String email, String password) throws Exception {
        // The popup root is captured before the click, so the field lookups below stay in that
        // popup. Signing in counts as done only when the session is logged in and the popup is
        // hidden.
        View popup = findText("Sign in with e-mail").getRootView();
        click("Sign in with e-mail");
        ((TextView) popup.findViewById(R.id.user_pass_login_field_email)).setText(email);
        ((TextView) popup.findViewById(R.id.user_pass_login_field_password)).setText(password);
        popup.findViewById(R.id.user_pass_login_button_log_in).performClick();
        await(() -> EVAppController.getInstance().getSessionManager().isLoggedIn() && !popup.isShown());
    }

    private void addToBoard() throws Exception {
        // Waits for the add-to-collection title view in any window and presses the first
        // EVActionBarButton inside it. It then idles so the popup that opens gets laid out.
        View bar = await(() -> AppStart.findInWindows(EVAddToCollectionTitleView.class));
        AppStart.find(bar, EVActionBarButton.class).performClick();
        AppStart.idle();
    }

    /** The board's item of the given kind and id in the server's store, or null. */
    private JSONObject boardItem(JSONObject board, String kind, String id) {
        for (JSONObject item : start.store().list("board_items")) {
            // board_id is compared with equals on the raw values, so the id types must match. kind
            // and item_id go through optString, so a numeric 501 matches "501".
            if (item.opt("board_id").equals(board.opt("id")) && item.optString("kind").equals(kind) && item.optString("item_id").equals(id)) {
                return item;
            }
        }
        return null;
    }

    /** The markers on the shown screen's map, once there are count of them. */
    private List<Marker> markers(int count) throws Exception {
        // A one-element array lets the getMapAsync callback hand the map back out of the lambda.
        final GoogleMap[] map = new GoogleMap[1];
        SupportMapFragment mapFragment = await(() -> (SupportMapFragment) start.main.getContentFragment().getChildFragmentManager().getFragments()
                .stream().filter(f -> f instanceof SupportMapFragment).findFirst().orElse(null));
        mapFragment.getMapAsync(m -> map[0] = m);
        // Returning null keeps await polling until the map is set and the marker count equals
        // count exactly. A count that overshoots never matches.
        return await(() -> map[0] != null && map[0].getMarkers().size() == count ? map[0].getMarkers() : null);
    }
}
