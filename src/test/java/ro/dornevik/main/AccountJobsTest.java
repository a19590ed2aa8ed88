/*
 * Runs end-to-end scenarios of the app under Robolectric. Each test starts the app through
 * AppStart, drives it with taps and typing on views found by visible text or id, then checks both
 * the screen and the records in the API server's JSON store. All tests but the one that runs
 * without a network stop the start in a finally block, so the server shuts down once pending calls
 * end even when an assertion fails. Toast checks read the toast count before the action and wait
 * for a toast shown after it.
 */
package ro.dornevik.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ro.dornevik.main.AppStart.await;
import static ro.dornevik.main.AppStart.click;
import static ro.dornevik.main.AppStart.findText;
import static ro.dornevik.main.AppStart.findView;
import static ro.dornevik.main.AppStart.type;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.dornevik.android.explorero.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import ro.dornevik.main.controllers.incident.IncidentNewFragment;
import ro.dornevik.main.controllers.intro.IntroFragment;
import ro.dornevik.main.helpers.api.HttpClient;

/**
 * Account and messages from the app's start (jobs 2, 3, 4, 28, 29, 32, 33): the user's taps and typing on
 * the screens that the app opens, against the API stand-in; a tall screen shows the whole left menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AccountJobsTest {

    @Test
    public void registerLogOutSignInAgainAndAskForANewPassword() throws Exception {
        AppStart start = AppStart.toSignInOffer();
        try {
            click("Create an account");
            type(R.id.field_first_name, "Dan");
            type(R.id.field_last_name, "Pavel");
            type(R.id.field_email, "dan.pavel@example.com");
            type(R.id.field_password, "parola1");
            type(R.id.field_repeat_password, "parola1");
            click("Create the account");
            start.awaitMain();
            // The account exists only if the server stored it, so the record is looked up by the
            // typed e-mail and its last name is checked.
            JSONObject dan = start.store().findBy("users", "email", "dan.pavel@example.com");
            assertEquals("Pavel", dan.get("last_name"));

            start.openMenuItem("Log out");
            click("Logout");
            start.openMenuItem("Sign in");
            // After logging out, the server holds no session for the new user's id.
            assertNull(start.store().findBy("sessions", "user_id", dan.optString("id")));
            click("Sign in with e-mail");
            type(R.id.user_pass_login_field_email, "dan.pavel@example.com");
            type(R.id.user_pass_login_field_password, "parola1");
            click("Sign in");
            // Signing in again is proved by the user's full name appearing on screen.
            findText("Dan Pavel");

            start.openMenuItem("Log out");
            click("Logout");
            start.openMenuItem("Sign in");
            click("Sign in with e-mail");
            click("Forgot your password?");
            type(R.id.field_email, "dan.pavel@example.com");
            // The count is read before the tap so that toast() waits for a toast shown after it,
            // not an older one.
            int toasts = ShadowToast.shownToastCount();
            click("Send");
            assertEquals("We sent you an e-mail with the steps to reset your password", toast(toasts));
            // The reset request is the first record in the server's password_resets list.
            assertEquals("dan.pavel@example.com", start.store().list("password_resets").get(0).get("email"));
        } finally {
            start.stop();
        }
    }

    @Test
    public void facebookAndGoogleEndAtTheirStandInsAndTheAppStaysUsable() throws Exception {
        AppStart start = AppStart.toSignInOffer();
        try {
            click("Sign in with e-mail");
            // Backs out of the e-mail login screen to the offer that holds the other sign-in
            // choices.
            findView(R.id.popup_login_button_back).performClick();
            click("Continue with Facebook");
            click("Continue with Google");
            // Neither of the two social buttons creates a session, and the user can still continue
            // without an account and reach Settings.
            assertFalse(EVAppController.getInstance().getSessionManager().isLoggedIn());
            click("Continue without an account");
            start.awaitMain();
            start.openMenuItem("Settings");
            findText("Language");
        } finally {
            start.stop();
        }
    }

    @Test
    public void phoneValidatedWithTheCodeThatTheServerIssued() throws Exception {
        AppStart start = AppStart.launchSignedIn("mihai@example.com", "mihai-secret");
        try {
            start.openTile("Report an incident");
            View send = findView(R.id.ask_phone_button);
            // Eight digits leave the send button disabled even after the checkbox is ticked; nine
            // digits enable it.
            type(R.id.ask_phone_edit_text, "72233344");
            findView(R.id.ask_phone_checkbox_image).performClick();
            assertFalse(send.isEnabled());
            type(R.id.ask_phone_edit_text, "722333444");
            assertTrue(send.isEnabled());
            send.performClick();

            // The server records the sent code under the number with the +40 prefix added, and the
            // test waits for that record.
            JSONObject sms = await(() -> start.store().findBy("sms", "phone", "+40722333444"));
            findText("Enter the code we sent to +40722333444");
            // A wrong code is built from the real one: plus one, wrapped below 10000 and padded to
            // four digits, so 0427 becomes 0428 and 9999 becomes 0000, and it never matches.
            type(R.id.ask_code_edit_text, String.format("%04d", (sms.getInt("code") + 1) % 10000));
            findView(R.id.ask_code_button_ok).performClick();
            findText("The code is not valid");
            type(R.id.ask_code_edit_text, sms.getString("code"));
            findView(R.id.ask_code_button_ok).performClick();
            // The right code opens the incident form and marks the phone confirmed on the server.
            await(() -> start.main.getContentFragment() instanceof IncidentNewFragment);
            assertTrue(start.store().findBy("users", "email", "mihai@example.com").getBoolean("is_phone_confirmed"));
        } finally {
            start.stop();
        }
    }

    @Test
    public void notificationsListedNewestFirstMarkedReadAndDeleted() throws Exception {
        AppStart start = AppStart.launchSignedIn("ana@example.com", "ana-secret");
        try {
            click("NOTIFICATIONS");
            // Waiting for the newest message makes sure the list is filled before its rows are
            // read.
            TextView newest = findText("This weekend: concerts and fairs in the old town");
            // Only the first four rows are compared, newest first.
            assertEquals(Arrays.asList("This weekend: concerts and fairs in the old town", "Mihai Ionescu started following you",
                    "An event on your board starts tomorrow", "Five new restaurants opened this month"), messages(newest).subList(0, 4));
            click("Mihai Ionescu started following you");
            // Tapping a row marks it read on the server; the test waits for the flag.
            await(() -> start.store().findBy("notifications", "message", "Mihai Ionescu started following you").getBoolean("has_been_read"));

            start.openMenuItem("Notifications");
            // The row is swiped away on the notifications screen opened from the menu.
            swipe(findText("Five new restaurants opened this month"));
            // A notification for every device is deleted for this device alone.
            await(() -> start.store().findBy("notifications", "message", "Five new restaurants opened this month").has("devices"));
            // The swiped message is gone from the list that still shows the other messages.
            assertFalse(messages(findText("Your incident report was solved")).contains("Five new restaurants opened this month"));
        } finally {
            start.stop();
        }
    }

    @Test
    public void notificationsWithoutNetworkLeaveTheLoadingScreen() throws Exception {
        // The server is stopped before notifications open, so the request fails and the popup must
        // show the empty text instead of staying on the loading screen; nothing is left to stop
        // afterwards.
        AppStart start = AppStart.launch();
        start.stop();
        click("NOTIFICATIONS");
        findText(start.main.getString(R.string.popup_no_item_found));
    }

    @Test
    public void profileShowsItsSectionsAndTabsAndTakesANewAvatar() throws Exception {
        AppStart start = AppStart.launchSignedIn("ana@example.com", "ana-secret");
        try {
            start.openMenuItem("My profile");
            // The profile shows items from the user's sections before any tab is opened.
            findText("Weekend in Bucharest");
            findText("Origo Coffee");
            click("Events followed");
            findText("Summer Film Nights");
            // Back returns from each tab to the profile.
            start.main.onBackPressed();
            click("Boards");
            findText("Museums to see");
            start.main.onBackPressed();

            // Storage permission is granted first so that the avatar tap goes on to the picker.
            shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            findView(R.id.avatar_wrapper).performClick();
            click("Choose from the gallery");
            Uri picked = Uri.parse("content://media/external/images/media/7");
            // The picked image's content address is given three bytes of data, so the upload has
            // something to read.
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[] {1, 2, 3}));
            // The gallery choice must start a pick activity for a result; that result is then
            // delivered with the picked address.
            Intent pick = shadowOf(start.main).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(start.main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
            // Waits until the user record gains an avatar field, then checks that its url path
            // holds the user's id.
            JSONObject ana = await(() -> start.store().findBy("users", "email", "ana@example.com").has("avatar")
                    ? start.store().findBy("users", "email", "ana@example.com") : null);
            assertTrue(ana.getString("avatar_url").contains("/users/" + ana.get("id") + "/avatar.jpg"));
            // The profile reloads after the upload: its calls end here, not in the next test.
            await(() -> HttpClient.getClient().dispatcher().runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
        } finally {
            start.stop();
        }
    }

    @Test
    public void settingsChangeTheLanguageOpenTheIntroAndTermsAndLogOut() throws Exception {
        AppStart start = AppStart.launchSignedIn("ana@example.com", "ana-secret");
        try {
            start.openMenuItem("Settings");
            click("Language");
            click("Română");
            // Choosing the language writes "ro" both to the user on the server and to the local
            // session.
            await(() -> "ro".equals(start.store().findBy("users", "email", "ana@example.com").optString("lang")));
            assertEquals("ro", EVAppController.getInstance().getUserSession().getLanguage());

            // The change of language recreates the main activity, so later steps use the new
            // instance.
            start.awaitRecreatedMain();
            start.openMenuItem("Settings");
            findText("Română");
            click("Send feedback");
            // The feedback tap starts a chooser, and the intent wrapped inside it carries the mail
            // address.
            Intent mail = shadowOf(start.main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("feedback@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            click("See the introduction");
            // The intro opens as the main screen's content, and back returns to settings.
            await(() -> start.main.getContentFragment() instanceof IntroFragment);
            start.main.onBackPressed();
            click("Terms of service");
            findText("Terms of service");
            // The terms page url carries the language chosen above.
            assertTrue(loadedUrl(start).matches(".*/pages/terms-of-use/fragment\\?.*lang=ro.*"));
            start.main.onBackPressed();

            // Tapping the user's name offers the logout.
            click("Ana Popescu");
            click("Logout");
            await(() -> !EVAppController.getInstance().getSessionManager().isLoggedIn());
            // Logout ends the session both on the device and on the server.
            assertNull(start.store().findBy("sessions", "user_id", start.store().findBy("users", "email", "ana@example.com").optString("id")));
        } finally {
            start.stop();
        }
    }

    @Test
    public void theSessionIsRefreshedOnReturnAndOneThatTheServerDroppedSignsTheUserOut() throws Exception {
        AppStart start = AppStart.launchSignedIn("ana@example.com", "ana-secret");
        try {
            // After the main screen stops and resumes, the user is still signed in and the profile
            // loads.
            start.leaveAndReturn();
            start.openMenuItem("My profile");
            findText("Weekend in Bucharest");
            assertTrue(EVAppController.getInstance().getSessionManager().isLoggedIn());
            start.main.onBackPressed();

            // The server's session is deleted without the app's knowledge, so the app's next
            // profile request is refused.
            start.store().remove("sessions", start.store().findBy("sessions", "user_id", start.store().findBy("users", "email", "ana@example.com").optString("id")));
            int toasts = ShadowToast.shownToastCount();
            start.openMenuItem("My profile");
            // The refusal shows an expiry toast, sends the app back to the splash activity and
            // ends the local session.
            assertEquals("Your session has expired. Please sign in again.", toast(toasts));
            AppStart.awaitStarted(EVSplashscreenActivity.class);
            assertFalse(EVAppController.getInstance().getSessionManager().isLoggedIn());
        } finally {
            start.stop();
        }
    }

    @Test
    public void webPagesAndAnExternalLinkOpenFromTheMenuWithTheirPlaceholdersFilled() throws Exception {
        AppStart start = AppStart.launchSignedIn("ana@example.com", "ana-secret");
        try {
            // Every page is served from the server's base url under /pages/.
            String pages = start.server.baseUrl() + "/pages/";
            start.openMenuItem("About");
            findText("About");
            // The About page gets the language as a query parameter.
            assertEquals(pages + "about?lang=en", loadedUrl(start));
            start.openMenuItem("City guide");
            // The guide url takes the session's user id, read each time the condition is checked.
            await(() -> loadedUrl(start).equals(pages + "guide?user=" + EVAppController.getInstance().getSessionManager().getFacebookUserId()));
            start.openMenuItem("Newsletter");
            // The newsletter url takes the device id.
            String newsletter = pages + "newsletter?device=" + EVAppController.getInstance().getUserSession().getDeviceId();
            // The popup's web view stays hidden behind its loading screen until a page finishes.
            await(() -> {
                // The popup has a window of its own, the last one registered, so its web view is
                // searched there and not in the main activity.
                String[] windows = WindowManagerGlobal.getInstance().getViewRootNames();
                WebView popup = AppStart.find(WindowManagerGlobal.getInstance().getRootView(windows[windows.length - 1]), WebView.class);
                return popup != null && newsletter.equals(shadowOf(popup).getLastLoadedUrl());
            });
        } finally {
            start.stop();
        }
    }

    @Test
    public void refusalsOfTheServerAndALostConnectionAreShown() throws Exception {
        AppStart start = AppStart.toSignInOffer();
        try {
            click("Sign in with e-mail");
            // A wrong password, an unknown e-mail and an e-mail already registered each show the
            // server's refusal as a toast.
            type(R.id.user_pass_login_field_email, "ana@example.com");
            type(R.id.user_pass_login_field_password, "wrong-secret");
            int toasts = ShadowToast.shownToastCount();
            click("Sign in");
            assertEquals("Wrong e-mail or password", toast(toasts));

            click("Forgot your password?");
            type(R.id.field_email, "nobody@example.com");
            toasts = ShadowToast.shownToastCount();
            click("Send");
            assertEquals("No account has this e-mail address", toast(toasts));

            findView(R.id.popup_login_button_back).performClick();
            click("Create an account");
            type(R.id.field_first_name, "Ana");
            type(R.id.field_last_name, "Popescu");
            type(R.id.field_email, "ana@example.com");
            type(R.id.field_password, "parola1");
            type(R.id.field_repeat_password, "parola1");
            toasts = ShadowToast.shownToastCount();
            click("Create the account");
            assertEquals("This e-mail address is already registered", toast(toasts));

            // With the server stopped, the same request fails, the no-connection toast shows and
            // no session is created.
            start.server.stop();
            toasts = ShadowToast.shownToastCount();
            click("Create the account");
            assertEquals("No internet connection. Check it and try again.", toast(toasts));
            assertFalse(EVAppController.getInstance().getSessionManager().isLoggedIn());
        } finally {
            start.stop();
        }
    }

    /** The text of the first toast shown after the given count of toasts. */
    private static String toast(int shownBefore) throws Exception {
        // Polls until the count passes the given one, then returns the latest toast's text; if
        // several toasts appeared, only the newest is returned.
        return await(() -> ShadowToast.shownToastCount() > shownBefore ? ShadowToast.getTextOfLatestToast() : null);
    }

    /** The messages of the notification list that holds the given message, top to bottom. */
    private static List<String> messages(TextView message) {
        // Reads only the rows the RecyclerView has laid out as children, not every item in its
        // adapter.
        View row = rowOf(message);
        RecyclerView list = (RecyclerView) row.getParent();
        List<String> messages = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            messages.add(((TextView) list.getChildAt(i).findViewById(R.id.item_message)).getText().toString());
        }
        return messages;
    }

    private static View rowOf(View view) {
        // Climbs parents until the one whose parent is the RecyclerView, which is the row; the
        // view must sit inside a RecyclerView row.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Drags the row of the given view across its list, as a finger swipes it away. */
    private static void swipe(View view) {
        View row = rowOf(view);
        View list = (View) row.getParent();
        // Touches run along the row's vertical middle; a row at top 300 and 100 high is swiped at
        // y 350.
        float y = row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // Down at x 10, then twenty moves 10 ms apart, each adding a twentieth of the width, then
        // up at the full width 220 ms after the down; with width 1000 the moves go 60, 110, up to
        // 1010.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int step = 1; step <= 20; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, 10 + step * list.getWidth() / 20f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 220, MotionEvent.ACTION_UP, list.getWidth(), y, 0));
        // Advances the looper clock by a second so that the swipe's animation and what follows it
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The address that the shown screen's web view loaded last. */
    private static String loadedUrl(AppStart start) {
        // Searches only the main activity's decor view, so web views in other windows, such as
        // popups, are not found.
        return shadowOf(AppStart.find(start.main.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
    }
}
