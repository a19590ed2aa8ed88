package ro.dornevik.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import java.net.ServerSocket;

import net.dornevik.android.explorero.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ro.dornevik.main.controllers.ExploreFragment;
import ro.dornevik.main.controllers.offers.OffersListFragment;
import ro.dornevik.main.helpers.api.UrlBuilder;

/**
 * The start's jobs (GUIDE.md 1, 5, 6 and 7) from the launcher activity, against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /**
     * Set by each test and read by stopServer, so a failing test still has its server stopped.
     */
    private AppStart start;

    @After
    public void stopServer() {
        if (start != null) {
            start.stop();
        }
    }

    @Test
    public void splashRegistersTheDeviceForTheOneRegionAndHandsOverToHome() throws Exception {
        start = AppStart.launch();

        // Exactly one device record means the splash registered only once.
        assertEquals(1, start.store().list("devices").size());
        JSONObject device = start.store().list("devices").get(0);
        assertEquals("explore-romania", device.getString("city"));
        assertEquals("en", device.getString("lang"));
        // The session keeps the store's id; it is compared as text because the JSON value need not
        // be a string.
        assertEquals(device.get("id").toString(), EVAppController.getInstance().getUserSession().getDeviceId());
        assertTrue(EVAppController.getInstance().getUserSession().hasAcceptedTerms());
        assertTrue(start.splash.isFinishing());
        // One region: the home screen offers no city choice.
        assertEquals(View.GONE, start.main.findViewById(R.id.city_arrow).getVisibility());
    }

    @Test
    public void homeGridShowsTheSeededTilesAndATileOpensItsScreen() throws Exception {
        start = AppStart.launch();
        // findText serves as the assertion here: each seeded tile title has to be found on screen.
        for (String tile : new String[] {"Restaurants", "Events", "Offers"}) {
            AppStart.findText(tile);
        }

        start.openTile("Offers");
        AppStart.findText("Lunch menu 20% off");
        assertTrue(start.main.getContentFragment() instanceof OffersListFragment);

        // Back from the offers list returns to the home fragment, and the test waits for that swap
        // rather than checking at once.
        start.main.onBackPressed();
        AppStart.await(() -> start.main.getContentFragment() instanceof ExploreFragment);
    }

    @Test
    public void leftMenuShowsTheSeededMenuAndItsSearchFindsOnTheServer() throws Exception {
        start = AppStart.launch();
        View menu = start.openMenu();
        for (String item : new String[] {"Explore", "Home", "Restaurants", "Museums", "Events"}) {
            AppStart.findText(menu, item);
        }

        AppStart.click("Search");
        ((EditText) start.main.findViewById(R.id.search_input)).setText("museum");
        AppStart.findText("National Museum of Art");
    }

    @Test
    public void unreachableServerOffersARetryThatGoesOnWithTheStart() throws Exception {
        // Built without launch() so that the API address can be changed before the splash makes
        // its first call.
        start = new AppStart();
        // Port 0 asks the system for a free port; the socket closes at the end of the try, so
        // nothing listens there when the splash calls and the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            EVAppController.getInstance().getStorage().putString(UrlBuilder.API_ADDRESS_KEY, "http://127.0.0.1:" + socket.getLocalPort() + "/api/v2.0");
        }
        start.startSplash(null);
        start.grantLocation();
        AppStart.click("Get started");
        AppStart.acceptTerms();
        AppStart.findText("No internet connection. Check it and try again.");

        EVAppController.getInstance().getStorage().putString(UrlBuilder.API_ADDRESS_KEY, start.server.baseUrl());
        AppStart.click("Retry");
        AppStart.click("Continue without an account");
        start.awaitMain();
        assertEquals(1, start.store().list("devices").size());
    }
}
