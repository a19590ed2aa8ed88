package ro.dornevik.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ro.dornevik.main.AppStart.await;
import static ro.dornevik.main.AppStart.click;
import static ro.dornevik.main.AppStart.findInWindows;
import static ro.dornevik.main.AppStart.findText;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.dornevik.android.explorero.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ro.dornevik.main.controllers.place.PlaceFragment2;

/**
 * The places' jobs (GUIDE.md 8, 9, 10, 11, 12 and 26) from the launcher activity, against the API
 * stand-in. The screen is tall, so that a place's whole details list is laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class PlacesJobsTest {
    private AppStart start;

    @After
    public void stopServer() {
        if (start != null) {
            start.stop();
        }
    }

    @Test
    public void categoryListIsSortedAndFilteredThroughItsBar() throws Exception {
        start = AppStart.launch();
        start.openMenuItem("Restaurants");
        findText("Roata");
        // The featured carousel comes first, then the list in the server's order.
        assertEquals(Arrays.asList("Caru' cu Bere", "Caru' cu Bere", "Samsara Foodhouse", "Roata"), shown(R.id.name));

        click("Sort");
        click("Name");
        click("Apply");
        await(() -> shown(R.id.name).equals(Arrays.asList("Caru' cu Bere", "Caru' cu Bere", "Roata", "Samsara Foodhouse")));

        click("Filter");
        click("Cafes");
        click("Apply");
        await(() -> shown(R.id.name).equals(Arrays.asList("Samsara Foodhouse")));
        assertEquals(Arrays.asList("Cafes", "Name"), shown(R.id.label));

        // Reset drops the choice made before; a category without restaurants leaves the list empty.
        click("Filter");
        click("Reset");
        click("Museums");
        click("Apply");
        findText("Nothing was found here.");
        assertEquals(Arrays.asList("Museums", "Name"), shown(R.id.label));
    }

    @Test
    public void mapsShowThePlacesAsMarkersAndATapLeadsToThePlace() throws Exception {
        start = AppStart.launch();
        start.openMenuItem("Parking");
        GoogleMap map = map();
        assertTrue(titles(map).containsAll(Arrays.asList("Parking Unirii", "Parking Victoriei")));
        map.tap(map.getMarkers().get(0), false);
        assertTrue(map.getMarkers().get(0).isInfoWindowShown());

        // The adaptive map asks for the places in the view around the chosen location.
        start.openMenuItem("Map");
        map = map();
        assertEquals(Arrays.asList("Geographic Centre of Romania"), titles(map));
        map.tap(map.getMarkers().get(0), false);
        click("Geographic Centre of Romania");
        findText("A stone marks the middle of the country.");

        start.main.onBackPressed();
        start.openMenuItem("Restaurants");
        findText("Roata");
        click("Map");
        map = map();
        assertEquals(Arrays.asList("Caru' cu Bere", "Samsara Foodhouse", "Roata"), titles(map));
        Marker samsara = map.getMarkers().get(1);
        map.tap(samsara, false);
        assertTrue(samsara.isInfoWindowShown());
        map.tap(samsara, true);
        await(() -> start.main.getContentFragment() instanceof PlaceFragment2);
        findText("Vegetarian kitchen with a tea room.");
    }

    /** The map of the shown screen, once the app has put its markers on it. */
    private GoogleMap map() throws Exception {
        return await(() -> {
            for (Fragment child : start.main.getContentFragment().getChildFragmentManager().getFragments()) {
                GoogleMap map = child instanceof SupportMapFragment ? ((SupportMapFragment) child).getMap() : null;
                if (map != null && !map.getMarkers().isEmpty()) {
                    return map;
                }
            }
            return null;
        });
    }

    private static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    /** The texts of the shown views with the given id on the shown screen, in order. */
    private List<String> shown(int id) {
        List<String> texts = new ArrayList<>();
        collect(start.main.findViewById(R.id.content_frame), id, texts);
        return texts;
    }

    private static void collect(View view, int id, List<String> texts) {
        if (view.getId() == id && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), id, texts);
        }
    }
}
