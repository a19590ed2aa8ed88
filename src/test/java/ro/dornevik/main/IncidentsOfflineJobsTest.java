/*
 * Runs end-to-end Robolectric tests on a tall, narrow screen, each starting from a fresh launch in
 * @Before and stopping in @After. Network failure is simulated in three ways: pointing the address
 * stored under UrlBuilder.API_ADDRESS_KEY at a "/gone" path, pointing it at a port with nothing
 * listening, or stopping the server and clearing the active network. The address is restored
 * before the app's retry is pressed. Camera and gallery results are faked by writing a small PNG
 * and delivering it through the shadow activity's receiveResult. Helpers sign in, open a place
 * through search, reach action bar items' action views, read the text a share hands to the
 * chooser, and check that a cancelled picker closes the loading dialog.
 */
package ro.dornevik.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ro.dornevik.main.AppStart.await;
import static ro.dornevik.main.AppStart.click;
import static ro.dornevik.main.AppStart.find;
import static ro.dornevik.main.AppStart.findInWindows;
import static ro.dornevik.main.AppStart.findText;
import static ro.dornevik.main.AppStart.idle;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;

import net.dornevik.android.explorero.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import ro.dornevik.main.controllers.MapFragment;
import ro.dornevik.main.controllers.incident.IncidentNewFragment;
import ro.dornevik.main.helpers.api.UrlBuilder;

/**
 * Jobs 30, 31, 34, 35 and 36 from the app's start: report an incident, the incidents and one's own,
 * offline mode, sharing, a place's gallery and video. A tall screen lays out the whole left menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class IncidentsOfflineJobsTest {
    /**
     * The launched app and its test server, shared by all helpers. It is set before each test and
     * stopped after it.
     */
    private AppStart start;

    @Before
    public void launch() throws Exception {
        start = AppStart.launch();
    }

    @After
    public void stop() {
        start.stop();
    }

    /** Signs in by e-mail from the login popup that the left menu's user row opens, and opens the menu item. */
    private void openSignedIn(String menuItem) throws Exception {
        // Waits until the menu is hidden before opening Sign in. After signing in, the menu is
        // opened only if it is not already shown, so that menuItem's text can be tapped.
        await(() -> !start.main.getMenuFragment().getView().isShown());
        start.openMenuItem("Sign in");
        AppStart.signIn("ana@example.com", "ana-secret");
        if (!start.main.getMenuFragment().getView().isShown()) {
            start.openMenu();
        }
        click(menuItem);
    }

    private void openPlace() throws Exception {
        start.openMenu();
        click("Search");
        ((EditText) start.main.findViewById(R.id.search_input)).setText("Caru");
        click("Caru' cu Bere");
        findText("Beer hall in the old town, serving Romanian food since 1879.");
    }

    /** The action view of the shown screen's action bar item. */
    private View actionView(int item) {
        // Looks the item up in the appcompat action bar's menu and returns its action view.
        // Pressing that view runs the item's action without opening the menu.
        return MenuItemCompat.getActionView(((Toolbar) start.main.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu().findItem(item));
    }

    @Test
    public void reportAnIncidentWithAPictureAndAPlaceOnTheMap() throws Exception {
        openSignedIn("Report an incident");
        // Storage permission is granted so the camera path can go ahead.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click("Street lighting");
        click("Street light out");
        click("Add an image");
        click("Take a photo");
        // The camera is started for a result. Its EXTRA_OUTPUT URI's last path segment names the
        // file written under the external storage directory before the result is delivered.
        Intent camera = shadowOf(start.main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), photo.getLastPathSegment()))) {
            // A blank 64x48 PNG is enough for the report to carry an image.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(start.main).receiveResult(camera, Activity.RESULT_OK, null);
        // "+" adds a second image from the gallery, which is why the stored incident's gallery
        // must hold 2 entries.
        click("+");
        pickPicture("pole.png");
        click("Next");

        IncidentNewFragment report = (IncidentNewFragment) start.main.getContentFragment();
        MapFragment map = (MapFragment) report.getChildFragmentManager().findFragmentById(R.id.map_placeholder);
        // Moving the camera to 44.4268, 26.1025 must update the shown address to five decimals
        // with N and E, and that text is also stored as the location's address.
        map.getMapAsync(googleMap -> googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(44.4268, 26.1025))));
        findText("44.42680 N, 26.10250 E");
        click("Next");
        View next = start.main.findViewById(R.id.message_button);
        // The message step's Next stays disabled until some text is typed.
        assertFalse(next.isEnabled());
        ((EditText) start.main.findViewById(R.id.message_input)).setText("The lamp post is dark");
        assertTrue(next.isEnabled());
        click("Next");
        findText("The lamp post is dark");

        // No network: the app offers a retry, which sends the report again once the server answers.
        String api = EVAppController.getInstance().getStorage().getString(UrlBuilder.API_ADDRESS_KEY, null);
        // A free port is bound and then released by try-with-resources, so the API address points
        // at a port where nothing listens and the send fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            EVAppController.getInstance().getStorage().putString(UrlBuilder.API_ADDRESS_KEY, "http://127.0.0.1:" + closed.getLocalPort() + "/api/v2.0");
        }
        click("Send");
        findText(start.main.getString(R.string.error_hint_no_internet));
        // Before the retry, no incident with this summary may exist, so the one found later comes
        // from the retry alone.
        assertNull(start.store().findBy("incidents", "summary", "The lamp post is dark"));
        EVAppController.getInstance().getStorage().putString(UrlBuilder.API_ADDRESS_KEY, api);
        click(start.main.getString(R.string.error_button_retry));

        JSONObject incident = await(() -> start.store().findBy("incidents", "summary", "The lamp post is dark"));
        // The report number shown is the first four characters of created_at, a slash, then the
        // incident id.
        findText("Thank you! Your report is registered under no. " + incident.getString("created_at").substring(0, 4) + "/" + incident.get("id") + ".");
        assertEquals("lighting_out", incident.getString("category_key"));
        assertEquals("44.42680 N, 26.10250 E", incident.getJSONObject("location").getString("address"));
        assertEquals(44.4268, incident.getJSONObject("location").getDouble("lat"), 1e-6);
        assertEquals(2, incident.getJSONArray("gallery").length());
    }

    /** Chooses the gallery as the picture's source and answers the picker with a picture of that file name. */
    private void pickPicture(String name) throws Exception {
        click("Choose from the gallery");
        // The picked picture lives in the cache directory and is handed back as a file URI in the
        // result's data.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent pick = shadowOf(start.main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(start.main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    public void aCancelledPickOfAReportImageOrAnAvatarClosesTheLoadingDialog() throws Exception {
        openSignedIn("Report an incident");
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click("Street lighting");
        click("Street light out");
        click("Add an image");
        cancelPick();
        start.openMenuItem("My profile");
        // The avatar wrapper leads to the same source choice, so cancelPick covers the avatar path
        // too.
        AppStart.findView(R.id.avatar_wrapper).performClick();
        cancelPick();
    }

    /** Chooses the gallery, whose picker the user leaves with back, and checks that the loading dialog closed. */
    private void cancelPick() throws Exception {
        click("Choose from the gallery");
        // The loading dialog is up while the picker is open. The latest dialog is captured so that
        // the cancelled result can be checked to dismiss it.
        findText(start.main.getString(R.string.loading_message));
        Dialog loading = ShadowDialog.getLatestDialog();
        shadowOf(start.main).receiveResult(shadowOf(start.main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(loading.isShowing());
    }

    @Test
    public void incidentsShowAllAndOnesOwnAndOpenOne() throws Exception {
        // The server answers with an error: the error page's retry loads the incidents.
        EVAppController.getInstance().getStorage().putString(UrlBuilder.API_ADDRESS_KEY, start.server.baseUrl() + "/gone");
        start.openMenuItem("Incidents");
        findText("This page could not be loaded.");
        // The base address is restored before Retry so that the incidents load on the second try.
        EVAppController.getInstance().getStorage().putString(UrlBuilder.API_ADDRESS_KEY, start.server.baseUrl());
        click("Retry");
        findText("The street light at the corner is out since last week.");
        findText("Deep pothole in the right lane, cars swerve around it.");

        openSignedIn("My incidents");
        findText("Bins overflowing behind the market.");
        // "My incidents" lists only the user's own incidents, so the street light incident seen in
        // the full list must be absent.
        assertNull(findInWindows(view -> view instanceof TextView
                && ((TextView) view).getText().toString().startsWith("The street light")));

        click("Deep pothole in the right lane, cars swerve around it.");
        findText("A team will repair the road this week.");
        findText("Roads and sidewalks >> Potholes");
    }

    @Test
    public void savedPlaceAndEventShowInOfflineMode() throws Exception {
        // The app keeps its save items hidden; their buttons' own action saves, as a tap would.
        openPlace();
        actionView(R.id.action_save).performClick();
        start.main.onBackPressed();
        start.openTile("Events");
        click("City in Photographs");
        findText("A hundred years of the city in pictures.");
        actionView(R.id.action_save).performClick();
        // Both saves run in the background, so the test waits until the session holds exactly one
        // saved place and one saved event.
        await(() -> EVAppController.getInstance().getUserSession().getSavedPlaces().length == 1
                && EVAppController.getInstance().getUserSession().getSavedEvents().length == 1);

        // No network: a screen shows its no-internet page, whose offline button (kept hidden by the app) opens the offline mode.
        shadowOf((ConnectivityManager) start.main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The server is stopped as well, so no request can succeed while offline.
        start.stop();
        start.openMenuItem("Offers");
        findText(start.main.getString(R.string.standard_no_internet_message));
        start.main.getContentFragment().getView().findViewById(R.id.button_offline).performClick();
        // Robolectric does not run activities that are started, so the offline activity is built
        // and set up from the intent that AppStart.awaitStarted returns.
        Robolectric.buildActivity(EVOfflineActivity.class, AppStart.awaitStarted(EVOfflineActivity.class)).setup();
        findText("City in Photographs");
        // With no network, Reconnect fails and shows its popup. Dismissing it leaves the offline
        // list, where the saved place opens with its stored details.
        click("Reconnect");
        findText(start.main.getString(R.string.ev_offline_reconnect_failed_popup_title));
        click(start.main.getString(R.string.ev_offline_reconnect_failed_popup_button));
        click("Caru' cu Bere");
        findText("Beer hall in the old town, serving Romanian food since 1879.");
        findText("Romanian, traditional");
    }

    @Test
    public void sharePlaceAndEventWithTheirWebPages() throws Exception {
        ComponentName notes = new ComponentName("org.example.notes", "org.example.notes.ShareActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(notes);
        IntentFilter sendText = new IntentFilter(Intent.ACTION_SEND);
        sendText.addCategory(Intent.CATEGORY_DEFAULT);
        sendText.addDataType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(notes, sendText);

        openPlace();
        // The shared text is the place's page URL on the test server, a blank line, then the name.
        assertEquals(start.server.baseUrl() + "/pages/caru-cu-bere\n\nCaru' cu Bere", shareToOtherApps());

        start.main.onBackPressed();
        start.openTile("Events");
        click("City in Photographs");
        findText("A hundred years of the city in pictures.");
        assertEquals(start.server.baseUrl() + "/pages/event-206\n\nCity in Photographs", shareToOtherApps());

        // A place without a page of its own in the seed has one too.
        start.main.onBackPressed();
        start.main.onBackPressed();
        start.openTile("City card");
        click("Origo Coffee");
        findText("Specialty coffee roasted in house.");
        // Place 102 gets a page URL built from its id, in the form "place-102".
        assertEquals(start.server.baseUrl() + "/pages/place-102\n\nOrigo Coffee", shareToOtherApps());
    }

    /** Shares the shown screen to other apps through the chooser, and answers the text that it hands on. */
    private String shareToOtherApps() throws Exception {
        // The chooser wraps the send intent in EXTRA_INTENT, and its EXTRA_TEXT is returned for
        // comparison.
        actionView(R.id.action_share).performClick();
        click("Other apps");
        Intent chooser = shadowOf(start.main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void placeGalleryPagesThroughItsPicturesAndItsVideoFallsBackWithoutThePlayer() throws Exception {
        openPlace();
        ImageView thumbnail = (ImageView) start.main.findViewById(R.id.youtube_thumbnail_view);
        // The thumbnail must have loaded before the tap. Without the YouTube player installed, the
        // tap shows the install-or-update message instead of playing.
        await(() -> thumbnail.getDrawable() instanceof BitmapDrawable);
        start.main.findViewById(R.id.youtube_thumbnail_view_wrapper).performClick();
        findText("You need to install or update Youtube before playing videos");
        click("OK");

        click("Gallery");
        ViewPager pager = await(() -> find(start.main.getWindow().getDecorView(), ViewPager.class));
        // The gallery pages through three pictures. The test scrolls to the last one and idles so
        // the smooth scroll finishes.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2, true);
        idle();
        assertEquals(2, pager.getCurrentItem());
        // The adapter is asked for the fragment at page 2, and the test waits until that page's
        // image has loaded.
        android.support.v4.app.Fragment page = (android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, 2);
        await(() -> ((ImageView) page.getView().findViewById(R.id.image_container)).getDrawable() instanceof BitmapDrawable);
    }
}
