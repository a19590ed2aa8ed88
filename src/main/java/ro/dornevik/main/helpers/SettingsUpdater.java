/*
 * Fetches the app settings from the API when constructed and stores the menu, homepage and
 * notification count in the user session, then reports through SettingsListener. A stored
 * timestamp goes with the request; it is reset to -1 when no saved settings exist or they were
 * stored by another app version. Errors and network failures retry after three seconds on a
 * short-lived scheduler thread. After at most three requests per updater, the listener's failure
 * method is called.
 */
package ro.dornevik.main.helpers;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.helpers.api.ApiQuery;
import ro.dornevik.main.helpers.api.ApiRequest;
import ro.dornevik.main.helpers.date.SmartDate;
import ro.dornevik.main.helpers.parsers.LeftMenuParser;
import ro.dornevik.main.models.AppPreferences;
import ro.dornevik.main.models.ScreenInfo;
import ro.dornevik.main.models.home.EVHomeAllItems;
import ro.dornevik.main.models.home.HomeSection;

public class SettingsUpdater {

    /**
     * One query object is reused across retries; its timestamp and app-version flag are set again
     * before each request.
     */
    private ApiQuery settingsCache = ApiQuery.appSettings();
    private SettingsListener listener;

    /**
     * Counts the requests this instance has made and is never reset, so the limit of three covers
     * the whole life of the updater.
     */
    private int attempts = 0;

    private String tag = SettingsUpdater.class.getSimpleName();

    public SettingsUpdater(SettingsListener listener) {
        this.listener = listener;

        // Constructing the updater starts the first request; there is no separate start call.
        checkForNewSettings();
    }

    private void checkForNewSettings() {

        Logger.debug(tag, "checkForNewSettings");

        // Incremented before the request, so the error handlers see 1, 2 and 3 for the first,
        // second and third tries.
        attempts++;

        final AppPreferences preferences = EVAppController.getInstance().getUserSession();

        // Resets to -1 when no version code was stored, when it differs from the running app's
        // version code, or when the menu and both homepage formats are all missing.
        if (preferences.getAppSettingsVersionCode() == -1 ||
                ScreenInfo.getAppVersionCode(EVAppController.getInstance().getApplicationContext()) != preferences.getAppSettingsVersionCode()
                || (preferences.getLeftMenu() == null && preferences.getHomepage() == null && preferences.getHomepageV2() == null)) {
            EVAppController.getInstance().getUserSession().setAppSettingsTimestamp(-1L);
        }

        // Read after the possible reset, so -1 is what gets sent in those cases.
        settingsCache.setTimestamp( preferences.getAppSettingsTimestamp() );
        settingsCache.setAppVersion(true);
        final String url = settingsCache.signedUrl();

        ApiRequest request = ApiRequest.Builder
                .get(url)
                .authenticate()
                .setCallback(new ApiRequest.ApiCallback() {

                    @Override
                    public void onResponse(JSONObject json, boolean isCache) {

                        Logger.debug(tag, "onResponse");

                        // set timestamp
                        long timestamp = SmartDate.nowInSeconds();

                        boolean menuAvailable = false;
                        boolean homepageAvailable = false;
                        boolean userNotificationsAvailable = false;

                        // The flag means the notifications object was present; the total is stored
                        // only when it has "total_notification_size".
                        if (json != null && json.optJSONObject("unread_notifications") != null) {

                            final JSONObject unreadNotifications = json.optJSONObject("unread_notifications");
                            if (unreadNotifications.has("total_notification_size")) {

                                final int totalCount = unreadNotifications.optInt("total_notification_size");
                                EVAppController.getInstance().getUserSession().setTotalNotificationSize(totalCount);
                            }
                            userNotificationsAvailable =  true;
                        }

                        if (json != null) {

                            final AppPreferences preferences = EVAppController.getInstance().getUserSession();

                            // Each section is replaced only when its key is present; missing keys
                            // keep the stored value.
                            if (json.has("app_menu")) {
                                JSONObject menuJson = json.optJSONObject("app_menu");

                                LeftMenuParser leftMenuParser = new LeftMenuParser(menuJson);
                                preferences.setLeftMenu(leftMenuParser.getMenu());
                                menuAvailable = true;
                            }

                            if (json.has("app_homepage")) {
                                JSONObject homepageJson = json.optJSONObject("app_homepage");

                                preferences.setHomepage(new EVHomeAllItems(homepageJson));
                                homepageAvailable = true;
                            }

                            // Either homepage format sets homepageAvailable, so the listener
                            // cannot tell which one arrived.
                            if (json.has("app_homepage_v2")) {
                                JSONObject homepageJson = json.optJSONObject("app_homepage_v2");
                                preferences.setHomepageV2(HomeSection.parseSections(homepageJson));
                                homepageAvailable = true;
                            }
                        }

                        // Set last checked timestamp
                        EVAppController.getInstance().getUserSession().setAppSettingsTimestamp( timestamp );
                        // Storing the current version code keeps later checks from resetting the
                        // timestamp unless the app version changes.
                        EVAppController.getInstance().getUserSession().setAppSettingsVersionCode(ScreenInfo.getAppVersionCode(EVAppController.getInstance().getApplicationContext()));

                        Logger.debug(tag, "onResponse: call observer");

                        // Called after the session is updated, so the listener can read the new
                        // values.
                        listener.onSettingsLoaded(menuAvailable, homepageAvailable, userNotificationsAvailable);
                    }

                    @Override
                    public void onError(String errorMessage) {

                        Logger.debug(tag, "onResponse: on404Response");

                        // The first and second failures (attempts 1 and 2) schedule a retry, and
                        // the third reports to the listener; the retry runs checkForNewSettings on
                        // the executor's thread, not the caller's.
                        if ( attempts < 3) {
                            ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
                            executor.schedule(new Runnable() {
                                @Override
                                public void run() {
                                    checkForNewSettings();
                                }
                            }, 3000, TimeUnit.MILLISECONDS);
                            // Under the default policy, shutdown still lets the already scheduled
                            // retry run, after which the thread ends.
                            executor.shutdown();
                        } else {
                            listener.onNotFound(errorMessage);
                        }
                    }

                    @Override
                    public void onNetworkFailure() {

                        Logger.debug(tag, "onResponse: onNoInternetConnection");

                        // Same rule as onError with the same counter, so a mix of errors and
                        // network failures also stops after three requests.
                        if ( attempts < 3) {
                            ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
                            executor.schedule(new Runnable() {
                                @Override
                                public void run() {
                                    checkForNewSettings();
                                }
                            }, 3000, TimeUnit.MILLISECONDS);
                            executor.shutdown();
                        } else {
                            listener.onNoInternetConnection();
                        }
                    }
                })
                .build();

        request.start();
    }

    public interface SettingsListener {

        void onSettingsLoaded(boolean hasNewMenu, boolean hasNewHomepage, boolean hasNewNotifications);
        void onNotFound(String errorMessage);
        void onNoInternetConnection();
    }
}
