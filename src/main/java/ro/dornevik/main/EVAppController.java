package ro.dornevik.main;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.firebase.FirebaseApp;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;

import java.util.ArrayList;

import net.dornevik.android.explorero.R;

import org.json.JSONObject;
import org.piwik.sdk.Tracker;

import ro.dornevik.main.helpers.DeviceChecks;
import ro.dornevik.main.helpers.LocationProvider;
import ro.dornevik.main.helpers.Logger;
import ro.dornevik.main.helpers.SessionManager;
import ro.dornevik.main.helpers.Storage;
import ro.dornevik.main.helpers.api.ApiRequest;
import ro.dornevik.main.helpers.images.BitmapMemoryCache;
import ro.dornevik.main.models.AppPreferences;
import ro.dornevik.main.models.AppSettings;
import ro.dornevik.main.models.ScreenInfo;
import ro.dornevik.main.models.api.Target;
import ro.dornevik.main.toolbox.DeviceRegistrar;

/**
 * Application subclass that holds the app-wide singletons. It also keeps the queue of ApiRequests,
 * which are held until a session is ready.
 */
public class EVAppController extends Application {

    public static final String LOG_TAG = EVAppController.class.getSimpleName();

    private boolean resumed = false;
    private int activeActivityCount = 0;

    // app preferences/data
    protected static EVAppController instance;

    protected AppPreferences userSession;
    protected AppSettings appSettings;

    private volatile SessionManager sessionManager;
    private volatile Storage storage;

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private BitmapMemoryCache imageCache;

    private Tracker tracker;

    private ProgressDialog progressDialog;
    private LocationProvider locationProvider;

    private ArrayList<ApiRequest> httpCalls = new ArrayList<>();
    private final PushManager pushManager = new PushManager();
    private final ConfigManager configManager = new ConfigManager();
    /**
     * Starts held, so calls added before the first resumeAllHttpCalls are only queued, not sent.
     */
    private boolean httpCallsHeld = true;


    /**
     * Returns null until onCreate has run.
     */
    public static synchronized EVAppController getInstance() {
        return instance;
    }

    /**
     * Created once, under this object's monitor. An empty Facebook user id is turned into null, so
     * the tracker receives either a real id or null, never "".
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = org.piwik.sdk.Piwik.getInstance(this).newTracker(new org.piwik.sdk.TrackerConfig("https://analytics.example/piwik.php", 16, "tracker"));
            String userId = getSessionManager().getFacebookUserId();

            if (userId != null && userId.isEmpty()) {
                userId = null;
            }

            tracker.setUserId(userId);
        }
        return tracker;
    }

    public void storeLanguageTag() {
        OneSignal.sendTag("lang", getUserSession().getLanguage());
    }

    public void storeLocationTag() {
        int locationTag = getAppSettings().getSelectedLocationId();
        // A negative id means no location is selected, and then no tag is sent.
        if (locationTag < 0) return;
        OneSignal.sendTag("location_tag_id", String.valueOf(locationTag));
    }

    @Override
    public void onCreate() {
        // Assigned first, so code later in startup that calls getInstance() sees this object.
        instance = this;

        appSettings = new AppSettings();

        // Keeps a session that was already assigned and creates one only when none exists.
        if (userSession == null) {
            userSession = new AppPreferences();
        }

        if (DeviceChecks.isListed()) {
            io.branch.referral.c_2.m();
        }

        io.branch.referral.c_2.c(this);

        if (getAppSettings().shouldUseFabric()) {
            io.fabric.sdk.android.Fabric.with(this, new Crashlytics());
        }

        // Must exist before getLocationProvider, startLocationUpdates or stopLocationUpdates run,
        // because they use it without a null check.
        locationProvider = new LocationProvider(getApplicationContext());

        FacebookSdk.sdkInitialize(getApplicationContext());

        Fresco.initialize(getApplicationContext());
        // Must be created before the ImageLoader below, which takes getImageCache(). Reversing the
        // order would pass null.
        imageCache = new BitmapMemoryCache();

        // Create requestQueue
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.start();

        // Init imageLoader
        imageLoader = new ImageLoader(requestQueue, getImageCache());

        FirebaseApp.initializeApp(this);

        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .a(true)
                .setNotificationOpenedHandler(new PushNotificationHandler()).init();

        // Runs after the OneSignal setup chain above.
        storeLanguageTag();
        storeLocationTag();

        // Register the device again whenever the push subscription changes
        OneSignal.addSubscriptionObserver(new OSSubscriptionObserver() {
            @Override
            public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {
                // Registers again with up to 3 retries each time the subscription changes.
                DeviceRegistrar.registerWithRetries(3);
            }
        });

        super.onCreate();
    }

    /**
     * Opens the splash screen with the push payload as "push_action".
     */
    public class PushNotificationHandler implements OneSignal.NotificationOpenedHandler {
        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            // The payload's JSON is wrapped in a Target and passed to the splash screen under
            // "push_action".
            JSONObject data = result.notification.payload.additionalData;

            Intent intent = new Intent(getApplicationContext(), EVSplashscreenActivity.class);

            Bundle bundle = new Bundle();
            bundle.putSerializable("push_action", new Target(data));
            intent.putExtras(bundle);
            // NEW_TASK is required because this starts an activity from the Application context
            // rather than from an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    public AppPreferences getUserSession() {
        return userSession;
    }

    /**
     * The push service's view of the signed-in user: the user's id goes to it as a tag.
     */
    public class PushManager {
        public void setUserId(String userId) {
            OneSignal.sendTag("user_id", userId == null ? "" : userId);
        }
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    /**
     * Called when a sign-in or sign-out has ended, whatever its outcome: a signed-in user's language
     * setting goes to the API.
     */
    public void onSessionChanged() {
        DeviceRegistrar.sendUserLanguage();
    }

    /**
     * Session manager is using a singleton pattern
     *
     * @return SessionManager instance
     */
    public SessionManager getSessionManager() {
        // Double-checked creation. The field is volatile, so other threads see the fully built
        // instance. It shares the EVAppController.class lock with the HTTP-call methods.
        if (sessionManager == null) {

            synchronized (EVAppController.class) {

                if (sessionManager == null) {
                    sessionManager = new SessionManager();
                }
            }
        }
        return sessionManager;
    }

    public AppSettings getAppSettings() {
        return appSettings;
    }

    public void attachContext(Context context) {

    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Done in attachBaseContext so the secondary dex files are loaded before onCreate touches
        // any class in them.
        MultiDex.install(this);
    }

    /**
     * Place the ApiRequest in the execution queue while enforcing a lock
     *
     * @param call ApiRequest to add to the queue
     */
    public void addHttpCall(ApiRequest call) {
        // The call stays in the list after it is sent. Only removeHttpCall or clearHttpCalls take
        // it out, and any later resumeAllHttpCalls sends every listed call.
        synchronized (EVAppController.class) {
            this.httpCalls.add(call);
            Logger.d(LOG_TAG, "addHttpCall");

            // Executing the call if the queue is not in on hold
            if (!this.httpCallsHeld) {
                call.send();
                Logger.d(LOG_TAG, "addHttpCall (executed)");
            }
        }
    }

    /**
     * Cancel the ApiRequest and remove it from the queue while enforcing a lock.
     *
     * @param call ApiRequest to cancel/remove.
     */
    public void removeHttpCall(ApiRequest call) {
        synchronized (EVAppController.class) {
            // Only a call that is not cancelled yet gets cancelled; every call is removed.
            if (!call.isCanceled()) {
                call.cancel();
                Logger.d(LOG_TAG, "removeHttpCall");
            }

            // Removing the call from execution queue.
            this.httpCalls.remove(call);
        }
    }

    /**
     * Holds the queue and cancels every queued ApiRequest while enforcing a lock.
     */
    public void holdAllHttpCalls() {
        // Cancels the calls but keeps them listed, so the next resumeAllHttpCalls sends them
        // again.
        synchronized (EVAppController.class) {
            this.httpCallsHeld = true;
            Logger.d(LOG_TAG, "holdAllHttpCalls");

            // Cancel each ApiRequest if the queue has been held.
            for (ApiRequest call : this.httpCalls) {
                call.cancel();
            }
        }
    }

    /**
     * Clears the queue of ApiRequests while enforcing a lock.
     */
    public void clearHttpCalls() {
        // The order matters: hold cancels everything, clear empties the list, and resume then only
        // lifts the hold, since there is nothing left to send. The lock is reentrant, so the
        // nested synchronized calls do not deadlock.
        synchronized (EVAppController.class) {
            // Hold all calls so no request get executed.
            this.holdAllHttpCalls();

            // Clears the execution queue.
            this.httpCalls.clear();

            // Lift the hold.
            this.resumeAllHttpCalls();
        }
    }

    /**
     * Resumes the execution of ApiRequests while enforcing a lock.
     */
    public void resumeAllHttpCalls() {
        synchronized (EVAppController.class) {
            // Check a hold has been set.
            if (this.httpCallsHeld) {
                this.httpCallsHeld = false;
                Logger.d(LOG_TAG, "resumeAllHttpCalls");

                // Execute each ApiRequest in the queue.
                for (ApiRequest call : this.httpCalls) {
                    call.send();
                }
            }
        }
    }

    /**
     * Method must be used for accessing the Storage singleton in order to prevent it from being initialized more than once.
     *
     * @return Storage instance
     */
    public Storage getStorage() {
        if (storage == null) {
            synchronized (EVAppController.class) {
                if (storage == null) {
                    storage = new Storage(getApplicationContext());
                }
            }
        }
        return storage;
    }

    /**
     * Check if network is available before performing requests.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Null when there is no active network, which counts as unavailable.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public BitmapMemoryCache getImageCache() {
        return imageCache;
    }

    public void cancelRequests(Object tag) {
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

    public void showLoadingDialog(Activity activity) {
        if (activity == null) {
            return;
        }

        // Only one dialog exists at a time. A call made while one is held is ignored, even from
        // another activity, until hideLoadingDialog resets the field to null.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getResources().getString(R.string.loading_message));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    public void hideLoadingDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            progressDialog = null;
        }
    }

    public LocationProvider getLocationProvider() {
        Location userLocation = locationProvider.getLocation();
        // Records the location in Crashlytics only when Fabric is enabled, the same condition
        // under which onCreate starts Crashlytics.
        if (userLocation != null && getAppSettings().shouldUseFabric()) {
            Crashlytics.setDouble("user_lat", userLocation.getLatitude());
            Crashlytics.setDouble("user_long", userLocation.getLongitude());
        }

        return locationProvider;
    }

    public void onActivityPaused() {
        Logger.info(LOG_TAG, "activity Paused");

        // Counts resumed activities. When it reaches 0 the session ends and location updates stop,
        // and the next onActivityResumed starts a new session.
        activeActivityCount -= 1;

        if (activeActivityCount <= 0) {
            stopLocationUpdates();
            resumed = false;
        }
    }

    /**
     * Paired with onActivityPaused; the session bookkeeping is done there, so a stop is only logged.
     */
    public void onActivityStopped() {
        Logger.info(LOG_TAG, "activity Stopped");
    }

    public void onWindowFocused(Activity activity) {
        Logger.info(LOG_TAG, "window focused: " + activity.getClass().getSimpleName());
    }

    /**
     * Called by the splash once the settings are loaded, before the app routes to its first screen.
     */
    public void onAppLaunched() {
        Logger.info(LOG_TAG, "app launched");
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    /**
     * Loaded at each launch, once the settings are in. The app keeps no configuration beyond its
     * settings, so loading only logs the version that runs.
     */
    public class ConfigManager {
        public void load() {
            Logger.info(LOG_TAG, "config loaded, app version " + ScreenInfo.getAppVersionCode(getApplicationContext()));
        }
    }

    public void onActivityResumed(Activity activity) {
        Logger.info(LOG_TAG, "activity Resumed");
        activeActivityCount += 1;

        if (!resumed) {
            resumed = true;
            onSessionStart(activity);
        }
    }

    protected void stopLocationUpdates() {
        locationProvider.stopUpdates();
    }

    protected void onSessionStart(Activity activity) {
        startLocationUpdates();
        resumeWhenReady(activity);
    }

    public void startLocationUpdates() {
        locationProvider.startUpdates();
    }

    private void resumeWhenReady(Activity activity) {

        // When logged in with a non-empty device id on a supported setup, calls stay held until
        // the session refresh runs its callback. Otherwise they are released at once.
        // getDeviceId() must not return null.
        if (getSessionManager().isLoggedIn() && !getUserSession().getDeviceId().isEmpty() && EVAppController.getInstance().getAppSettings().isSupported()) {

            this.holdAllHttpCalls();
            getSessionManager().refreshSession(new Runnable() {
                @Override
                public void run() {
                    resumeAllHttpCalls();
                }
            }, activity);
        } else {
            this.resumeAllHttpCalls();
        }
    }
}
