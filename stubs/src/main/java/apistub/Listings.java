package apistub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the API stand-in (ApiServer): what places offer and what people say, in the shapes that the
 * app's OffersParser, DailyMenuParser, Menu2, ArticlesParser, RatingsParser and their models read.
 * <ul>
 * <li>GET offers.json (active offers, or those that the scope names: of_type, active, past, for_profile,
 * for_profile_network), with "filter_bar" (fields=filters) whose type filter comes back in s2;
 * offers/{place id}.json, the place's offers (active or past); offers/{id}/details.json, one offer with its
 * related offers (fields=related): the place's other offers and those of the same type, active ones.
 * "timestamp" (seconds) is the app's present.</li>
 * <li>GET daily_menus.json, the menus from today on (for_profile: of one place), grouped by day;
 * daily_menus/{id}.json, one menu, which counts a view.</li>
 * <li>GET menus/{place id}.json and price_lists/{place id}.json, the place's categories of products.</li>
 * <li>GET articles.json (newest first; for_source), articles/sources.json, articles/{id}.json
 * (fields=ratings adds the ratings summary).</li>
 * <li>Ratings of a place ("profiles") or an article: GET .../ratings.json (newest first unless
 * order=created_at ASC), GET .../ratings/fetch.json (the signed-in user's own), POST .../ratings.json (a new
 * rating, or with rating[parent_id] a reply), PUT .../ratings/patch.json (edits one's own rating),
 * DELETE profiles/{id}/ratings/{rating id}.json (one's own rating or reply); GET ratings/all.json, the
 * latest ratings of places with their place.</li>
 * </ul>
 * Seed dates are days relative to the present, fixed when the server starts. A place is the store's
 * "places" item of that id, with its ratings summary. A rating names its author by "user_email"; a place's
 * ratings start as its seed "reviews" and are written back there, so that Places' summary shows them.
 */
final class Listings implements ApiServer.Area {
    private static final long DAY = 24L * 3600 * 1000;

    @Override
    public String seed() {
        return "listings";
    }

    @Override
    public void register(ApiServer server) {
        JsonStore store = server.store();
        try {
            long now = System.currentTimeMillis();
            for (JSONObject offer : store.list("offers")) {
                offer.put("start_at", timestamp(now + offer.getInt("starts_in_days") * DAY));
                offer.put("end_at", offer.has("ends_in_days") ? timestamp(now + offer.getInt("ends_in_days") * DAY) : null);
                offer.put("place", Response.obj("id", String.valueOf(offer.get("place_id"))));
                offer.put("action", Response.obj("type", "offer", "value", String.valueOf(offer.get("id"))));
            }
            for (JSONObject menu : store.list("daily_menus")) {
                menu.put("date", day(now + menu.getInt("in_days") * DAY));
            }
            for (JSONObject article : store.list("articles")) {
                article.put("published_at", timestamp(now - article.getInt("published_days_ago") * DAY));
            }
            for (JSONObject rating : store.list("ratings")) {
                rating.put("created_at", timestamp(now - rating.getInt("created_days_ago") * DAY));
            }
            for (JSONObject place : store.list("places")) {
                JSONArray reviews = place.optJSONArray("reviews");
                for (int i = 0; reviews != null && i < reviews.length(); i++) {
                    store.add("ratings", new JSONObject(reviews.getJSONObject(i).toString()).put("target", "profiles").put("target_id", String.valueOf(place.get("id"))));
                }
                syncReviews(store, "profiles", place.get("id"));
            }
        } catch (JSONException e) {
            throw new IllegalStateException("Bad seed apistub/listings.json", e);
        }

        server.route("GET", "offers.json", request -> offers(store, request, null));
        server.route("GET", "offers/{id}.json", request -> offers(store, request, request.pathParam("id")));
        server.route("GET", "offers/{id}/details.json", request -> {
            JSONObject offer = store.find("offers", request.pathParam("id"));
            if (offer == null) {
                return Response.error(404, "No such offer");
            }
            JSONObject json = offer(store, offer, request);
            if (request.param("fields", "").contains("related")) {
                JSONArray related = new JSONArray();
                for (JSONObject other : store.list("offers")) {
                    boolean near = other.opt("place_id").equals(offer.opt("place_id")) || other.optString("type").equals(offer.optString("type"));
                    if (other != offer && near && !ended(other, request)) {
                        related.put(Response.obj("related_offer", offer(store, other, request)));
                    }
                }
                json.put("related_offers", related);
            }
            return Response.ok(Response.obj("offer", json));
        });

        server.route("GET", "daily_menus.json", request -> {
            List<JSONObject> found = dailyMenus(store, scope(request).get("for_profile"));
            JSONObject page = new JSONObject(Response.page(request, "menus", found).body);
            JSONArray days = new JSONArray();
            JSONArray menus = page.getJSONArray("menus");
            for (int i = 0; i < menus.length(); i++) {
                JSONObject menu = menus.getJSONObject(i);
                if (days.length() == 0 || !days.getJSONObject(days.length() - 1).getString("date").equals(menu.getString("date"))) {
                    days.put(Response.obj("date", menu.getString("date"), "menus", new JSONArray()));
                }
                days.getJSONObject(days.length() - 1).getJSONArray("menus").put(dailyMenu(store, menu, request));
            }
            return Response.ok(Response.obj("daily_menus", days, "total_pages", page.get("total_pages"), "page", page.get("page")));
        });
        server.route("GET", "daily_menus/{id}.json", request -> {
            JSONObject menu = store.find("daily_menus", request.pathParam("id"));
            if (menu == null) {
                return Response.error(404, "No such daily menu");
            }
            menu.put("view_count", menu.optInt("view_count") + 1);
            return Response.ok(Response.obj("daily_menu", dailyMenu(store, menu, request)));
        });

        server.route("GET", "menus/{id}.json", request -> products(store, "menus", request));
        server.route("GET", "price_lists/{id}.json", request -> products(store, "price_lists", request));

        server.route("GET", "articles.json", request -> {
            String source = scope(request).get("for_source");
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject article : store.list("articles")) {
                if (source == null || source.equals(article.optString("source_id"))) {
                    found.add(article);
                }
            }
            found.sort(Comparator.comparing((JSONObject article) -> article.optString("published_at")).reversed());
            List<JSONObject> wrapped = new ArrayList<>();
            for (JSONObject article : found) {
                wrapped.add(Response.obj("article", article(store, article, request)));
            }
            return Response.page(request, "articles", wrapped);
        });
        server.route("GET", "articles/sources.json", request -> {
            JSONArray sources = new JSONArray();
            for (JSONObject source : store.list("article_sources")) {
                sources.put(Response.obj("id", String.valueOf(source.get("id")), "name", source.getString("name"), "image_url", source.optString("image_url")));
            }
            return Response.ok(Response.obj("article_sources", sources));
        });
        server.route("GET", "articles/{id}.json", request -> {
            JSONObject article = store.find("articles", request.pathParam("id"));
            return article == null ? Response.error(404, "No such article") : Response.ok(Response.obj("article", article(store, article, request)));
        });

        for (String target : new String[] {"profiles", "articles"}) {
            server.route("GET", target + "/{id}/ratings.json", request -> {
                List<JSONObject> found = topRatings(store, target, request.pathParam("id"));
                if (request.param("order", "").endsWith("ASC")) {
                    Collections.reverse(found);
                }
                List<JSONObject> wrapped = new ArrayList<>();
                for (JSONObject rating : found) {
                    wrapped.add(Response.obj("rating", rating(store, rating, false)));
                }
                return Response.page(request, "ratings", wrapped);
            });
            server.route("GET", target + "/{id}/ratings/fetch.json", request -> {
                JSONObject own = request.user() == null ? null : ownRating(store, target, request.pathParam("id"), request.user());
                return own == null ? Response.error(404, "No rating of yours") : Response.ok(Response.obj("rating", rating(store, own, false)));
            });
            server.route("POST", target + "/{id}/ratings.json", request -> saveRating(store, target, request, false));
            server.route("PUT", target + "/{id}/ratings/patch.json", request -> saveRating(store, target, request, true));
            server.route("DELETE", target + "/{id}/ratings/{rating}.json", request -> {
                JSONObject rating = store.find("ratings", request.pathParam("rating"));
                if (request.user() == null) {
                    return Response.error(401, "Sign in first");
                } else if (rating == null || !rating.getString("target_id").equals(request.pathParam("id")) || !rating.getString("target").equals(target)) {
                    return Response.error(404, "No such rating");
                } else if (!rating.optString("user_email").equals(request.user().optString("email"))) {
                    return Response.error(422, "Only its author can delete a rating");
                }
                for (JSONObject reply : store.list("ratings")) {
                    if (rating.get("id").equals(reply.opt("parent_id"))) {
                        store.remove("ratings", reply);
                    }
                }
                store.remove("ratings", rating);
                syncReviews(store, target, request.pathParam("id"));
                return Response.result(200, "Rating deleted");
            });
        }
        server.route("GET", "ratings/all.json", request -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject rating : store.list("ratings")) {
                if (rating.getString("target").equals("profiles") && !rating.has("parent_id")) {
                    found.add(rating);
                }
            }
            found.sort(Comparator.comparing((JSONObject rating) -> rating.optString("created_at")).reversed());
            List<JSONObject> wrapped = new ArrayList<>();
            for (JSONObject rating : found) {
                wrapped.add(Response.obj("rating", rating(store, rating, false).put("place", place(store, rating.get("target_id"), request))));
            }
            return Response.page(request, "ratings", wrapped);
        });
    }

    /** The daily menus from today on, of the place of that id (or of all places for null), by day. */
    static List<JSONObject> dailyMenus(JsonStore store, String placeId) throws JSONException {
        String today = day(System.currentTimeMillis());
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject menu : store.list("daily_menus")) {
            if ((placeId == null || placeId.equals(menu.optString("place_id"))) && menu.getString("date").compareTo(today) >= 0) {
                found.add(menu);
            }
        }
        found.sort(Comparator.comparing((JSONObject menu) -> menu.optString("date")).thenComparing(menu -> menu.optInt("id")));
        return found;
    }

    /** How many products the place's menu ("menus") or price list ("price_lists") holds, or -1 when it has none. */
    static int productCount(JsonStore store, String collection, String placeId) {
        JSONObject list = store.findBy(collection, "place_id", placeId);
        JSONArray categories = list == null ? null : list.optJSONArray("category");
        int count = 0;
        for (int i = 0; categories != null && i < categories.length(); i++) {
            JSONArray products = categories.optJSONObject(i).optJSONObject("category").optJSONArray(collection.equals("menus") ? "products" : "price_list");
            count += products == null ? 0 : products.length();
        }
        return list == null ? -1 : count;
    }

    /** The ratings summary of a place ("profiles") or an article, as ReviewSummary reads it; user may be null. */
    static JSONObject ratingSummary(JsonStore store, String target, Object id, JSONObject user) throws Exception {
        List<JSONObject> ratings = topRatings(store, target, String.valueOf(id));
        double sum = 0;
        int rated = 0;
        JSONArray recent = new JSONArray();
        for (JSONObject rating : ratings) {
            if (rating.optInt("rating") > 0) {
                sum += rating.getInt("rating");
                rated++;
            }
            if (recent.length() < 2) {
                recent.put(rating(store, rating, false));
            }
        }
        return Response.obj("average", String.format(Locale.ROOT, "%.1f", rated == 0 ? 0 : sum / rated), "count", ratings.size(),
                "current_user_has_voted", user != null && ownRating(store, target, String.valueOf(id), user) != null,
                "can_reply", user != null && target.equals("profiles") && manages(store, user, id), "most_recent", recent);
    }

    private static Response offers(JsonStore store, Request request, String placeId) throws Exception {
        Map<String, String> scope = scope(request);
        Map<String, String> filters = new HashMap<>();
        for (String group : request.param("s2", "").split(",")) {
            if (group.contains(" ")) {
                filters.put(group.substring(0, group.indexOf(' ')), "|" + group.substring(group.indexOf(' ') + 1) + "|");
            }
        }
        String type = scope.get("of_type");
        String place = placeId != null ? placeId : scope.get("for_profile");
        String network = scope.get("for_profile_network");
        List<JSONObject> found = new ArrayList<>();
        Map<String, String> types = new LinkedHashMap<>();
        for (JSONObject offer : store.list("offers")) {
            JSONObject offerPlace = store.find("places", offer.get("place_id"));
            boolean matches = (type == null || type.equals(offer.optString("type")))
                    && (place == null || place.equals(offer.optString("place_id")))
                    && (network == null || offerPlace != null && offerPlace.optJSONObject("parent") != null
                            && network.equals(offerPlace.getJSONObject("parent").optString("id")))
                    && ended(offer, request) == scope.containsKey("past");
            if (matches) {
                types.put(offer.getString("type"), offer.getString("offer_type_label"));
                if (!filters.containsKey("type") || filters.get("type").contains("|" + offer.getString("type") + "|")) {
                    found.add(offer);
                }
            }
        }
        List<JSONObject> wrapped = new ArrayList<>();
        for (JSONObject offer : found) {
            wrapped.add(Response.obj("offer", offer(store, offer, request)));
        }
        JSONObject answer = new JSONObject(Response.page(request, "offers", wrapped).body);
        if (request.param("fields", "").contains("filters")) {
            JSONArray options = new JSONArray();
            for (Map.Entry<String, String> option : types.entrySet()) {
                options.put(Response.obj("name", option.getValue(), "filter", option.getKey(),
                        "selected", filters.containsKey("type") && filters.get("type").contains("|" + option.getKey() + "|")));
            }
            JSONArray groups = new JSONArray().put(Response.obj("name", "Type", "key", "type", "options", options));
            answer.put("filter_bar", Response.obj("filters", groups));
        }
        return Response.ok(answer);
    }

    /** Whether the offer ended before the app's present ("timestamp", in seconds; else now). */
    static boolean ended(JSONObject offer, Request request) throws Exception {
        String present = timestamp(Long.parseLong(request.param("timestamp", String.valueOf(System.currentTimeMillis() / 1000))) * 1000);
        return !offer.isNull("end_at") && offer.getString("end_at").compareTo(present) < 0;
    }

    private static JSONObject offer(JsonStore store, JSONObject offer, Request request) throws Exception {
        return Response.obj("id", offer.get("id"), "name", offer.get("name"), "description", offer.optString("description"),
                "start_at", offer.get("start_at"), "end_at", offer.opt("end_at"), "type", offer.get("type"),
                "offer_type_label", offer.get("offer_type_label"), "photo_url", offer.optString("photo_url"),
                "place", place(store, offer.get("place_id"), request), "call_to_action", offer.opt("call_to_action"),
                "action", offer.get("action"));
    }

    private static JSONObject dailyMenu(JsonStore store, JSONObject menu, Request request) throws Exception {
        JSONArray sections = new JSONArray();
        JSONArray seedSections = menu.getJSONArray("sections");
        for (int i = 0; i < seedSections.length(); i++) {
            sections.put(Response.obj("section", seedSections.get(i)));
        }
        return Response.obj("id", menu.get("id"), "name", menu.get("name"), "price", menu.get("price"), "currency", menu.get("currency"),
                "description", menu.optString("description"), "view_count", menu.optInt("view_count"), "start_at", menu.get("date"),
                "sections", sections, "profile", place(store, menu.get("place_id"), request),
                "action", Response.obj("type", "daily_menu", "value", String.valueOf(menu.get("id"))));
    }

    private static Response products(JsonStore store, String collection, Request request) throws Exception {
        JSONObject list = store.findBy(collection, "place_id", request.pathParam("id"));
        if (list == null) {
            return Response.error(404, "This place has no " + (collection.equals("menus") ? "menu" : "price list"));
        }
        return Response.ok(Response.obj("name", list.get("name"), "category", list.get("category"),
                "place", place(store, list.get("place_id"), request)));
    }

    private static JSONObject article(JsonStore store, JSONObject article, Request request) throws Exception {
        JSONObject source = store.find("article_sources", article.opt("source_id"));
        JSONObject json = Response.obj("id", article.get("id"), "name", article.get("name"), "content", article.optString("content"),
                "published_at", article.get("published_at"), "credited", article.optString("credited"), "url", article.optString("url"),
                "source_name", source == null ? "" : source.getString("name"), "cover_url", article.optString("cover_url"),
                "action", Response.obj("type", "article", "value", String.valueOf(article.get("id"))));
        if (request.param("fields", "").contains("ratings")) {
            json.put("ratings", ratingSummary(store, "articles", article.get("id"), request.user()));
        }
        return json;
    }

    /** The store's place of that id, with its ratings summary and an action opening it; only the id if unknown. */
    private static JSONObject place(JsonStore store, Object id, Request request) throws Exception {
        JSONObject place = store.find("places", id);
        JSONObject json = place == null ? Response.obj("id", String.valueOf(id)) : (JSONObject) Places.withHost(place, request);
        json.remove("reviews");
        json.remove("subscriber_emails");
        json.remove("manager_emails");
        if (!json.has("action")) {
            json.put("action", Response.obj("type", "place", "value", String.valueOf(id)));
        }
        return json.put("ratings", ratingSummary(store, "profiles", id, request.user()));
    }

    /** Whether the user manages the place of that id, and so may reply to its ratings. */
    private static boolean manages(JsonStore store, JSONObject user, Object id) {
        JSONObject place = store.find("places", id);
        JSONArray managers = place == null ? null : place.optJSONArray("manager_emails");
        for (int i = 0; managers != null && i < managers.length(); i++) {
            if (managers.optString(i).equals(user.optString("email"))) {
                return true;
            }
        }
        return false;
    }

    /** Gives a place ("profiles") its ratings, not replies, as the "reviews" that Places shows in its summary. */
    private static void syncReviews(JsonStore store, String target, Object id) throws JSONException {
        JSONObject place = store.find("places", id);
        if (target.equals("profiles") && place != null) {
            JSONArray reviews = new JSONArray();
            for (JSONObject rating : topRatings(store, target, String.valueOf(id))) {
                reviews.put(Response.obj("id", rating.get("id"), "rating", rating.optInt("rating"), "title", rating.optString("title"),
                        "comment", rating.optString("comment"), "created_at", rating.get("created_at"), "user_email", rating.optString("user_email")));
            }
            place.put("reviews", reviews);
        }
    }

    /** The target's ratings, not replies, newest first. */
    private static List<JSONObject> topRatings(JsonStore store, String target, String id) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject rating : store.list("ratings")) {
            if (rating.optString("target").equals(target) && rating.optString("target_id").equals(id) && !rating.has("parent_id")) {
                found.add(rating);
            }
        }
        found.sort(Comparator.comparing((JSONObject rating) -> rating.optString("created_at")).reversed());
        return found;
    }

    private static JSONObject ownRating(JsonStore store, String target, String id, JSONObject user) {
        for (JSONObject rating : topRatings(store, target, id)) {
            if (rating.optString("user_email").equals(user.optString("email"))) {
                return rating;
            }
        }
        return null;
    }

    /** A rating as Review reads it, with its replies (oldest first), each wrapped as {"reply": ...}. */
    private static JSONObject rating(JsonStore store, JSONObject rating, boolean isReply) throws Exception {
        JSONObject user = store.findBy("users", "email", rating.optString("user_email"));
        JSONObject json = Response.obj("id", rating.get("id"), "rating", rating.optInt("rating"), "title", rating.optString("title"),
                "comment", rating.optString("comment"), "created_at", rating.get("created_at"),
                "user", user == null ? new JSONObject() : Response.obj("id", user.get("id"),
                        "first_name", user.optString("first_name"), "last_name", user.optString("last_name"), "avatar_url", user.optString("avatar_url")));
        if (!isReply) {
            JSONArray replies = new JSONArray();
            for (JSONObject reply : store.list("ratings")) {
                if (rating.get("id").equals(reply.opt("parent_id"))) {
                    replies.put(Response.obj("reply", rating(store, reply, true)));
                }
            }
            json.put("replies", replies);
        }
        return json;
    }

    /**
     * A new rating, a reply (rating[parent_id]) or an edit of one's own rating. A place's rating needs 1 to 5
     * stars, an article's a comment; a user rates a target once, and edits it after.
     */
    private static Response saveRating(JsonStore store, String target, Request request, boolean edit) throws Exception {
        String id = request.pathParam("id");
        if (request.user() == null) {
            return Response.error(401, "Sign in first");
        } else if (store.find(target.equals("profiles") ? "places" : "articles", id) == null) {
            return Response.error(404, "Nothing to rate here");
        }
        String comment = request.param("rating[comment]", "");
        String parentId = request.param("rating[parent_id]");
        if (parentId != null) {
            JSONObject parent = store.find("ratings", parentId);
            if (parent == null || parent.has("parent_id") || !parent.getString("target_id").equals(id) || !parent.getString("target").equals(target)) {
                return Response.error(404, "No such rating to reply to");
            } else if (comment.isEmpty()) {
                return Response.result(422, "Write a reply first");
            }
            JSONObject reply = store.add("ratings", Response.obj("target", target, "target_id", id, "user_email", request.user().getString("email"),
                    "parent_id", parent.get("id"), "comment", comment, "created_at", timestamp(System.currentTimeMillis())));
            return Response.json(201, Response.obj("code", 201, "message", "Reply saved", "rating", rating(store, reply, true)));
        }
        int stars = request.intParam("rating[rating]", 0);
        if (target.equals("profiles") && (stars < 1 || stars > 5)) {
            return Response.result(422, "Give 1 to 5 stars");
        } else if (target.equals("articles") && comment.isEmpty()) {
            return Response.result(422, "Write a comment first");
        }
        JSONObject rating = ownRating(store, target, id, request.user());
        if (edit && rating == null) {
            return Response.error(404, "No rating of yours to change");
        } else if (!edit && rating != null) {
            return Response.result(422, "You have rated this already: change your rating instead");
        } else if (rating == null) {
            rating = store.add("ratings", Response.obj("target", target, "target_id", id, "user_email", request.user().getString("email"),
                    "created_at", timestamp(System.currentTimeMillis())));
        }
        rating.put("comment", comment).put("title", request.param("rating[title]", "")).put("rating", target.equals("profiles") ? stars : 0);
        syncReviews(store, target, id);
        return Response.json(edit ? 200 : 201, Response.obj("code", edit ? 200 : 201, "message", "Rating saved", "rating", rating(store, rating, false)));
    }

    /** The scope's entries: "key value" pairs and bare flags (mapped to ""), as ApiQuery builds them. */
    private static Map<String, String> scope(Request request) {
        Map<String, String> scope = new HashMap<>();
        for (String entry : request.param("scope", "").split(",")) {
            entry = entry.trim();
            if (!entry.isEmpty()) {
                int space = entry.indexOf(' ');
                scope.put(space < 0 ? entry : entry.substring(0, space), space < 0 ? "" : entry.substring(space + 1));
            }
        }
        return scope;
    }

    private static String timestamp(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /** The day of that moment in this machine's zone, as the app reads a daily menu's date. */
    private static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(millis));
    }
}
