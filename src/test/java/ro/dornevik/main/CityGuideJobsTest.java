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
import android.widget.ImageView;

import java.time.Duration;
import java.util.List;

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
        View screen = start.main.getContentFragment().getView();
        await(() -> AppStart.findText(screen, "Origo Coffee") == null && AppStart.findText(screen, "Herastrau Park") != null);
        findText("National Museum of Art");
    }

    static void dumpAll(android.view.View v, String ind) {
        String id = "";
        try { id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : ""; } catch (Exception e) {}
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
