/*
 * Checks the parsers, the models and the daily menu adapter directly on JSON that get fetches from
 * StandInServer, without driving any screen. The server starts once for the class and stops after
 * all its tests. Some tests reshape a fetched page before parsing it, for example to check wrapped
 * against bare ratings or to add an ad or an unknown entry. The session is signed in directly
 * through the session manager, so that the ratings know which of them belong to the current user.
 */
package ro.dornevik.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ro.dornevik.main.StandInServer.get;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ro.dornevik.main.adapters.DailyMenuAdapter;
import ro.dornevik.main.helpers.parsers.ArticlesParser;
import ro.dornevik.main.helpers.parsers.DailyMenuParser;
import ro.dornevik.main.helpers.parsers.OffersParser;
import ro.dornevik.main.helpers.parsers.RatingsParser;
import ro.dornevik.main.models.api.Article;
import ro.dornevik.main.models.api.Event;
import ro.dornevik.main.models.api.Offer;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.models.api.Promotion;
import ro.dornevik.main.models.api.Review;
import ro.dornevik.main.models.api.ReviewSummary;

/**
 * Offers, daily menus, menus and price lists, articles and ratings (jobs 17 to 20 and 27), against the API
 * stand-in and its seed: the rules that their screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ListingsTest {
    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void dailyMenusOfEachDayShareTheHeaderOfThatDay() throws Exception {
        ArrayList<Object> menus = new DailyMenuParser(get("/daily_menus.json")).getDailyMenus();
        List<String> names = new ArrayList<>();
        for (Object menu : menus) {
            names.add(((Event) menu).getName());
        }
        // The parser keeps the server's order, which places the menus of the same day next to each
        // other.
        assertEquals(Arrays.asList("Soup and schnitzel", "Vegetarian menu", "Bean soup and sausages", "Pasta day", "Fish menu"), names);
        Event vegetarian = (Event) menus.get(1);
        // The price is formatted with two decimals and no currency.
        assertEquals("22.50", vegetarian.getFormattedPrice());
        // getSections is indexed by section, then by item: [1][1] is the second item of the second
        // section.
        assertEquals("Vegetable risotto", vegetarian.getSections()[1][1]);

        DailyMenuAdapter adapter = new DailyMenuAdapter(EVAppController.getInstance(), menus);
        Calendar day = Calendar.getInstance();
        // Today's midnight in the default time zone; the adapter's header id for a menu is the
        // start of that menu's day in milliseconds.
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE), 0, 0, 0);
        day.set(Calendar.MILLISECOND, 0);
        assertEquals(day.getTimeInMillis(), adapter.getHeaderId(0));
        assertEquals(adapter.getHeaderId(0), adapter.getHeaderId(1));
        // The menus at 2 and 3 fall on the next day and the last menu on a later one, so the five
        // menus fall under three headers.
        day.add(Calendar.DATE, 1);
        assertEquals(day.getTimeInMillis(), adapter.getHeaderId(2));
        assertEquals(adapter.getHeaderId(2), adapter.getHeaderId(3));
        assertTrue(adapter.getHeaderId(4) > adapter.getHeaderId(3));
    }

    @Test
    public void offersReadTheirListUnderEitherKeyAndTheRelatedOffersOfOne() throws Exception {
        JSONObject page = get("/offers.json");
        assertEquals(5, new OffersParser(page).getOffers().size());
        // The same array under the key offer instead of offers gives the same five offers, and a
        // page with neither key gives an empty list.
        assertEquals(5, new OffersParser(new JSONObject().put("offer", page.get("offers"))).getOffers().size());
        assertTrue(new OffersParser(new JSONObject()).getOffers().isEmpty());

        // The related field makes the details include related offers, which are parsed into Offer
        // objects of their own.
        Offer offer = new Offer(get("/offers/1/details.json?fields=related").getJSONObject("offer"));
        assertEquals("Caru' cu Bere", offer.getPlace().getName());
        assertEquals("Book a table", offer.getCallToAction().getName());
        assertEquals(2, offer.getRelatedOffers().size());
        Offer related = offer.getRelatedOffers().get(0);
        assertEquals("Student tickets at half price", related.getName());
        // A related offer without an end parses to a null end date.
        assertNull(related.getEndAt());
        assertEquals("Two beers for one", offer.getRelatedOffers().get(1).getName());
    }

    @Test
    public void ratingsReadWrappedOrBareWithRepliesAndKnowTheUsersOwn() throws Exception {
        Object mihai = StandInServer.server.store().findBy("users", "email", "mihai@example.com").get("id");
        // Signs the session in with the seeded user's id, against which getCurrentUsersComment
        // checks each rating and reply.
        EVAppController.getInstance().getSessionManager().onEmailLoggedIn(new JSONObject().put("user_token", "t").put("user_id", String.valueOf(mihai)));

        JSONArray wrapped = get("/profiles/101/ratings.json").getJSONArray("ratings");
        ArrayList<Review> ratings = new RatingsParser(wrapped).getRatings();
        assertEquals(Arrays.asList("Great food", "Busy"), titles(ratings));
        assertFalse(ratings.get(0).getCurrentUsersComment());
        assertTrue(ratings.get(1).getCurrentUsersComment());
        Review reply = ratings.get(0).getReplies().get(0);
        assertEquals("Thank you, see you soon!", reply.getComment());
        assertTrue(reply.getCurrentUsersComment());
        JSONArray bare = new JSONArray();
        // Unwraps each rating from its rating key; the parser must give the same titles for bare
        // objects as for wrapped ones.
        for (int i = 0; i < wrapped.length(); i++) {
            bare.put(wrapped.getJSONObject(i).getJSONObject("rating"));
        }
        assertEquals(titles(ratings), titles(new RatingsParser(bare).getRatings()));

        // The place's summary holds the average and the most recent ratings. For place 106,
        // getMostRecent is null, not an empty list.
        ReviewSummary summary = new Place2(get("/places/101.json").getJSONObject("place")).getRatings();
        assertEquals(4.5f, summary.getAverage(), 0);
        assertEquals(2, summary.getMostRecent().size());
        assertNull(new Place2(get("/places/106.json").getJSONObject("place")).getRatings().getMostRecent());
    }

    @Test
    public void articleListTakesAnAdOverAnArticleAndDropsWhatIsNeither() throws Exception {
        JSONObject page = get("/articles.json");
        // Item 1 gets an ad next to its article, and an entry that holds only a poll is appended.
        page.getJSONArray("articles").getJSONObject(1).put("ad", new JSONObject().put("name", "Bike shop"));
        page.getJSONArray("articles").put(new JSONObject().put("poll", new JSONObject()));
        ArrayList<Object> items = new ArticlesParser(page).getItems();
        // Still five items: the ad takes item 1's slot in place of its article, and the poll entry
        // is dropped.
        assertEquals(5, items.size());
        assertEquals("New bike lanes on the main boulevard", ((Article) items.get(0)).getName());
        assertEquals("Bike shop", ((Promotion) items.get(1)).getName());
        assertTrue(items.get(4) instanceof Article);
    }

    private static List<String> titles(List<Review> ratings) {
        List<String> titles = new ArrayList<>();
        for (Review rating : ratings) {
            titles.add(rating.getTitle());
        }
        return titles;
    }
}
