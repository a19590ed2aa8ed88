package ro.dornevik.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ro.dornevik.main.AppStart.await;
import static ro.dornevik.main.AppStart.click;
import static ro.dornevik.main.AppStart.findText;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.RatingBar;
import android.widget.TextView;

import apistub.ApiServer;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.adapters.DailyMenuAdapter;
import ro.dornevik.main.controllers.BaseContentFragment;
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
 * stand-in and its seed: each job from the app's start, then the rules that their screens rest on. A tall
 * screen lays out a whole page, so that what a user scrolls to is shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class ListingsTest {
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void offersListActiveAndPastAndOpenOne() throws Exception {
        AppStart start = AppStart.launch();
        start.openMenuItem("Offers");
        findText("Tasting menu for two");
        findText("Student tickets at half price");
        click("Lunch menu 20% off");
        findText("Every weekday between 12:00 and 15:00, the lunch menu costs 20% less.");
        findText("Book a table");
        click("Caru' cu Bere");
        click("Offers");
        findText("Two beers for one");
        findText("Lunch menu 20% off");
        click("Past");
        findText("Winter brunch");
        findText("Easter lunch");
        start.stop();
    }

    @Test
    public void dailyMenusListOpenOneAndOrderByEmailOrPhone() throws Exception {
        AppStart start = AppStart.launch();
        start.openMenuItem("Daily menus");
        findText("Pasta day");
        findText("22.50 RON");
        click("Soup and schnitzel");
        findText("Pork schnitzel with mashed potatoes");
        click("Order");
        click("Order by e-mail");
        Intent chooser = shadowOf(start.main).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("office@carucubere.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Order: Soup and schnitzel", email.getStringExtra(Intent.EXTRA_SUBJECT));

        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click("Order");
        click("Order by phone");
        click("Call");
        Intent call = shadowOf(start.main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+40213137560", call.getDataString());
        start.stop();
    }

    @Test
    public void placeMenuAndPriceListShowTheirItemsByCategory() throws Exception {
        AppStart start = AppStart.launch();
        start.openMenuItem("Daily menus");
        click("Soup and schnitzel");
        click("Caru' cu Bere");
        click("Menu");
        findText("Soups");
        findText("Tripe soup");
        findText("Main courses");
        findText("Large");
        start.main.onBackPressed();
        start.main.onBackPressed();
        start.main.onBackPressed();
        click("Vegetarian menu");
        click("Samsara Foodhouse");
        click("Price list");
        findText("Platters");
        findText("Mezze platter");
        findText("280 RON");
        findText("Delivery in the city");
        start.stop();
    }

    @Test
    public void articlesListPickASourceAndOpenOne() throws Exception {
        AppStart start = AppStart.launch();
        start.openTile("Articles");
        findText("Local team wins the cup");
        click("Sources");
        click("Culture magazine");
        findText("A new exhibition at the art museum");
        click("The theatre festival is back");
        findText("Author: Maria Ionescu");
        findText("Where can I buy tickets?");
        start.stop();
    }

    @Test
    public void placeRatingsAreListedAndItsManagerRepliesAndDeletesTheReply() throws Exception {
        AppStart start = AppStart.launch();
        signIn(start, "mihai@example.com", "mihai-secret");
        start.openMenuItem("Daily menus");
        click("Soup and schnitzel");
        click("Caru' cu Bere");
        ((View) find(R.id.rating_average_stars).getParent()).findViewById(R.id.arrow_count).performClick();
        findText("Good beer");
        findText("Thank you, see you soon!");

        row(findText("Slow service")).findViewById(R.id.right_icon).performClick();
        click("Send");
        assertEquals(0, replies(start, 1));
        ((TextView) find(R.id.edit_text)).setText("Sorry, we have more cooks now.");
        click("Send");
        findText("Sorry, we have more cooks now.");
        assertEquals(1, replies(start, 1));

        row(findText("Sorry, we have more cooks now.")).findViewById(R.id.right_icon).performClick();
        click("Yes");
        await(() -> replies(start, 1) == 0);
        start.stop();
    }

    @Test
    public void placeRatingNeedsStarsAndIsSentInWholeStars() throws Exception {
        AppStart start = AppStart.launch();
        start.openMenuItem("Daily menus");
        click("Vegetarian menu");
        click("Leave us a review");
        signInOnPopup("mihai@example.com", "mihai-secret");
        click("Leave us a review");
        ((TextView) find(R.id.comment_text)).setText("Good falafel wraps.");
        ((TextView) find(R.id.comment_title)).setText("Tasty");
        click("Post");
        findText("Your review");
        assertNull(start.store().findBy("ratings", "comment", "Good falafel wraps."));
        ((RatingBar) find(R.id.item_rating)).setRating(3.5f);
        click("Post");
        findText("Good falafel wraps.");
        JSONObject rating = start.store().findBy("ratings", "comment", "Good falafel wraps.");
        assertEquals(4, rating.getInt("rating"));
        assertEquals("105", rating.getString("target_id"));
        start.stop();
    }

    @Test
    public void articleRatingsAreListedAndACommentIsLeft() throws Exception {
        AppStart start = AppStart.launch();
        signIn(start, "mihai@example.com", "mihai-secret");
        start.openTile("Articles");
        click("New bike lanes on the main boulevard");
        ((View) find(R.id.rating_average_stars).getParent()).findViewById(R.id.arrow_count).performClick();
        findText("What about the side streets?");
        click("Leave us a review");
        click("Post");
        findText("Your review");
        assertEquals(3, start.store().list("ratings").stream().filter(rating -> rating.optString("target").equals("articles") && rating.optString("target_id").equals("1")).count());
        ((TextView) find(R.id.comment_text)).setText("Paint them green, please.");
        click("Post");
        findText("Paint them green, please.");
        assertEquals("1", start.store().findBy("ratings", "comment", "Paint them green, please.").getString("target_id"));
        start.stop();
    }

    @Test
    public void serverErrorAndLostNetworkShowTheirPages() throws Exception {
        AppStart start = AppStart.launch();
        start.openMenuItem("Daily menus");
        start.store().remove("daily_menus", start.store().find("daily_menus", 3));
        click("Bean soup and sausages");
        findText(RuntimeEnvironment.getApplication().getString(R.string.error_page_not_found));
        start.main.onBackPressed();
        start.stop();
        click("Fish menu");
        findText(RuntimeEnvironment.getApplication().getString(R.string.standard_no_internet_message));
    }

    /** Signs in by e-mail through the left menu's item. */
    private static void signIn(AppStart start, String email, String password) throws Exception {
        start.openMenuItem("Sign in");
        signInOnPopup(email, password);
    }

    private static void signInOnPopup(String email, String password) throws Exception {
        click("Sign in with e-mail");
        ((TextView) find(R.id.user_pass_login_field_email)).setText(email);
        ((TextView) find(R.id.user_pass_login_field_password)).setText(password);
        click("Sign in");
        await(() -> EVAppController.getInstance().getSessionManager().isLoggedIn());
    }

    /** How many replies the store holds to the rating of that id. */
    private static int replies(AppStart start, int ratingId) {
        int replies = 0;
        for (JSONObject rating : start.store().list("ratings")) {
            replies += rating.optInt("parent_id") == ratingId ? 1 : 0;
        }
        return replies;
    }

    /** Waits for a shown view of that id in any window, the top one first. */
    private static View find(int id) throws Exception {
        return await(() -> {
            WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
            String[] names = windows.getViewRootNames();
            for (int i = names.length - 1; i >= 0; i--) {
                View view = windows.getRootView(names[i]).findViewById(id);
                if (view != null && view.isShown()) {
                    return view;
                }
            }
            return null;
        });
    }

    /** The list row that holds the view. */
    private static View row(View view) {
        while (!(view.getParent() instanceof android.widget.AdapterView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void dailyMenusOfEachDayShareTheHeaderOfThatDay() throws Exception {
        ArrayList<Object> menus = new DailyMenuParser(get("/daily_menus.json")).getDailyMenus();
        List<String> names = new ArrayList<>();
        for (Object menu : menus) {
            names.add(((Event) menu).getName());
        }
        assertEquals(Arrays.asList("Soup and schnitzel", "Vegetarian menu", "Bean soup and sausages", "Pasta day", "Fish menu"), names);
        Event vegetarian = (Event) menus.get(1);
        assertEquals("22.50", vegetarian.getFormattedPrice());
        assertEquals("Vegetable risotto", vegetarian.getSections()[1][1]);

        DailyMenuAdapter adapter = new DailyMenuAdapter(EVAppController.getInstance(), menus);
        Calendar day = Calendar.getInstance();
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE), 0, 0, 0);
        day.set(Calendar.MILLISECOND, 0);
        assertEquals(day.getTimeInMillis(), adapter.getHeaderId(0));
        assertEquals(adapter.getHeaderId(0), adapter.getHeaderId(1));
        day.add(Calendar.DATE, 1);
        assertEquals(day.getTimeInMillis(), adapter.getHeaderId(2));
        assertEquals(adapter.getHeaderId(2), adapter.getHeaderId(3));
        assertTrue(adapter.getHeaderId(4) > adapter.getHeaderId(3));
    }

    @Test
    public void offersReadTheirListUnderEitherKeyAndTheRelatedOffersOfOne() throws Exception {
        JSONObject page = get("/offers.json");
        assertEquals(5, new OffersParser(page).getOffers().size());
        assertEquals(5, new OffersParser(new JSONObject().put("offer", page.get("offers"))).getOffers().size());
        assertTrue(new OffersParser(new JSONObject()).getOffers().isEmpty());

        Offer offer = new Offer(get("/offers/1/details.json?fields=related").getJSONObject("offer"));
        assertEquals("Caru' cu Bere", offer.getPlace().getName());
        assertEquals("Book a table", offer.getCallToAction().getName());
        assertEquals(2, offer.getRelatedOffers().size());
        Offer related = offer.getRelatedOffers().get(0);
        assertEquals("Student tickets at half price", related.getName());
        assertNull(related.getEndAt());
        assertEquals("Two beers for one", offer.getRelatedOffers().get(1).getName());
    }

    @Test
    public void ratingsReadWrappedOrBareWithRepliesAndKnowTheUsersOwn() throws Exception {
        Object mihai = server.store().findBy("users", "email", "mihai@example.com").get("id");
        EVAppController.getInstance().getSessionManager().onEmailLoggedIn(new JSONObject().put("user_token", "t").put("user_id", String.valueOf(mihai)));

        JSONArray wrapped = get("/profiles/101/ratings.json").getJSONArray("ratings");
        ArrayList<Review> ratings = new RatingsParser(wrapped).getRatings();
        assertEquals(Arrays.asList("Slow service", "Good beer", "Great food", "Busy"), titles(ratings));
        assertFalse(ratings.get(2).getCurrentUsersComment());
        assertTrue(ratings.get(3).getCurrentUsersComment());
        Review reply = ratings.get(2).getReplies().get(0);
        assertEquals("Thank you, see you soon!", reply.getComment());
        assertTrue(reply.getCurrentUsersComment());
        JSONArray bare = new JSONArray();
        for (int i = 0; i < wrapped.length(); i++) {
            bare.put(wrapped.getJSONObject(i).getJSONObject("rating"));
        }
        assertEquals(titles(ratings), titles(new RatingsParser(bare).getRatings()));

        ReviewSummary summary = new Place2(get("/places/101.json").getJSONObject("place")).getRatings();
        assertEquals(3.8f, summary.getAverage(), 0);
        assertEquals(3, summary.getMostRecent().size());
        assertNull(new Place2(get("/places/106.json").getJSONObject("place")).getRatings().getMostRecent());
    }

    @Test
    public void articleListTakesAnAdOverAnArticleAndDropsWhatIsNeither() throws Exception {
        JSONObject page = get("/articles.json");
        page.getJSONArray("articles").getJSONObject(1).put("ad", new JSONObject().put("name", "Bike shop"));
        page.getJSONArray("articles").put(new JSONObject().put("poll", new JSONObject()));
        ArrayList<Object> items = new ArticlesParser(page).getItems();
        assertEquals(5, items.size());
        assertEquals("New bike lanes on the main boulevard", ((Article) items.get(0)).getName());
        assertEquals("Bike shop", ((Promotion) items.get(1)).getName());
        assertTrue(items.get(4) instanceof Article);
    }

    private static JSONObject get(String path) throws Exception {
        try (Scanner scanner = new Scanner(new URL(server.baseUrl() + path).openStream(), "UTF-8")) {
            return new JSONObject(scanner.useDelimiter("\\A").next());
        }
    }

    private static List<String> titles(List<Review> ratings) {
        List<String> titles = new ArrayList<>();
        for (Review rating : ratings) {
            titles.add(rating.getTitle());
        }
        return titles;
    }
}
