/*
 * Drives the app's listing screens through AppStart: offers, daily menus, a place's menu and price
 * list, articles and ratings. Each test taps shown texts and then checks three things: what
 * appears, which intents start, and which records the server's store holds. A new AppStart comes
 * from launch before each test and is stopped after it, so no session or store change carries
 * over. Taps and lookups go through the statically imported helpers, while the main activity, the
 * store and the left menu are reached through the start instance.
 */
package ro.dornevik.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ro.dornevik.main.AppStart.await;
import static ro.dornevik.main.AppStart.click;
import static ro.dornevik.main.AppStart.findText;
import static ro.dornevik.main.AppStart.findView;
import static ro.dornevik.main.AppStart.type;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import net.dornevik.android.explorero.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ro.dornevik.main.helpers.api.HttpClient;

/**
 * Jobs 17 to 20 and 27 from the app's start, against the API stand-in and its seed: offers, daily menus,
 * a place's menu and price list, articles, ratings. A tall screen lays out a whole page, so that what a
 * user scrolls to is shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class ListingsJobsTest {
    /**
     * Set anew by launch before every test; tests reach the main activity, the menu and the store
     * through it.
     */
    private AppStart start;

    @Before
    public void launch() throws Exception {
        start = AppStart.launch();
    }

    @After
    public void stop() {
        start.stop();
    }

    @Test
    public void offersListActiveAndPastAndOpenOne() throws Exception {
        start.openMenuItem("Offers");
        findText("Tasting menu for two");
        findText("Student tickets at half price");
        // Opening one offer shows its description and its call-to-action label.
        click("Lunch menu 20% off");
        findText("Every weekday between 12:00 and 15:00, the lunch menu costs 20% less.");
        findText("Book a table");
        // The place's name on the offer leads to the place, whose Offers tab lists that place's
        // offers, the opened one included. Past then switches the list to ended offers.
        click("Caru' cu Bere");
        click("Offers");
        findText("Two beers for one");
        findText("Lunch menu 20% off");
        click("Past");
        findText("Winter brunch");
        findText("Easter lunch");
    }

    @Test
    public void dailyMenusListOpenOneAndOrderByEmailOrPhone() throws Exception {
        start.openMenuItem("Daily menus");
        findText("Pasta day");
        findText("22.50 RON");
        click("Soup and schnitzel");
        findText("Pork schnitzel with mashed potatoes");
        click("Order");
        click("Order by e-mail");
        // An e-mail order starts a chooser, so the started intent is the chooser; the send intent
        // it wraps is read from its EXTRA_INTENT.
        Intent chooser = shadowOf(start.main).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("office@carucubere.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Order: Soup and schnitzel", email.getStringExtra(Intent.EXTRA_SUBJECT));

        // The call permission is granted first, so the test expects the ACTION_CALL intent right
        // after Call, with no permission request to answer.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click("Order");
        click("Order by phone");
        click("Call");
        Intent call = shadowOf(start.main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+40213137560", call.getDataString());
    }

    @Test
    public void placeMenuAndPriceListShowTheirItemsByCategory() throws Exception {
        start.openMenuItem("Daily menus");
        click("Soup and schnitzel");
        click("Caru' cu Bere");
        // The Menu screen groups items under category headers, so both a category name and an item
        // under it are looked up.
        click("Menu");
        findText("Soups");
        findText("Tripe soup");
        findText("Main courses");
        findText("Large");
        // Back returns to the place, whose Daily menus tab must not show a menu that appears in
        // the general list.
        start.main.onBackPressed();
        click("Daily menus");
        findText("Fish menu");
        assertNull(AppStart.findInWindows(view -> view instanceof TextView && ((TextView) view).getText().toString().equals("Pasta day")));
        // The four backs step out to the general daily menus list, where the vegetarian menu is
        // tapped next.
        start.main.onBackPressed();
        start.main.onBackPressed();
        start.main.onBackPressed();
        start.main.onBackPressed();
        click("Vegetarian menu");
        click("Samsara Foodhouse");
        click("Price list");
        findText("Platters");
        findText("Mezze platter");
        TextView price = findText("280 RON");
        // Climbs from the price text to the nearest ancestor that has a plain colour background,
        // which is the colour the price is drawn on.
        View box = price;
        while (!(box.getBackground() instanceof ColorDrawable)) {
            box = (View) box.getParent();
        }
        // The first colour span over characters 0 to 3, the digits "280", must differ from that
        // background colour, so the price can be read.
        assertNotEquals(((Spanned) price.getText()).getSpans(0, 3, ForegroundColorSpan.class)[0].getForegroundColor(), ((ColorDrawable) box.getBackground()).getColor());
        findText("Delivery in the city");
    }

    @Test
    public void articlesListPickASourceAndOpenOne() throws Exception {
        // Articles open from a start-screen tile rather than from the left menu.
        start.openTile("Articles");
        findText("Local team wins the cup");
        // The Sources list offers All sources as well as each source; picking one narrows the list
        // to that source.
        click("Sources");
        findText("All sources");
        click("Culture magazine");
        findText("A new exhibition at the art museum");
        click("The theatre festival is back");
        findText("Author: Maria Ionescu");
        findText("Where can I buy tickets?");
    }

    @Test
    public void placeRatingsAreListedAndItsManagerRepliesAndDeletesTheReply() throws Exception {
        // The signed-in user's ratings and replies carry a delete icon, while ratings from other
        // users carry a reply icon.
        signIn("mihai@example.com", "mihai-secret");
        click("Daily menus");
        click("Soup and schnitzel");
        findText("Book ahead on weekends.");
        findText("Thank you, see you soon!");

        // Send is tapped before anything is typed; the count staying at 1 shows that the empty
        // reply was not posted.
        rightIcon(findText("Great food")).performClick();
        click("Send");
        assertEquals(1, replies(5001));
        type(R.id.edit_text, "We have a new dessert, too.");
        click("Send");
        // Waits for the new reply's text view, so the count below is taken only after the post has
        // reached the store.
        View reply = await(() -> AppStart.findInWindows(view -> view.getId() == R.id.reply_text && ((TextView) view).getText().toString().equals("We have a new dessert, too.")));
        assertEquals(2, replies(5001));

        // On the user's own reply, the right icon deletes it; after the Yes confirmation, the
        // store goes back to one reply.
        rightIcon(reply).performClick();
        click("Yes");
        await(() -> replies(5001) == 1);
    }

    @Test
    public void placeRatingNeedsStarsAndIsSentInWholeStars() throws Exception {
        // As a guest, the review button leads to sign-in; the button is tapped again once signed
        // in.
        start.openMenuItem("Daily menus");
        click("Vegetarian menu");
        click("Leave us a review");
        AppStart.signIn("mihai@example.com", "mihai-secret");
        click("Leave us a review");
        type(R.id.comment_text, "Good falafel wraps.");
        type(R.id.comment_title, "Tasty");
        click("Post");
        // With text but no stars, Post leaves the form shown and stores nothing.
        findText("Your review");
        assertNull(start.store().findBy("ratings", "comment", "Good falafel wraps."));
        // The bar is set to 3.5 directly; the stored value is 4, so the half star is sent rounded
        // up to a whole star.
        AppStart.<RatingBar>findView(R.id.item_rating).setRating(3.5f);
        click("Post");
        findText("Good falafel wraps.");
        JSONObject rating = start.store().findBy("ratings", "comment", "Good falafel wraps.");
        assertEquals(4, rating.getInt("rating"));
        // Stored as a string; 105 is the same place id that the follow test in PlacesJobsTest
        // finds in the subscriptions store.
        assertEquals("105", rating.getString("target_id"));
    }

    @Test
    public void articleRatingsAreListedAndACommentIsLeft() throws Exception {
        signIn("mihai@example.com", "mihai-secret");
        start.openTile("Articles");
        click("New bike lanes on the main boulevard");
        View comment = findText("Finally, safer cycling!");
        // Climbs from the comment text to its row, the first ancestor that holds an item_rating
        // bar; that bar is not shown for this comment.
        while (comment.findViewById(R.id.item_rating) == null) {
            comment = (View) comment.getParent();
        }
        assertFalse(comment.findViewById(R.id.item_rating).isShown());
        ((View) findView(R.id.rating_average_stars).getParent()).findViewById(R.id.arrow_count).performClick();
        findText("What about the side streets?");
        click("Leave us a review");
        click("Post");
        findText("Your review");
        // After the empty post, the store holds three ratings targeting article 1; the comment
        // typed next posts without stars and is stored with target_id 1.
        assertEquals(3, start.store().list("ratings").stream().filter(rating -> rating.optString("target").equals("articles") && rating.optString("target_id").equals("1")).count());
        type(R.id.comment_text, "Paint them green, please.");
        click("Post");
        findText("Paint them green, please.");
        assertEquals("1", start.store().findBy("ratings", "comment", "Paint them green, please.").getString("target_id"));
    }

    @Test
    public void serverErrorAndLostNetworkShowTheirPages() throws Exception {
        start.openMenuItem("Daily menus");
        findText("Bean soup and sausages");
        // Daily menu 3 is removed only after the list has shown it, so opening it gets the
        // not-found page.
        start.store().remove("daily_menus", start.store().find("daily_menus", 3));
        click("Bean soup and sausages");
        findText(RuntimeEnvironment.getApplication().getString(R.string.error_page_not_found));
        start.main.onBackPressed();
        // Stopping the start here takes its server down, so the next tap gets the no-internet
        // message instead of the menu.
        start.stop();
        click("Fish menu");
        findText(RuntimeEnvironment.getApplication().getString(R.string.standard_no_internet_message));
    }

    @Test
    public void aReplyTappedTwiceBeforeItsAnswerIsPostedOnce() throws Exception {
        signIn("mihai@example.com", "mihai-secret");
        click("Daily menus");
        click("Soup and schnitzel");
        rightIcon(findText("Great food")).performClick();
        type(R.id.edit_text, "We have a new dessert, too.");
        // The Send label is not itself clickable, so the loop climbs to the clickable parent that
        // receives the taps.
        View send = findText("Send");
        while (!send.isClickable()) {
            send = (View) send.getParent();
        }
        // Two taps before any answer arrives; the store must end with the seeded reply plus
        // exactly one new one.
        send.performClick();
        send.performClick();
        await(() -> AppStart.findInWindows(view -> view.getId() == R.id.reply_text && ((TextView) view).getText().toString().equals("We have a new dessert, too.")));
        // Waits until the HTTP client has no calls running, so a second post, had it been sent,
        // would already be counted.
        await(() -> HttpClient.getClient().dispatcher().runningCallsCount() == 0);
        assertEquals(2, replies(5001));
    }

    @Test
    public void ratingsHeaderShowsThePlaceAverageOnOneLine() throws Exception {
        start.openMenuItem("Daily menus");
        click("Vegetarian menu");
        // The 4.5 average must be one text view with the rating_average id, not split over several
        // views.
        assertEquals(R.id.rating_average, findText("4.5").getId());
    }

    @Test
    public void aReplyOnThePlaceScreenReloadsThePlace() throws Exception {
        signIn("mihai@example.com", "mihai-secret");
        click("Restaurants");
        click("Caru' cu Bere");
        rightIcon(findText("Great food")).performClick();
        type(R.id.edit_text, "Try the new dessert.");
        click("Send");
        // The reply is looked up inside the place's list view and the share action must still be
        // shown, both of which hold once the place screen has reloaded.
        findText(start.main.findViewById(R.id.place_list_view), "Try the new dessert.");
        assertTrue(start.main.findViewById(R.id.action_share).isShown());
    }

    /** Signs in by e-mail through the left menu's item; the menu stays open. */
    private void signIn(String email, String password) throws Exception {
        start.openMenuItem("Sign in");
        AppStart.signIn(email, password);
    }

    /** How many replies the store holds to the rating of that id. */
    private int replies(int ratingId) {
        int replies = 0;
        for (JSONObject rating : start.store().list("ratings")) {
            // optInt gives 0 when parent_id is missing, so top-level ratings never match a
            // positive rating id.
            replies += rating.optInt("parent_id") == ratingId ? 1 : 0;
        }
        return replies;
    }

    /** The right icon (reply, or delete one's own reply) of the rating or reply that shows the view. */
    private static View rightIcon(View view) {
        // findViewById also checks the view itself, so the climb stops at the first ancestor whose
        // subtree holds a right_icon, which is the nearest rating or reply row.
        while (view.findViewById(R.id.right_icon) == null) {
            view = (View) view.getParent();
        }
        return view.findViewById(R.id.right_icon);
    }
}
