/*
 * Checks three JSON-backed models in plain JUnit: a place location, an image gallery and a city
 * card listing. Each test builds the model from an inline JSON literal and reads it back through
 * its getters, including empty-object and null cases.
 */
package ro.dornevik.main.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import ro.dornevik.main.models.api.Gallery;
import ro.dornevik.main.models.api.Listing;
import ro.dornevik.main.models.api.Place3;

public class ModelsTest {

    @Test
    public void locationReadsLongFromLongAndDropsNullTexts() throws Exception {
        // The longitude key is "long", and the string "null" in id and details reads as a null
        // field, not as text.
        Place3 place = new Place3(new JSONObject("{\"lat\":47.1,\"long\":27.6,\"id\":\"null\",\"details\":\"null\",\"address\":\"Str. Lunga 1\"}"));
        assertEquals(47.1, place.getLat(), 0);
        assertEquals(27.6, place.getLon(), 0);
        assertNull(place.getId());
        assertNull(place.getDetails());
        assertEquals("Str. Lunga 1", place.getAddress());
        // A missing latitude reads as NaN, not 0, so a zero check will not catch it.
        assertTrue(Double.isNaN(new Place3(new JSONObject("{}")).getLat()));
    }

    @Test
    public void galleryTakesObjectsAndPlainUrlsAndHasNoThumbsWhenEmpty() throws Exception {
        // Entries may be objects with original, thumb and title, or a bare URL string that serves
        // as both large and thumb image with no caption.
        Gallery gallery = new Gallery(new JSONArray("[{\"original\":\"a.jpg\",\"thumb\":\"a_t.jpg\",\"title\":\"A\"},\"b.jpg\"]"));
        assertEquals(Arrays.asList("a.jpg", "b.jpg"), gallery.getLargeImages());
        assertEquals(Arrays.asList("a_t.jpg", "b.jpg"), gallery.getThumbImages());
        assertEquals(Arrays.asList("A", null), gallery.getCaptions());
        // A null array leaves the thumbnail list null, not empty.
        assertNull(new Gallery(null).getThumbImages());
    }

    @Test
    public void cityCardReadsItsActionAndTheScopesOfItsProfileTypes() throws Exception {
        Listing card = new Listing(new JSONObject("{\"name\":\"Card\",\"call_to_action\":{\"value\":\"https://x.example\",\"label\":\"Buy\"},"
                + "\"profile_types\":[{\"name\":\"Museums\",\"scope\":\"category museum\"}]}"));
        assertEquals("https://x.example", card.getCallToAction().getValue());
        assertEquals("Buy", card.getCallToAction().getLabel());
        assertEquals("category museum", card.getProfileTypes().get(0).getScope());
        // With no logo data in the JSON the ratio defaults to 1.
        assertEquals(1f, card.getLogoRatio(), 0);
        // No call_to_action key gives a null action.
        assertNull(new Listing(new JSONObject("{}")).getCallToAction());
    }
}
