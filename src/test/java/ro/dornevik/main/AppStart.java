package ro.dornevik.main;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import apistub.ApiServer;
import apistub.JsonStore;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import net.dornevik.android.explorero.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ro.dornevik.main.controllers.ExploreFragment;
import ro.dornevik.main.controllers.incident.IncidentNewFragment;
import ro.dornevik.main.helpers.MapUtils;
import ro.dornevik.main.helpers.api.HttpClient;
import ro.dornevik.main.helpers.YoutubeUtils;
import ro.dornevik.main.helpers.api.UrlBuilder;

/**
 * The app's start for the tests and the launcher, playing the host's part: starts the API stand-in,
 * points the app's settings at it, starts the launcher activity EVSplashscreenActivity and lets the
 * splash run as a first-time user goes through it (location permission, intro, terms, the login
 * offer; the city is the one region) into EVMainActivity's home screen. Then small helpers wait for,
 * find, click and open what the screen shows.
 */
public class AppStart {
    public final ApiServer server;
    public EVSplashscreenActivity splash;
    public EVMainActivity main;
    private ActivityController<EVSplashscreenActivity> splashController;
    private ActivityController<EVMainActivity> mainController;

    /** Starts the API stand-in and points the app's settings at it. */
    public AppStart() throws Exception {
        server = ApiServer.start();
        EVAppController app = EVAppController.getInstance();
        app.getStorage().putString(UrlBuilder.API_ADDRESS_KEY, server.baseUrl());
        app.getStorage().putString(MapUtils.STATIC_MAP_ADDRESS_KEY, server.baseUrl() + "/staticmap?sensor=false");
        app.getStorage().putString(IncidentNewFragment.GEOCODE_ADDRESS_KEY, server.baseUrl() + "/geocode/json");
        app.getStorage().putString(YoutubeUtils.THUMBNAIL_ADDRESS_KEY, server.baseUrl() + "/vi/");
    }

    /** Starts the app as a user does the first time, and runs it into the home screen. */
    public static AppStart launch() throws Exception {
        AppStart start = toSignInOffer();
        click("Continue without an account");
        start.awaitMain();
        return start;
    }

    /** Starts the app and signs in with e-mail and password on the splash's sign-in offer, then runs into the home screen. */
    public static AppStart launchSignedIn(String email, String password) throws Exception {
        AppStart start = toSignInOffer();
        signIn(email, password);
        start.awaitMain();
        return start;
    }

    /** Starts the app as a user does the first time, up to the splash's sign-in offer. */
    public static AppStart toSignInOffer() throws Exception {
        AppStart start = new AppStart();
        start.startSplash(null);
        start.grantLocation();
        click("Get started");
        acceptTerms();
        findText("Continue without an account");
        return start;
    }

    /** Signs in by e-mail and password on the login popup that the app shows, and waits for the session. */
    public static void signIn(String email, String password) throws Exception {
        click("Sign in with e-mail");
        type(R.id.user_pass_login_field_email, email);
        type(R.id.user_pass_login_field_password, password);
        click("Sign in");
        await(() -> EVAppController.getInstance().getSessionManager().isLoggedIn());
    }

    public JsonStore store() {
        return server.store();
    }

    /**
     * Stops the server once the app's calls under way have ended and their answers have run on the main
     * thread, so that none lands in the next test.
     */
    public void stop() {
        try {
            await(() -> HttpClient.getClient().dispatcher().runningCallsCount() == 0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        idle();
        server.stop();
    }

    /** Starts the launcher activity, as the host does when the app's icon is tapped (or with the app's own intent). */
    public EVSplashscreenActivity startSplash(Intent intent) {
        splashController = Robolectric.buildActivity(EVSplashscreenActivity.class, intent).setup();
        splash = splashController.get();
        idle();
        return splash;
    }

    /** Answers the splash's location permission request with a grant, as the host's dialog does. */
    public void grantLocation() {
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(asked);
        splash.onRequestPermissionsResult(12342, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
    }

    /** The terms page loads (the host's web view reports it) and its accept button is tapped. */
    public static void acceptTerms() throws Exception {
        AlertDialog terms = await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing() ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
        WebView web = find(terms.getWindow().getDecorView(), WebView.class);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        idle();
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Waits for the app to start an activity of the given class, and answers the intent that it started. */
    public static Intent awaitStarted(Class<?> activity) throws Exception {
        return await(() -> {
            Intent next = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName()) ? next : null;
        });
    }

    /** Waits for the splash to start EVMainActivity, starts it with the splash's intent and waits for the home screen. */
    public EVMainActivity awaitMain() throws Exception {
        mainController = Robolectric.buildActivity(EVMainActivity.class, awaitStarted(EVMainActivity.class)).setup();
        main = mainController.get();
        await(() -> main.getContentFragment() instanceof ExploreFragment);
        // Lets the delayed posts of the hand-over run (the menu closing after the home opens).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }

    /** Waits for EVMainActivity to recreate itself (as after a change of language) and takes the new one. */
    public EVMainActivity awaitRecreatedMain() throws Exception {
        EVMainActivity old = main;
        main = await(() -> mainController.get() != old ? mainController.get() : null);
        return main;
    }

    /** The user leaves the app and comes back to it: the finished splash goes, the main screen stops and resumes. */
    public void leaveAndReturn() {
        splashController.pause().stop().destroy();
        mainController.pause().stop().restart().start().resume();
        idle();
    }

    /** Opens the left menu and waits for it to show. */
    public View openMenu() throws Exception {
        // A screen opened a moment before closes the menu 50 ms after (EVMainActivity.showFragment).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        main.toggleSlidingMenu();
        return await(() -> main.getMenuFragment().getView().isShown() ? main.getMenuFragment().getView() : null);
    }

    /** Opens the left menu, again whenever it closes (a screen opened before may close it late), until it shows the item of the given name, and taps the item. */
    public void openMenuItem(String name) throws Exception {
        SlidingMenu menu = find(main.getWindow().getDecorView(), SlidingMenu.class);
        await(() -> {
            if (!menu.isMenuShowing()) {
                main.toggleSlidingMenu();
            }
            return find(menu, view -> view.isShown() && hasText(view, name));
        });
        click(name);
    }

    /** Taps the home grid's tile of the given name. */
    public void openTile(String name) throws Exception {
        click(name);
    }

    /**
     * Runs the main looper, its clock keeping pace with the real one (for animations and delayed posts),
     * until the value is neither null nor false, for at most twenty seconds.
     */
    public static <T> T await(Callable<T> value) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            T result = value.call();
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a shown view with the given text (ignoring case) in any window, the top one first. */
    public static TextView findText(String text) throws Exception {
        return (TextView) await(() -> findInWindows(view -> hasText(view, text)));
    }

    /** Waits for a shown view with the given text (ignoring case) under root. */
    public static TextView findText(View root, String text) throws Exception {
        return (TextView) await(() -> find(root, view -> view.isShown() && hasText(view, text)));
    }

    private static boolean hasText(View view, String text) {
        return view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString());
    }

    /** Taps the shown view with the given text: its clickable holder, or the list item where it stands in a list and has no click listener of its own. */
    public static void click(String text) throws Exception {
        View view = findText(text);
        while (!(view.getParent() instanceof AdapterView) && !view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView && !view.hasOnClickListeners()) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        idle();
    }

    /** Waits for a shown view with the given id in any window, the top one first. */
    public static <T extends View> T findView(int id) throws Exception {
        return (T) await(() -> findInWindows(view -> view.getId() == id));
    }

    /** Types the text into the shown field with the given id. */
    public static void type(int id, String text) throws Exception {
        ((TextView) findView(id)).setText(text);
        idle();
    }

    /** The first shown view of the given class in the top window that holds one. */
    public static <T extends View> T findInWindows(Class<T> type) {
        return type.cast(findInWindows(type::isInstance));
    }

    /** The first shown view that matches, in the top window that holds one. */
    public static View findInWindows(Predicate<View> match) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            View found = find(windows.getRootView(names[i]), view -> view.isShown() && match.test(view));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first view of the given class under root, shown or not. */
    public static <T extends View> T find(View root, Class<T> type) {
        return type.cast(find(root, type::isInstance));
    }

    private static View find(View root, Predicate<View> match) {
        if (match.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
