package ro.dornevik.main.helpers.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import apistub.ApiServer;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ro.dornevik.main.AppDefaults;
import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVSplashscreenActivity;
import ro.dornevik.main.helpers.SessionManager;
import ro.dornevik.main.helpers.SettingsUpdater;
import ro.dornevik.main.models.AppPreferences;
import ro.dornevik.main.toolbox.DeviceRegistrar;

/**
 * The app's network core against the API stand-in, from the application class that the manifest names.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkCoreTest {
    private static ApiServer server;
    private EVAppController app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAppAtServer() {
        app = EVAppController.getInstance();
        app.getStorage().putString(UrlBuilder.API_ADDRESS_KEY, server.baseUrl());
        // The splash's city step: calls go to the chosen city's API path.
        app.getAppSettings().saveCity(AppDefaults.regions[0]);
    }

    @Test
    public void callsWaitUntilAnActivityResumes() throws Exception {
        final Result result = new Result();
        ApiRequest.Builder.get(ApiQuery.appSettings().signedUrl()).authenticate().setCallback(result).build().start();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, result.outcome);

        app.onActivityResumed(Robolectric.setupActivity(Activity.class));
        await(result);
        assertEquals("response", result.outcome);
    }

    @Test
    public void registeredDeviceSignsItsRequestsAndStoresTheSettings() throws Exception {
        app.resumeAllHttpCalls();
        final boolean[] registered = new boolean[1];
        new DeviceRegistrar(new DeviceRegistrar.RegistrationListener() {
            public void onSuccess() { registered[0] = true; }
            public void onFailure(String errorMessage) { fail(errorMessage); }
            public void onOffline() { fail("offline"); }
        }).register();
        await(() -> registered[0]);

        AppPreferences preferences = app.getUserSession();
        JSONObject device = server.store().find("devices", preferences.getDeviceId());
        assertTrue(device.getString("device_id").endsWith("_" + app.getPackageName()));
        assertEquals("en", device.getString("lang"));
        assertEquals("android", device.getString("os"));

        // Signed with the device id now: the server answers 403 to a wrong signature.
        final boolean[] loaded = new boolean[3];
        new SettingsUpdater(new SettingsUpdater.SettingsListener() {
            public void onSettingsLoaded(boolean menu, boolean homepage, boolean notifications) {
                loaded[0] = menu;
                loaded[1] = homepage;
                loaded[2] = notifications;
            }
            public void onNotFound(String errorMessage) { fail(errorMessage); }
            public void onNoInternetConnection() { fail("offline"); }
        });
        await(() -> loaded[2]);
        assertTrue(loaded[0] && loaded[1]);
        assertEquals("Home", preferences.getLeftMenu().getHomeItem().getName());
        assertEquals(4, preferences.getTotalNotificationSize());
        assertEquals(17, preferences.getHomepageV2().length);
    }

    @Test
    public void registeredAccountSignsInWithItsPassword() throws Exception {
        app.resumeAllHttpCalls();
        SessionManager session = app.getSessionManager();
        Result registration = new Result();
        session.registerWithEmail(app, "Pop", "Sorin", "sorin@example.com", "parola1", "parola1", registration);
        await(registration);
        assertTrue(registration.message, registration.success);
        assertTrue(session.isLoggedIn());
        assertNotNull(server.store().findBy("users", "email", "sorin@example.com"));

        session.handleLogout(null);
        await(() -> !session.isLoggedIn());

        Result wrong = new Result();
        session.loginWithEmail(app, "sorin@example.com", "parola2", wrong);
        await(wrong);
        assertFalse(wrong.success);
        assertEquals("Wrong e-mail or password", wrong.message);

        Result login = new Result();
        session.loginWithEmail(app, "sorin@example.com", "parola1", login);
        await(login);
        assertTrue(login.success);
        assertEquals("Sorin Pop", session.getUserName());
    }

    @Test
    public void forbiddenSignedCallClearsTheSessionAndRelaunches() throws Exception {
        app.resumeAllHttpCalls();
        SessionManager session = app.getSessionManager();
        session.onEmailLoggedIn(new JSONObject("{\"user_token\":\"expired\",\"user_id\":\"5\",\"email\":\"ana@example.com\"}"));
        assertTrue(session.isLoggedIn());

        session.fetchUserProfile();
        final Intent[] relaunch = new Intent[1];
        await(() -> (relaunch[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertFalse(session.isLoggedIn());
        assertEquals(EVSplashscreenActivity.class.getName(), relaunch[0].getComponent().getClassName());
    }

    @Test
    public void unreachableServerReachesOnNetworkFailure() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        app.getStorage().putString(UrlBuilder.API_ADDRESS_KEY, "http://127.0.0.1:" + port + "/api/v2.0");
        app.resumeAllHttpCalls();
        Result result = new Result();
        ApiRequest.Builder.get(ApiQuery.appSettings().signedUrl()).authenticate().setCallback(result).build().start();
        await(result);
        assertEquals("network failure", result.outcome);
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void await(final Result result) throws Exception {
        await(() -> result.outcome != null);
    }

    private static class Result implements ApiRequest.ApiCallback, SessionManager.AuthCallback {
        volatile String outcome;
        boolean success;
        String message;

        public void onResponse(JSONObject response, boolean isEmptyDataset) { outcome = "response"; }
        public void onError(String errorMessage) { outcome = "error"; }
        public void onNetworkFailure() { outcome = "network failure"; }

        public void onResult(boolean isSuccess, String message) {
            success = isSuccess;
            this.message = message;
            outcome = "result";
        }
    }
}
