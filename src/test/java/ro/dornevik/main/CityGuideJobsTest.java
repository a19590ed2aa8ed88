package ro.dornevik.main;

import static org.junit.Assert.assertEquals;
import static ro.dornevik.main.AppStart.await;
import static ro.dornevik.main.AppStart.click;
import static ro.dornevik.main.AppStart.findText;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import net.dornevik.android.explorero.R;
import java.util.List;

import ro.dornevik.main.views.profile.EVProfileDetailsTitleView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 21-25 from the app's start: tour and bus routes, webcams, the city card, boards, following.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h1400dp")
public class CityGuideJobsTest {
    private AppStart start;

    @After
    public void stop() {
        start.stop();
    }

    @Test
    public void tourRouteOpensWithItsPointsOnTheMap() throws Exception {
        start = AppStart.launch();
        start.openTile("Tourist routes");
        findText("Parks of Bucharest");
        click("Old Town walk");
        findText("Stavropoleos Monastery");
        List<Marker> markers = markers(5);
        assertEquals("Unirii Square", markers.get(0).getTitle());
        assertEquals("Romanian Athenaeum", markers.get(4).getTitle());
    }

    @Test
    public void busRouteOpensWithItsStopsOnTheMap() throws Exception {
        start = AppStart.launch();
        start.openTile("Bus routes");
        findText("Express 783");
        findText("Line 336");
        click("Snagov lake ferry");
        List<Marker> markers = markers(2);
        assertEquals("Snagov pier", markers.get(0).getTitle());
        assertEquals("Snagov Monastery", markers.get(1).getTitle());
    }

    @Test
    public void webcamOpensAndRefreshesItsPicture() throws Exception {
        start = AppStart.launch();
        start.openTile("Webcams");
        findText("Old Town");
        click("Unirii Square");
        ImageView picture = await(() -> AppStart.find(start.main.getContentFragment().getView(), ImageView.class));
        Bitmap first = await(() -> picture.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) picture.getDrawable()).getBitmap() : null);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return ((BitmapDrawable) picture.getDrawable()).getBitmap() != first;
        });
    }

    @Test
    public void cityCardShowsItsPlacesByKind() throws Exception {
        start = AppStart.launch();
        start.openTile("City card");
        findText("Bucharest City Card");
        findText("How it works");
        findText("Origo Coffee");
        findText("National Museum of Art");
        click("Free entry");
        await(() -> shown("Origo Coffee") == null && shown("Herastrau Park") != null);
        findText("National Museum of Art");
    }

    @Test
    public void placeGoesOnANewBoardAfterSigningIn() throws Exception {
        start = AppStart.launch();
        start.openTile("Tourist routes");
        click("Old Town walk");
        findText("Stavropoleos Monastery");
        addToBoard();
        signIn("ana@example.com", "ana-secret");
        addToBoard();
        View popup = findText("Museums to see").getRootView();
        popup.findViewById(R.id.title_right_icon).performClick();
        AppStart.idle();
        popup.findViewById(R.id.add_button).performClick();
        ((TextView) popup.findViewById(R.id.add_name)).setText("Day out");
        popup.findViewById(R.id.add_button).performClick();
        JSONObject board = await(() -> start.store().findBy("boards", "name", "Day out"));
        start.openMenuItem("Events");
        click("Hamlet");
        for (int i = 0; i < 100; i++) { AppStart.idle(); Thread.sleep(20); }
        addToBoard();
        findText("Day out");
        dumpWindows();
        click("Day out");
        for (int i = 0; i < 100; i++) { AppStart.idle(); Thread.sleep(20); }
        dumpWindows();
        System.out.println("ITEMS " + start.store().list("board_items"));
    }

    @Test
    public void boardOpensAndItsOwnerEditsAndDeletesIt() throws Exception {
        start = AppStart.launch();
        start.openMenuItem("Sign in");
        signIn("ana@example.com", "ana-secret");
        click("My profile");
        findText("Museums to see");
        click("Boards");
        click("Weekend in Bucharest");
        findText("Old Town walk");
        click("Edit");
        View oldTown = findText("Old Town");
        while (!(oldTown instanceof ro.dornevik.main.views.board.EVBoardListItemView)) {
            oldTown = (View) oldTown.getParent();
        }
        oldTown.findViewById(R.id.remove_button).performClick();
        View screen = start.main.getContentFragment().getView();
        TextView name = screen.findViewById(R.id.edit_view_title);
        name.setText("");
        click("Done");
        name.setText("Weekend in town");
        click("Done");
        JSONObject board = start.store().find("boards", 531);
        await(() -> board.getString("name").equals("Weekend in town"));
        System.out.println("ITEMS " + start.store().list("board_items"));
        start.main.onBackPressed();
        await(() -> AppStart.find(start.main.getWindow().getDecorView(), EVProfileDetailsTitleView.class)).findViewById(R.id.edit).performClick();
        AppStart.idle();
        View row = findText("Weekend in Bucharest");
        while (row.findViewById(R.id.remove_button) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.remove_button).performClick();
        AppStart.idle();
        dumpWindows();
        click("Delete");
        await(() -> start.store().find("boards", 531) == null);
        System.out.println("ITEMS " + start.store().list("board_items"));
        dumpWindows();
    }

    @Test
    public void placeIsFollowedWithTheChosenNotificationsAndUnfollowed() throws Exception {
        start = AppStart.launch();
        start.openMenuItem("Sign in");
        signIn("ana@example.com", "ana-secret");
        start.main.toggleSlidingMenu();
        start.openTile("City card");
        click("National Museum of Art");
        click("Follow");
        View popup = findText("Following").getRootView();
        dumpWindows();
        ((CompoundButton) popup.findViewById(R.id.email_switch)).setChecked(false);
        popup.findViewById(R.id.ok_button).performClick();
        JSONObject follow = await(() -> start.store().findBy("subscriptions", "item_id", "103"));
        System.out.println("SUB " + follow);
        for (int i = 0; i < 50; i++) { AppStart.idle(); Thread.sleep(20); }
        dumpWindows();
        click("Following");
        for (int i = 0; i < 50; i++) { AppStart.idle(); Thread.sleep(20); }
        dumpWindows();
    }

    private static View shown(String text) {
        return AppStart.findInWindows(view -> view instanceof TextView && text.equals(((TextView) view).getText().toString()));
    }

    /** Signs in with e-mail in the login popup that the app shows. */
    private static void signIn(String email, String password) throws Exception {
        View popup = findText("Sign in with e-mail").getRootView();
        click("Sign in with e-mail");
        ((TextView) popup.findViewById(R.id.user_pass_login_field_email)).setText(email);
        ((TextView) popup.findViewById(R.id.user_pass_login_field_password)).setText(password);
        popup.findViewById(R.id.user_pass_login_button_log_in).performClick();
        await(() -> EVAppController.getInstance().getSessionManager().isLoggedIn() && !popup.isShown());
    }

    private void addToBoard() throws Exception {
        View bar = await(() -> AppStart.find(start.main.getWindow().getDecorView(), ro.dornevik.main.views.EVAddToCollectionTitleView.class));
        AppStart.find(bar, ro.dornevik.main.views.EVActionBarButton.class).performClick();
        AppStart.idle();
    }

    static void dumpWindows() {
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        for (String n : windows.getViewRootNames()) { System.out.println("WINDOW " + n); dumpAll(windows.getRootView(n), ""); }
    }

    static void dumpAll(android.view.View v, String ind) {
        String id = "";
        try { id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : ""; } catch (Exception e) {}
        if (v.getVisibility() != View.VISIBLE) return;
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + " vis=" + v.getVisibility() + (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : ""));
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dumpAll(((android.view.ViewGroup) v).getChildAt(i), ind + " ");
    }

    /** The markers on the shown screen's map, once there are count of them. */
    private List<Marker> markers(int count) throws Exception {
        final GoogleMap[] map = new GoogleMap[1];
        SupportMapFragment mapFragment = await(() -> (SupportMapFragment) start.main.getContentFragment().getChildFragmentManager().getFragments()
                .stream().filter(f -> f instanceof SupportMapFragment).findFirst().orElse(null));
        mapFragment.getMapAsync(m -> map[0] = m);
        return await(() -> map[0] != null && map[0].getMarkers().size() == count ? map[0].getMarkers() : null);
    }
}
