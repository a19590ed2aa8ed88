/*
 * Drives the places screens from launch: category lists with their sort and filter bar, the maps,
 * a place's details, following and boards, destinations, and brands and place groups, plus the
 * error pages. Each test launches its own AppStart, and stopServer stops it only if a test got
 * that far. The private helpers walk the view tree to read the texts shown in the content frame or
 * in the whole window. They also wait for the menu to close, for a map to get markers and for the
 * subscribers screen to appear, so that checks run on the settled screen.
 */
package ro.dornevik.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ro.dornevik.main.AppStart.await;
import static ro.dornevik.main.AppStart.click;
import static ro.dornevik.main.AppStart.findText;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.dornevik.android.explorero.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import ro.dornevik.main.controllers.place.PlaceFragment2;
import ro.dornevik.main.controllers.place.PlaceGroupFragment;
import ro.dornevik.main.controllers.place.PlaceSubscribersFragment;
import ro.dornevik.main.controllers.place.PlacesListFragment;
import ro.dornevik.main.controllers.profile.ProfileFragment;
import ro.dornevik.main.helpers.api.UrlBuilder;

/**
 * The places' jobs (GUIDE.md 8, 9, 10, 11, 12 and 26) from the launcher activity, against the API
 * stand-in. The screen is tall, so that a place's whole details list is laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class PlacesJobsTest {
    /**
     * Null until a test launches, which is why the After method checks it.
     */
    private AppStart start;

    @After
    public void stopServer() {
        if (start != null) {
            start.stop();
        }
    }

    @Test
    public void categoryListIsSortedAndFilteredThroughItsBar() throws Exception {
        start = AppStart.launch();
        open("Restaurants");
        findText("Roata");
        // The featured carousel comes first, then the list in the server's order.
        assertEquals(Arrays.asList("Caru' cu Bere", "Caru' cu Bere", "Samsara Foodhouse", "Roata"), shown(R.id.name));

        click("Sort");
        click("Name");
        click("Apply");
        // Sorting by name reorders only the list; the carousel's entry stays first.
        await(() -> shown(R.id.name).equals(Arrays.asList("Caru' cu Bere", "Caru' cu Bere", "Roata", "Samsara Foodhouse")));

        click("Filter");
        click("Cafes");
        click("Apply");
        await(() -> shown(R.id.name).equals(Arrays.asList("Samsara Foodhouse")));
        // The bar's labels show the chosen filter first and then the sort.
        assertEquals(Arrays.asList("Cafes", "Name"), shown(R.id.label));

        // Reset drops the choice made before; a category without restaurants leaves the list empty.
        click("Filter");
        click("Reset");
        click("Museums");
        click("Apply");
        findText("Nothing was found here.");
        assertEquals(Arrays.asList("Museums", "Name"), shown(R.id.label));
    }

    @Test
    public void mapsShowThePlacesAsMarkersAndATapLeadsToThePlace() throws Exception {
        start = AppStart.launch();
        open("Parking");
        GoogleMap map = map();
        assertTrue(titles(map).containsAll(Arrays.asList("Parking Unirii", "Parking Victoriei")));
        // A tap with false only shows the info window; the tap with true further down opens the
        // place.
        map.tap(map.getMarkers().get(0), false);
        assertTrue(map.getMarkers().get(0).isInfoWindowShown());

        // The adaptive map asks for the places in the view around the chosen location.
        open("Map");
        map = map();
        assertEquals(Arrays.asList("Geographic Centre of Romania"), titles(map));
        map.tap(map.getMarkers().get(0), false);
        // Tapping the info window's title opens the point's details.
        click("Geographic Centre of Romania");
        findText("A stone marks the middle of the country.");

        start.main.onBackPressed();
        open("Restaurants");
        findText("Roata");
        click("Map");
        map = map();
        // On the category map there is one marker per listed place, in list order, without the
        // carousel's duplicate.
        assertEquals(Arrays.asList("Caru' cu Bere", "Samsara Foodhouse", "Roata"), titles(map));
        Marker samsara = map.getMarkers().get(1);
        map.tap(samsara, false);
        assertTrue(samsara.isInfoWindowShown());
        map.tap(samsara, true);
        await(() -> start.main.getContentFragment() instanceof PlaceFragment2);
        findText("Vegetarian kitchen with a tea room.");
    }

    @Test
    public void placeScreenCallsAndShowsItsMapAndSubscribers() throws Exception {
        start = AppStart.launch();
        open("Restaurants");
        click("Caru' cu Bere");
        findText("Beer hall in the old town, serving Romanian food since 1879.");
        // texts reads the whole window, and the tall screen lays out the full details list, so
        // entries far down the list count too.
        assertTrue(texts().containsAll(Arrays.asList("2 reviews", "Romanian, traditional", "Good Food Group",
                "The sarmale are the best in town.", "Book ahead on weekends.", "Thank you, see you soon!",
                "Boards with Caru' cu Bere", "Weekend in Bucharest")));

        click("+40 21 313 7560");
        click("Call");
        // Call asks for a permission; the test grants it and passes the granted result back to the
        // activity, which then starts the call intent.
        ShadowActivity.PermissionsRequest asked = shadowOf(start.main).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        start.main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(start.main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+40213137560", call.getDataString());

        click("Strada Stavropoleos 5, Bucharest");
        // The address opens a map whose first marker sits at the place's coordinates; back returns
        // to the details.
        assertEquals(new LatLng(44.4316, 26.0998), map().getMarkers().get(0).getPosition());
        back();
        assertEquals(Arrays.asList("Ana Popescu", "Mihai Ionescu"), subscribers());
        // The right-hand counters follow the subscribers in the same order.
        assertEquals(Arrays.asList("2", "1"), shown(R.id.counter_right_count));
        click("Ana Popescu");
        await(() -> start.main.getContentFragment() instanceof ProfileFragment);
        findText("Weekend in Bucharest");
    }

    @Test
    public void guestSignsInToFollowAPlaceAndAddsItToABoard() throws Exception {
        start = AppStart.launch();
        open("Restaurants");
        click("Samsara Foodhouse");
        findText("Be the first to follow this place.");
        // As a guest, Follow leads to sign-in; after it, Follow needs an OK, and only then does
        // the subscription for place 105 reach the store.
        click("Follow");
        AppStart.signIn("ana@example.com", "ana-secret");
        click("Follow");
        click("OK");
        await(() -> start.store().findBy("subscriptions", "item_id", "105"));
        assertEquals(Arrays.asList("Ana Popescu"), subscribers());
        back();

        click("Add to a board");
        click("Museums to see");
        // The chosen board has id 532, and the stored board item links place 105 to it.
        assertEquals(532, await(() -> start.store().findBy("board_items", "item_id", "105")).getInt("board_id"));
    }

    @Test
    public void destinationsListOpensADestinationAndItsLink() throws Exception {
        start = AppStart.launch();
        open("Destinations");
        findText("Old Town");
        assertEquals(Arrays.asList("Old Town", "Danube Delta"), shown(R.id.name));
        click("Old Town");
        findText("The old princely court stood here in the 15th century.");
        assertTrue(texts().containsAll(Arrays.asList("Stavropoleos church", "Hanul lui Manuc", "Lipscani, Bucharest")));
        click("Where to eat");
        findText("Roata");
        assertTrue(start.main.getContentFragment() instanceof PlacesListFragment);
    }

    @Test
    public void placeOpensItsBrandAndPlaceGroupWithTheirPlaces() throws Exception {
        start = AppStart.launch();
        open("Restaurants");
        click("Samsara Foodhouse");
        click("Good Food Group");
        findText("Restaurants of the group in Bucharest and Cluj.");
        assertEquals(Arrays.asList("Caru' cu Bere", "Samsara Foodhouse", "Roata"), shown(R.id.name));
        click("Roata");
        findText("Transylvanian dishes in a courtyard.");

        open("Museums");
        click("National Museum of Art");
        click("City Museums");
        await(() -> start.main.getContentFragment() instanceof PlaceGroupFragment);
        findText(start.main.getContentFragment().getView(), "National Museum of Art");
    }

    @Test
    public void placesShowTheServerErrorThenRetryAndTheMissingNetwork() throws Exception {
        start = AppStart.launch();
        // Pointing the API address at a path the server lacks makes the list request fail;
        // restoring the address and tapping Retry loads the list.
        EVAppController.getInstance().getStorage().putString(UrlBuilder.API_ADDRESS_KEY, start.server.baseUrl() + "/gone");
        open("Restaurants");
        findText("This page could not be loaded.");
        EVAppController.getInstance().getStorage().putString(UrlBuilder.API_ADDRESS_KEY, start.server.baseUrl());
        click("Retry");
        findText("Roata");

        // With the server stopped, opening a place gets the no-internet message.
        start.stop();
        click("Roata");
        findText("No internet connection. Check it and try again.");
    }

    @Test
    public void brandEmailWithoutAMailAppSaysSo() throws Exception {
        start = AppStart.launch();
        open("Restaurants");
        click("Samsara Foodhouse");
        click("Good Food Group");
        click("hello@goodfood.example");
        // Robolectric has no app that handles e-mail, so tapping the brand's address ends in this
        // toast.
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the left menu's item and waits for the menu to close. */
    private void open(String item) throws Exception {
        start.openMenuItem(item);
        await(() -> !start.main.getMenuFragment().getView().isShown());
    }

    /** Taps the place's followers and answers the names that the subscribers screen lists. */
    private List<String> subscribers() throws Exception {
        start.main.findViewById(R.id.avatars_clickable_area).performClick();
        // The lambda gives null until the subscribers screen is current and lists at least one
        // name, so await keeps polling until then.
        return await(() -> start.main.getContentFragment() instanceof PlaceSubscribersFragment && !shown(R.id.name).isEmpty() ? shown(R.id.name) : null);
    }

    private void back() {
        start.main.onBackPressed();
        // After back, AppStart.idle lets the screen behind settle before the next lookup.
        AppStart.idle();
    }

    /** The texts that the main window shows. */
    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        // Id 0 makes collect take every shown TextView in the window, not only those with a given
        // id.
        collect(start.main.getWindow().getDecorView(), 0, texts);
        return texts;
    }

    /** The map of the shown screen, once the app has put its markers on it. */
    private GoogleMap map() throws Exception {
        return await(() -> {
            // Searches the content fragment's child fragments for a map fragment whose map already
            // has markers; returning null keeps await polling.
            for (Fragment child : start.main.getContentFragment().getChildFragmentManager().getFragments()) {
                GoogleMap map = child instanceof SupportMapFragment ? ((SupportMapFragment) child).getMap() : null;
                if (map != null && !map.getMarkers().isEmpty()) {
                    return map;
                }
            }
            return null;
        });
    }

    private static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    /** The texts of the shown views with the given id on the shown screen, in order. */
    private List<String> shown(int id) {
        List<String> texts = new ArrayList<>();
        collect(start.main.findViewById(R.id.content_frame), id, texts);
        return texts;
    }

    /** Collects the shown texts with the given id, or all shown texts for id 0. */
    private static void collect(View view, int id, List<String> texts) {
        // With id 0 every TextView counts; otherwise the id must match and the view is assumed to
        // be a TextView. Views that are not shown, or that sit in a hidden parent, are skipped.
        if ((id == 0 ? view instanceof TextView : view.getId() == id) && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        // Only a ViewGroup enters the loop, so leaf views end the recursion. Children are visited
        // in index order, which gives the texts in the order of the view tree.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), id, texts);
        }
    }
}
