/*
 * Checks that an API request made before any activity has resumed is held back and runs only once
 * one resumes. StandInServer is started once for the class, and before each test its base address
 * is written into app storage under the key that UrlBuilder reads.
 */
package ro.dornevik.main.helpers.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ro.dornevik.main.AppStart;
import ro.dornevik.main.EVAppController;
import ro.dornevik.main.StandInServer;

/**
 * The app's network core against the API stand-in, from the application class that the manifest names.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkCoreTest {
    private EVAppController app;

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Before
    public void pointAppAtServer() {
        app = EVAppController.getInstance();
        app.getStorage().putString(UrlBuilder.API_ADDRESS_KEY, StandInServer.server.baseUrl());
    }

    @Test
    public void callsWaitUntilAnActivityResumes() throws Exception {
        final Result result = new Result();
        // Built and started while no activity has resumed, so the request must stay queued.
        ApiRequest.Builder.get(ApiQuery.appSettings().signedUrl()).authenticate().setCallback(result).build().start();
        // The sleep and the main-looper drain give a request that was not held back time to finish
        // and call back, so a null outcome here means it was held.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, result.outcome);

        // Resuming an activity through the app's lifecycle callback releases the queued call.
        app.onActivityResumed(Robolectric.setupActivity(Activity.class));
        AppStart.await(() -> result.outcome);
        assertEquals("response", result.outcome);
    }

    private static class Result implements ApiRequest.ApiCallback {
        /**
         * volatile because the callback may write it from another thread while AppStart.await
         * polls it.
         */
        volatile String outcome;

        public void onResponse(JSONObject response, boolean isEmptyDataset) { outcome = "response"; }
        public void onError(String errorMessage) { outcome = "error"; }
        public void onNetworkFailure() { outcome = "network failure"; }
    }
}
