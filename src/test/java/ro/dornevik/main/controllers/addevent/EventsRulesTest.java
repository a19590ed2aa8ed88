package ro.dornevik.main.controllers.addevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;

import ro.dornevik.main.StandInServer;
import ro.dornevik.main.adapters.event.EventsAdapter;
import ro.dornevik.main.helpers.ResourceTypes.ResourceType;
import ro.dornevik.main.helpers.api.ApiQuery;
import ro.dornevik.main.helpers.parsers.EventsListParser;
import ro.dornevik.main.models.api.Event2;
import ro.dornevik.main.models.api.Promotion;

/** The rules that the events list, its filter and the event screen rest on. */
public class EventsRulesTest {

    /**
     * Cuts the scope value out of the built URL and decodes it: a URL with
     * scope=upcoming%2Cof_type+concert gives "upcoming,of_type concert".
     */
    private static String scope(ApiQuery query) throws Exception {
        String url = query.buildUrl();
        return URLDecoder.decode(url.replaceAll(".*scope=([^&]*).*", "$1"), "UTF-8");
    }

    @Test
    public void listQueryStartsOnTheMonthAndAFilterOrDayReplacesIt() throws Exception {
        ApiQuery list = new ApiQuery(ResourceType.EVENTS, null, null);
        // With no type and no place the query asks for the current month, formatted month-year
        // from today's date.
        assertEquals("on_month " + new SimpleDateFormat("MM-yyyy").format(new Date()), scope(list));
        assertEquals("upcoming,of_type concert", scope(new ApiQuery(ResourceType.EVENTS, "concert", null)));
        // A place's events put for_profile with the place's id first, then upcoming.
        assertEquals("for_profile 901,upcoming", scope(new ApiQuery(ResourceType.EVENTS, null, "901")));

        // reset clears the query so that the following setter decides the scope by itself.
        list.reset();
        list.setOfType("theatre");
        assertEquals("upcoming,of_type theatre", scope(list));
        list.reset();
        list.setDay(new SimpleDateFormat("yyyy-MM-dd").parse("2024-03-05"));
        // A day replaces the month and comes out as month-day-year.
        assertEquals("on_day 03-05-2024", scope(list));
    }

    @Test
    public void parserReadsTheServersEventsAndFiltersLeavesOutTheExcludedEventAndKeepsAds() throws Exception {
        // The server is stopped in finally so that a failed request does not leave the static
        // server running for later tests.
        StandInServer.start();
        JSONObject response;
        try {
            response = StandInServer.get(new ApiQuery(ResourceType.EVENTS, "concert", null).buildUrl());
        } finally {
            StandInServer.stop();
        }
        // The second argument names the event id 201, which the parser leaves out of the items.
        EventsListParser parser = new EventsListParser(response, "201");
        assertEquals(Arrays.asList("Old Town Festival", "Festival opening concert", "Cluj Jazz Evening", "Festival closing concert",
                "Symphony in Spring"), names(parser.getItems()));
        assertEquals(5, parser.getFilters().size());
        // The filters keep the server's order; the third is the theatre one.
        assertEquals("theatre", parser.getFilters().get(2).getKey());

        // Items may come under "places"; an ad stays whatever its id; no filter bar gives no filters.
        response.put("places", response.remove("events"));
        // JSONArray.put with an index replaces the first entry with an ad carrying the excluded id
        // 201.
        response.getJSONArray("places").put(0, new JSONObject("{\"ad\":{\"id\":\"201\",\"name\":\"Tickets\"}}"));
        response.remove("filter_bar");
        parser = new EventsListParser(response, "201");
        assertTrue(parser.getItems().get(0) instanceof Promotion);
        // The ad is kept as a Promotion even though its id matches the excluded one.
        assertEquals(6, parser.getItems().size());
        assertTrue(parser.getFilters().isEmpty());
    }

    private static List<String> names(List<Object> items) {
        List<String> names = new ArrayList<>();
        for (Object item : items) {
            // Every item here is expected to be an Event2; an ad in the list would fail the cast.
            names.add(((Event2) item).getName());
        }
        return names;
    }

    @Test
    public void listRowsAreItemsOrAnEmptyRowThenTheOtherCitiesAfterASeparatorThenLoading() {
        // A plain Object is enough for an event row: anything that is not a Promotion gives type
        // 0.
        Object event = new Object();
        Promotion ad = new Promotion(new JSONObject());
        ArrayList<Object> items = new ArrayList<>(Arrays.asList(event, ad));
        ArrayList<Object> elsewhere = new ArrayList<>(Collections.singletonList(event));
        // The adapter holds the lists and the flag themselves, so changes made after construction
        // show up in its rows.
        AtomicBoolean more = new AtomicBoolean(true);
        EventsAdapter adapter = new EventsAdapter(null, items, more, elsewhere, new AtomicBoolean(), null);
        // Items first (event 0, ad 1), then a separator (3) and the other cities' events (0), then
        // a loading row (2) while more is true.
        assertEquals(Arrays.asList(0, 1, 3, 0, 2), types(adapter));

        items.clear();
        more.set(false);
        // With no items an empty row (4) takes their place, and with more false no loading row
        // follows.
        assertEquals(Arrays.asList(4, 3, 0), types(adapter));
        elsewhere.clear();
        // With nothing elsewhere the separator goes too, leaving only the empty row.
        assertEquals(Collections.singletonList(4), types(adapter));
    }

    private static List<Integer> types(EventsAdapter adapter) {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            types.add(adapter.getItemViewType(i));
        }
        return types;
    }
}
