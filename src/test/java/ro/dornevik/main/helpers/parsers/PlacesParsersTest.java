/*
 * Covers three JSON readers without Android: PlacesParser for mixed list items and map services,
 * SubscribersParser for user lists, and ListingGrouper for schedule groups. Each test builds its
 * JSON inline. The grouping test sets the default time zone to UTC so the UTC times in the data
 * show unchanged, and restores it afterwards.
 */
package ro.dornevik.main.helpers.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;

import ro.dornevik.main.models.DateRange;
import ro.dornevik.main.models.TagSelection;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.models.api.Promotion;
import ro.dornevik.main.models.api.UserProfile;

/** The rules that the places lists, a place's subscribers and the event schedule rest on. */
public class PlacesParsersTest {

    @Test
    public void placesKeepTheirOrderWithAdsAndOnlyLocatedPlacesServeTheMap() throws Exception {
        // Five entries: a located place, an ad, a place with a service beside it, an entry of an
        // unknown kind, and a located service on its own; a top-level services array is also
        // present.
        PlacesParser parser = new PlacesParser(new JSONObject("{\"places\":["
                + "{\"place\":{\"id\":1,\"name\":\"Roata\",\"location\":{\"lat\":44.4,\"long\":26.1}}},"
                + "{\"ad\":{\"id\":7,\"name\":\"Summer fair\"}},"
                + "{\"place\":{\"id\":2,\"name\":\"Origo\"},\"service\":{\"id\":3,\"name\":\"Taxi\"}},"
                + "{\"other\":{\"id\":4}},"
                + "{\"service\":{\"id\":5,\"name\":\"Parking\",\"location\":{\"lat\":44.5,\"long\":26.2}}}],"
                + "\"services\":[{\"place\":{\"id\":6}}]}"));
        ArrayList<Object> items = parser.getItems();
        // The unknown entry is dropped and the rest keep their order; the place wins over the
        // service beside it, and a service-only entry joins the items as a Place2.
        assertEquals(4, items.size());
        assertEquals("Roata", ((Place2) items.get(0)).getName());
        assertEquals("Summer fair", ((Promotion) items.get(1)).getName());
        assertEquals("Origo", ((Place2) items.get(2)).getName());
        assertEquals("Parking", ((Place2) items.get(3)).getName());
        // Only items with a location reach the map list: Roata and Parking, in that order.
        assertEquals(2, parser.getServices().size());
        assertEquals(26.2, parser.getServices().get(1).getLon(), 0);

        // Without a places key the items come from services, and a key named place, singular, is
        // not read.
        assertEquals("6", ((Place2) new PlacesParser(new JSONObject("{\"services\":[{\"place\":{\"id\":6}}],"
                + "\"place\":[{\"place\":{\"id\":8}}]}")).getItems().get(0)).getId());
        // A lone place object yields no items.
        assertTrue(new PlacesParser(new JSONObject("{\"place\":{\"id\":9}}")).getItems().isEmpty());
    }

    @Test
    public void subscribersComeFromSubscribersBeforeUsersAndMayBeWrapped() throws Exception {
        // Both arrays are present; subscribers is read and users is ignored, as the count of 2
        // shows, and the second entry wraps its user in a subscriber object.
        ArrayList<UserProfile> subscribers = new SubscribersParser(new JSONObject("{\"subscribers\":["
                + "{\"user\":{\"id\":3,\"first_name\":\"Ana\"}},{\"subscriber\":{\"user\":{\"id\":4,\"first_name\":\"Mihai\"}}}],"
                + "\"users\":[{\"user\":{\"id\":5}}]}")).getSubscribers();
        assertEquals(2, subscribers.size());
        assertEquals("Ana", subscribers.get(0).getFirstName());
        assertEquals(4, subscribers.get(1).getId());
        // With only users present, that array is read instead.
        assertEquals(5, new SubscribersParser(new JSONObject("{\"users\":[{\"user\":{\"id\":5}}]}")).getSubscribers().get(0).getId());
    }

    @Test
    public void listingsGroupBySameDayOfTheSameMonth() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The times are UTC text; with UTC as the default zone the groups show 18:00 and not a
        // shifted hour.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // 14 May and 14 June share the day number but not the month, so they form two groups,
            // and the May group sorts its items by start time.
            ArrayList<TagSelection> groups = new ListingGrouper(new ArrayList<>(Arrays.asList(
                    range("2024-05-14T18:00:00", "2024-05-14T20:00:00"),
                    range("2024-06-14T10:00:00", "2024-06-14T11:00:00"),
                    range("2024-05-14T09:00:00", "2024-05-14T10:30:00")))).getGroups();
            assertEquals(2, groups.size());
            assertEquals("14", groups.get(0).getKey());
            assertEquals(Arrays.asList("09:00 - 10:30", "18:00 - 20:00"), groups.get(0).getSortedItems());
            assertEquals(Arrays.asList("10:00 - 11:00"), groups.get(1).getSortedItems());
            // Both keys are "14", so only the labels tell the two months apart.
            assertTrue(!groups.get(0).getLabel().equals(groups.get(1).getLabel()));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private static DateRange range(String start, String end) throws Exception {
        // ListingGrouper takes the model DateRange built from start_at and end_at.
        return new DateRange(new JSONObject().put("start_at", start).put("end_at", end));
    }
}
