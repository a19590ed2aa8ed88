package ro.dornevik.main;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ro.dornevik.main.controllers.ExploreFragment;
import ro.dornevik.main.controllers.incident.IncidentNewFragment;
import ro.dornevik.main.helpers.MapUtils;
import ro.dornevik.main.helpers.api.UrlBuilder;

/**
 * The app's start for the tests and the launcher, playing the host's part: starts the API stand-in,
 * points the app's settings at it, starts the launcher activity EVSplashscreenActivity, answers its
 * location permission request, and lets the splash run (intro, terms, registration, settings, login
 * offer) into EVMainActivity. Then small helpers find, click and open what the screen shows.
 */
public class AppStart {
    public final ApiServer server;
    public EVSplashscreenActivity splash;
    public EVMainActivity main;

    /** Starts the API stand-in and points the app's settings at it. */
    public AppStart() throws Exception {
        server = ApiServer.start();
        EVAppController app = EVAppController.getInstance();
        app.getStorage().putString(UrlBuilder.API_ADDRESS_KEY, server.baseUrl());
        app.getStorage().putString(MapUtils.STATIC_MAP_ADDRESS_KEY, server.baseUrl() + "/staticmap?sensor=false");
        app.getStorage().putString(IncidentNewFragment.GEOCODE_ADDRESS_KEY, server.baseUrl() + "/geocode/json");
    }

    /** Starts the app as a user does the first time, and runs it into the home screen. */
    public static AppStart launch() throws Exception {
        AppStart start = new AppStart();
        start.startSplash();
        start.grantLocation();
        click("Get started");
        start.acceptTerms();
        click("Continue without an account");
        start.awaitMain();
        return start;
    }

    public JsonStore store() {
        return server.store();
    }

    public void stop() {
        server.stop();
    }

    /** Starts the launcher activity, as the host does when the app's icon is tapped. */
    public EVSplashscreenActivity startSplash() {
        splash = Robolectric.buildActivity(EVSplashscreenActivity.class).setup().get();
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
    public void acceptTerms() throws Exception {
        AlertDialog terms = await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing() ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
        WebView web = find(terms.getWindow().getDecorView(), WebView.class);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        idle();
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Waits for the splash to start EVMainActivity, starts it with the splash's intent and waits for the home screen. */
    public EVMainActivity awaitMain() throws Exception {
        Intent intent = await(() -> {
            Intent next = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(EVMainActivity.class.getName()) ? next : null;
        });
        main = Robolectric.buildActivity(EVMainActivity.class, intent).setup().get();
        await(() -> main.getContentFragment() instanceof ExploreFragment);
        return main;
    }

    /** Opens the left menu and taps its item of the given name. */
    public void openMenuItem(String name) throws Exception {
        main.toggleSlidingMenu();
        click(name);
    }

    /** Taps the home grid's tile of the given name. */
    public void openTile(String name) throws Exception {
        click(name);
    }

    /** Runs the main looper until the value is neither null nor false, for at most twenty seconds. */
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
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a shown view with the given text (ignoring case) in any window, the top one first. */
    public static TextView findText(String text) throws Exception {
        return await(() -> {
            WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
            String[] names = windows.getViewRootNames();
            for (int i = names.length - 1; i >= 0; i--) {
                TextView found = findText(windows.getRootView(names[i]), text);
                if (found != null) {
                    return found;
                }
            }
            return null;
        });
    }

    /** Taps the shown view with the given text: as an item where it stands in a list, else its clickable holder. */
    public static void click(String text) throws Exception {
        View view = findText(text);
        while (!(view.getParent() instanceof AdapterView) && !view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        idle();
    }

    private static TextView findText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equalsIgnoreCase(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
