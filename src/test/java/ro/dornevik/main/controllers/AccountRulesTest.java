/*
 * Checks, without a server, the rules behind the account and messages screens: how
 * NotificationsParser reads a wrapped list, how ExternalLinksWebFragment rewrites a document
 * address, and which row types ProfileAdapter builds from a profile's sections. Each test feeds
 * hand-written JSON or addresses to the real class and compares the result with fixed values.
 */
package ro.dornevik.main.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ro.dornevik.main.helpers.parsers.NotificationsParser;
import ro.dornevik.main.models.api.Notification;
import ro.dornevik.main.models.api.UserProfile;
import ro.dornevik.main.profile.adapters.ProfileAdapter;

/** The rules that the account and messages screens rest on, on JSON in the API stand-in's shapes. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Test
    public void notificationsAreUnwrappedTypedTitledAndSortedNewestFirst() throws Exception {
        // Each entry sits under a "notification" key; the parser keeps the array's order and gives
        // every entry the type passed in.
        List<Notification> notifications = new NotificationsParser(new JSONObject("{\"notifications\":["
                + "{\"notification\":{\"id\":3,\"created_at\":\"2024-06-01T10:00:00Z\",\"message\":\"<b>Fair</b> in the park\","
                + "\"image_url\":\"null\",\"call_to_action\":{\"type\":\"events\"}}},"
                + "{\"notification\":{\"id\":4,\"created_at\":\"2024-06-03T08:00:00Z\",\"message\":\"Welcome\","
                + "\"image_url\":\"http://img.example/a.png\",\"has_been_read\":true}}]}"),
                Notification.NotificationType.USER).getNotifications();
        Notification fair = notifications.get(0);
        assertEquals(Notification.NotificationType.USER, fair.getType());
        // The text "null" in image_url comes out as a null address, and the action's title drops
        // the message's HTML tags.
        assertNull(fair.getImageUrl());
        assertEquals("Fair in the park", fair.getAction().getTitle());
        // An entry without call_to_action gets no action.
        assertNull(notifications.get(1).getAction());

        // dateComparator puts the later entry (id 4) before the earlier one (id 3), the reverse of
        // the parsed order.
        Collections.sort(notifications, Notification.dateComparator());
        assertEquals(4, notifications.get(0).getId());
        assertEquals(3, notifications.get(1).getId());
    }

    @Test
    public void onlyPdfAddressesOpenInTheDocumentViewer() {
        BaseWebFragment page = new ExternalLinksWebFragment("About", "https://web.example/about");
        // onCreate is called directly, with no activity, because that is where url is worked out
        // from the address.
        page.onCreate(null);
        assertEquals("https://web.example/about", page.url);

        BaseWebFragment pdf = new ExternalLinksWebFragment("Guide", "web.example/guide.pdf");
        pdf.onCreate(null);
        assertEquals("http://drive.google.com/viewerng/viewer?embedded=true&url=http://web.example/guide.pdf", pdf.url);
    }

    @Test
    public void profileRowsFollowEachSectionsTypeWithAnEmptyRowForAnEmptySection() throws Exception {
        UserProfile profile = new UserProfile(new JSONObject("{\"id\":5,\"sections\":["
                + "{\"section\":{\"type\":\"boards\",\"name\":\"Boards\",\"count\":0,\"items\":[]}},"
                + "{\"section\":{\"type\":\"followed_places\",\"name\":\"Places\",\"count\":3,\"items\":[{\"item\":{\"id\":1}},{\"item\":{\"id\":2}}]}},"
                + "{\"section\":{\"type\":\"followed_events\",\"name\":\"Events\",\"count\":0,\"items\":[]}},"
                + "{\"section\":{\"type\":\"my_profiles\",\"name\":\"Mine\",\"count\":1,\"items\":[{\"item\":{\"id\":9}}]}},"
                + "{\"section\":{\"type\":\"followed_offers\",\"name\":\"Offers\",\"count\":1,\"items\":[{\"item\":{\"id\":4}}]}}]}"));
        ProfileAdapter adapter = new ProfileAdapter(RuntimeEnvironment.getApplication(), profile, null);
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            types.add(adapter.getItemViewType(i));
        }
        // The empty boards section gives a header (0) then an empty row (1), and the places
        // section gives one row per item, two rows of 4, although its count says 3.
        assertEquals(Arrays.asList(0, 1, 0, 4, 4, 0, 6, 0, 5), types);
    }
}
