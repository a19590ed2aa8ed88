package apistub;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the API stand-in (ApiServer): places, in the shapes that the app's Place2 and PlacesParser read.
 * GET places.json lists the seed's places as {"place": ...} entries, filtered by the "scope" entries that
 * the app's ApiQuery writes (of_type, for_profile_network, with_ids, with_attribute, featured,
 * within_range, outside_tag, closest / with_distance for the distance, and the filter bar's sorts), by
 * the filter bar's "s2" selection ("key a|b,key2 c" against the place's array under that key), by the
 * location tag that the calling device registered (its city, or its country's cities; outside_tag asks
 * for the others), sorted and paged (per_page or limit, else 20); page 1 adds "featured_places" and the
 * "filter_bar" with the selected options marked. GET places/map.json?scope=in_bounds s w n e zoom lists
 * the places inside the box. Every place has its web page (the seed's dornevik_page_url, else
 * pages/{action type}-{id}). GET places/{id}.json answers {"place": ...} with what the details screen
 * shows: opening hours of today and whether the place is open now, the ratings summary with the replies
 * (Listings), the signed-in user's subscription with its push and e-mail choices, followers, owners, the
 * groups that it belongs to (linked_profiles), the boards that hold it, its menu, price list and daily
 * menus (Listings' store) with their counts, and event and offer sections (offers not yet ended) from the
 * events and offers that the store holds for it. GET groups/{id}.json
 * answers a group (brand or place group) with sections listing its places. GET places/{id}/subscribers.json
 * pages the place's followers: the seed's, and the store's "subscriptions" items {"type": "place", "item_id", "user_id",
 * "is_subscribed"}. Seed strings starting with "images/" or "pages/" are answered as addresses on this
 * server, and the seed's e-mail lists and reviews are answered as users, each with the action that opens
 * them and the counts of what they follow.
 */
final class Places implements ApiServer.Area {
    private static final String[] PRIVATE_KEYS = {"subscriber_emails", "manager_emails", "reviews", "redeem_account_url"};

    @Override
    public String seed() {
        return "places";
    }

    @Override
    public void register(ApiServer server) {
        JsonStore store = server.store();
        server.route("GET", "places/map.json", request -> {
            String[] box = scope(request).getOrDefault("in_bounds", "-90 -180 90 180").split(" ");
            JSONArray found = new JSONArray();
            for (JSONObject place : store.list("places")) {
                JSONObject location = place.optJSONObject("location");
                if (location != null && between(location.optDouble("lat"), box[0], box[2])
                        && between(location.optDouble("long"), box[1], box[3])) {
                    found.put(Response.obj("place", summary(store, place, request, null)));
                }
            }
            return Response.ok(Response.obj("places", found));
        });
        server.route("GET", "places.json", request -> list(store, request));
        server.route("GET", "places/{id}.json", request -> {
            JSONObject place = store.find("places", request.pathParam("id"));
            return place == null ? Response.result(404, "Place not found")
                    : Response.ok(Response.obj("place", details(store, place, request)));
        });
        server.route("GET", "groups/{id}.json", request -> {
            JSONObject group = store.find("place_groups", request.pathParam("id"));
            if (group == null) {
                return Response.result(404, "Group not found");
            }
            JSONObject answer = details(store, group, request);
            JSONArray members = new JSONArray();
            List<JSONObject> memberPlaces = new ArrayList<>();
            for (JSONObject place : store.list("places")) {
                if (contains(place.optJSONArray("network_ids"), String.valueOf(group.get("id")))) {
                    members.put(Response.obj("place", summary(store, place, request, null)));
                    memberPlaces.add(place);
                }
            }
            JSONArray sections = answer.getJSONArray("profile_sections");
            sections.put(section("content", group.optString("name"), "description", group.optString("description")));
            if (answer.has("gallery")) {
                sections.put(section("photo_gallery", "Photos", "gallery", answer.get("gallery")));
            }
            sections.put(section("place_list", "Places", "places", members));
            for (JSONObject place : memberPlaces) {
                addLinkedSections(store, place, answer, request);
            }
            return Response.ok(Response.obj("place", answer));
        });
        server.route("GET", "places/{id}/subscribers.json", request -> {
            JSONObject place = store.find("places", request.pathParam("id"));
            if (place == null) {
                return Response.result(404, "Place not found");
            }
            List<JSONObject> users = subscribers(store, place);
            List<JSONObject> entries = new ArrayList<>();
            for (JSONObject user : users) {
                entries.add(Response.obj("user", user(store, user, request)));
            }
            return page(request, "subscribers", entries, null);
        });
    }

    private static Response list(JsonStore store, Request request) throws Exception {
        Map<String, String> scope = scope(request);
        Map<String, String> filters = filters(request.param("s2", ""));
        String ofType = scope.get("of_type");
        String withIds = scope.get("with_ids");
        double[] origin = point(scope.containsKey("closest") ? scope.get("closest") : scope.get("with_distance"));
        double[] range = point(scope.get("within_range"));
        JSONObject tag = selectedTag(store, request);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject place : store.list("places")) {
            boolean inTag = tag == null || inTag(store, place, tag);
            if ((ofType != null && !containsAny(place.optJSONArray("categories"), ofType.split("\\|")))
                    || (scope.containsKey("for_profile_network") && !contains(place.optJSONArray("network_ids"), scope.get("for_profile_network")))
                    || (withIds != null && !("|" + withIds + "|").contains("|" + place.get("id") + "|"))
                    || (scope.containsKey("featured") && !place.optBoolean("featured"))
                    || (scope.containsKey("with_attribute") && !hasAttribute(place, scope.get("with_attribute")))
                    || (range != null && distanceKm(range, place) > range[2])
                    || (scope.containsKey("outside_tag") ? tag == null || inTag : !inTag)) {
                continue;
            }
            boolean matches = true;
            for (Map.Entry<String, String> filter : filters.entrySet()) {
                matches &= containsAny(place.optJSONArray(filter.getKey()), filter.getValue().split("\\|"));
            }
            if (matches) {
                found.add(place);
            }
        }
        String order = request.param("order", "");
        if (scope.containsKey("by_rating") || order.startsWith("rating")) {
            found.sort(Comparator.comparingDouble(place -> -average(place)));
        } else if (scope.containsKey("by_created_at") || order.startsWith("created_at")) {
            found.sort(Comparator.comparing((JSONObject place) -> place.optString("created_at")).reversed());
        } else if (scope.containsKey("alphabetical")) {
            found.sort(Comparator.comparing(place -> place.optString("name").toLowerCase(Locale.ROOT)));
        } else if (scope.containsKey("closest") && origin != null) {
            found.sort(Comparator.comparingDouble(place -> distanceKm(origin, place)));
        }
        List<JSONObject> entries = new ArrayList<>();
        JSONArray featured = new JSONArray();
        for (JSONObject place : found) {
            JSONObject entry = Response.obj("place", summary(store, place, request, origin));
            entries.add(entry);
            if (place.optBoolean("featured")) {
                featured.put(entry);
            }
        }
        JSONObject filterBar = new JSONObject(store.object("place_filter_bar").toString());
        JSONArray groups = filterBar.getJSONArray("filters");
        for (int i = 0; i < groups.length(); i++) {
            String selected = "|" + filters.getOrDefault(groups.getJSONObject(i).getString("key"), "") + "|";
            JSONArray options = groups.getJSONObject(i).getJSONArray("options");
            for (int j = 0; j < options.length(); j++) {
                options.getJSONObject(j).put("selected", selected.contains("|" + options.getJSONObject(j).getString("filter") + "|"));
            }
        }
        return page(request, "places", entries, Response.obj("featured_places", featured, "filter_bar", withHost(filterBar, request)));
    }

    /** A page of entries under key, with "total_pages" and "page"; page 1 also carries firstPageExtras. */
    private static Response page(Request request, String key, List<JSONObject> entries, JSONObject firstPageExtras) throws Exception {
        int perPage = request.intParam("per_page", request.intParam("limit", 20));
        int page = Math.max(1, request.intParam("page", 1));
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * perPage; i < Math.min(entries.size(), page * perPage); i++) {
            items.put(entries.get(i));
        }
        JSONObject answer = Response.obj(key, items, "total_pages", (entries.size() + perPage - 1) / perPage, "page", page);
        if (page == 1 && firstPageExtras != null) {
            for (Iterator<String> keys = firstPageExtras.keys(); keys.hasNext(); ) {
                String extra = keys.next();
                answer.put(extra, firstPageExtras.get(extra));
            }
        }
        return Response.ok(answer);
    }

    /** The place as lists show it: its own fields, its action, today's hours, ratings, distance. */
    static JSONObject summary(JsonStore store, JSONObject place, Request request, double[] origin) throws Exception {
        JSONObject answer = (JSONObject) withHost(place, request);
        for (String key : PRIVATE_KEYS) {
            answer.remove(key);
        }
        String type = place.optString("action_type", "place");
        answer.put("action", Response.obj("type", type, "value", String.valueOf(place.get("id"))));
        if (!answer.has("dornevik_page_url")) {
            answer.put("dornevik_page_url", withHost("pages/" + type + "-" + place.get("id"), request));
        }
        JSONArray hours = place.optJSONArray("business_hours");
        if (hours != null && hours.length() == 7) {
            Calendar now = Calendar.getInstance();
            JSONObject today = hours.getJSONObject((now.get(Calendar.DAY_OF_WEEK) + 5) % 7);
            String time = String.format(Locale.ROOT, "%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
            boolean open = false;
            JSONArray ranges = today.getJSONArray("values");
            for (int i = 0; i < ranges.length(); i++) {
                open |= time.compareTo(ranges.getJSONArray(i).getString(0)) >= 0 && time.compareTo(ranges.getJSONArray(i).getString(1)) < 0;
            }
            answer.put("today_business_hours", today);
            answer.put("is_open", open);
        }
        if (place.has("reviews")) {
            answer.put("ratings", Listings.ratingSummary(store, "profiles", place.get("id"), request.user()));
        }
        answer.put("active_subscriptions_count", subscribers(store, place).size());
        if (origin != null && place.optJSONObject("location") != null) {
            answer.put("distance_in_km_from_user_location", String.format(Locale.ROOT, "%.2f", distanceKm(origin, place)));
        }
        return answer;
    }

    /** The place as its details screen shows it: the summary, followers, owners and linked sections. */
    private static JSONObject details(JsonStore store, JSONObject place, Request request) throws Exception {
        JSONObject answer = summary(store, place, request, null);
        List<JSONObject> subscribers = subscribers(store, place);
        JSONArray followers = new JSONArray();
        boolean subscribed = false;
        for (JSONObject subscriber : subscribers) {
            followers.put(user(store, subscriber, request));
            subscribed |= request.user() != null && subscriber.opt("id").equals(request.user().opt("id"));
        }
        answer.put("follower_users", followers);
        // A follower of the seed (by e-mail) has made no choices: both are on.
        JSONObject stored = CityGuide.subscription(store, request.user(), "place", String.valueOf(place.get("id")));
        answer.put("subscription", Response.obj("is_subscribed", subscribed, "has_push", subscribed && (stored == null || stored.optBoolean("has_push")),
                "has_email", subscribed && (stored == null || stored.optBoolean("has_email"))));
        JSONArray managers = place.optJSONArray("manager_emails");
        if (managers != null) {
            JSONArray users = new JSONArray();
            for (int i = 0; i < managers.length(); i++) {
                JSONObject manager = store.findBy("users", "email", managers.getString(i));
                if (manager != null) {
                    users.put(user(store, manager, request));
                }
            }
            JSONObject owners = Response.obj("users", users, "redeem_account_url", withHost(place.optString("redeem_account_url"), request));
            if (request.user() != null) {
                owners.put("access_profile", Response.obj("is_mine", isManager(place, request),
                        "url", withHost("pages/manage-" + place.get("id"), request)));
            }
            answer.put("owners", owners);
        }
        JSONArray groups = new JSONArray();
        for (JSONObject group : store.list("place_groups")) {
            if (contains(place.optJSONArray("network_ids"), String.valueOf(group.get("id")))) {
                groups.put(withHost(Response.obj("name", group.optString("name"), "logo_url", group.optString("logo_url"),
                        "cover_url", group.optString("cover_url"), "action", Response.obj("type", group.optString("action_type"), "value", String.valueOf(group.get("id")))), request));
            }
        }
        if (groups.length() > 0) {
            answer.put("linked_profiles", new JSONArray().put(Response.obj("label", "Part of", "profiles", groups)));
        }
        if (!answer.has("profile_sections")) {
            answer.put("profile_sections", new JSONArray());
        }
        String id = String.valueOf(place.get("id"));
        List<JSONObject> boards = CityGuide.boardsWith(request, store, id);
        answer.put("boards_count", boards.size());
        if (!boards.isEmpty()) {
            answer.getJSONArray("profile_sections").put(section("board_list", "Boards", "boards", new JSONArray(boards)));
        }
        int menuItems = Listings.productCount(store, "menus", id);
        int priceListItems = Listings.productCount(store, "price_lists", id);
        answer.put("has_menu", menuItems >= 0).put("menu_product_count", Math.max(0, menuItems))
                .put("has_price_list", priceListItems >= 0).put("price_list_count", Math.max(0, priceListItems))
                .put("daily_menu_count", Listings.dailyMenus(store, id).size());
        addLinkedSections(store, place, answer, request);
        return answer;
    }

    /** Adds an event list and an offer list section for the events and the offers not yet ended of the store that name the place. */
    private static void addLinkedSections(JsonStore store, JSONObject place, JSONObject answer, Request request) throws Exception {
        String id = String.valueOf(place.get("id"));
        JSONArray events = new JSONArray();
        for (JSONObject event : store.list("events")) {
            if (id.equals(idOf(event.optJSONObject("host"))) || id.equals(idOf(event.optJSONObject("organizer")))) {
                events.put(Response.obj("event", withHost(event, request)));
            }
        }
        JSONArray offers = new JSONArray();
        for (JSONObject offer : store.list("offers")) {
            if (id.equals(idOf(offer.optJSONObject("place"))) && !Listings.ended(offer, request)) {
                offers.put(Response.obj("offer", withHost(offer, request)));
            }
        }
        JSONArray sections = answer.getJSONArray("profile_sections");
        if (events.length() > 0) {
            answer.put("has_events", true).put("upcoming_events_count", answer.optInt("upcoming_events_count") + events.length());
            sections.put(section("event_list", "Events at " + place.optString("name"), "events", events));
        }
        if (offers.length() > 0) {
            answer.put("has_offers", true).put("active_offers_count", answer.optInt("active_offers_count") + offers.length());
            sections.put(section("offer_list", "Offers at " + place.optString("name"), "offers", offers));
        }
    }

    private static JSONObject section(String type, String name, String key, Object value) throws Exception {
        return Response.obj("profile_section", Response.obj("type", type, "name", name, key, value));
    }

    /** The seed's subscribers of the place and those of the store's subscriptions, once each. */
    private static List<JSONObject> subscribers(JsonStore store, JSONObject place) {
        Map<Object, JSONObject> users = new LinkedHashMap<>();
        JSONArray emails = place.optJSONArray("subscriber_emails");
        for (int i = 0; emails != null && i < emails.length(); i++) {
            JSONObject user = store.findBy("users", "email", emails.optString(i));
            if (user != null) {
                users.put(user.opt("id"), user);
            }
        }
        for (JSONObject subscription : store.list("subscriptions")) {
            if ("place".equals(subscription.optString("type")) && String.valueOf(place.opt("id")).equals(subscription.optString("item_id"))) {
                JSONObject user = store.find("users", subscription.opt("user_id"));
                if (user != null && subscription.optBoolean("is_subscribed", true)) {
                    users.put(user.opt("id"), user);
                } else if (user != null) {
                    users.remove(user.opt("id"));
                }
            }
        }
        return new ArrayList<>(users.values());
    }

    /**
     * A user as the app's UserProfile reads it, without the account's private fields: with the action that
     * opens their profile and the counts of the places and events that they follow.
     */
    private static JSONObject user(JsonStore store, JSONObject user, Request request) throws Exception {
        String id = String.valueOf(user.get("id"));
        return Response.obj("id", user.get("id"), "first_name", user.optString("first_name"), "last_name", user.optString("last_name"),
                "avatar_url", withHost(user.optString("avatar_url", "images/user-" + id + ".png"), request),
                "action", Response.obj("type", "user", "value", id),
                "active_profile_subscriptions_count", Profiles.followed(store, id, "place").size(),
                "active_events_subscriptions_count", Profiles.followed(store, id, "event").size());
    }

    private static boolean isManager(JSONObject place, Request request) {
        return request.user() != null && contains(place.optJSONArray("manager_emails"), request.user().optString("email"));
    }

    private static double average(JSONObject place) {
        JSONArray reviews = place.optJSONArray("reviews");
        double sum = 0;
        for (int i = 0; reviews != null && i < reviews.length(); i++) {
            sum += reviews.optJSONObject(i).optDouble("rating");
        }
        return reviews == null || reviews.length() == 0 ? 0 : sum / reviews.length();
    }

    /** The scope's entries, "key value" or a bare flag, each decoded again (the app encodes sorts twice). */
    private static Map<String, String> scope(Request request) throws Exception {
        Map<String, String> entries = new HashMap<>();
        for (String entry : request.param("scope", "").split(",")) {
            entry = URLDecoder.decode(entry.trim(), "UTF-8").trim();
            int space = entry.indexOf(' ');
            if (!entry.isEmpty()) {
                entries.put(space < 0 ? entry : entry.substring(0, space), space < 0 ? "" : entry.substring(space + 1).trim());
            }
        }
        return entries;
    }

    /** The filter bar's selection, "key a|b,key2 c", as key to "a|b". */
    private static Map<String, String> filters(String s2) {
        Map<String, String> filters = new HashMap<>();
        for (String group : s2.split(",")) {
            int space = group.trim().indexOf(' ');
            if (space > 0) {
                filters.put(group.trim().substring(0, space), group.trim().substring(space + 1));
            }
        }
        return filters;
    }

    /** The location tag (city or country) that the calling device registered, or null. */
    private static JSONObject selectedTag(JsonStore store, Request request) {
        JSONObject device = store.find("devices", request.param("device_id", ""));
        String tagId = device == null ? "" : device.optString("location_tag_id");
        for (JSONObject country : store.list("location_tags")) {
            if (tagId.equals(String.valueOf(country.opt("id")))) {
                return country;
            }
            JSONArray cities = country.optJSONArray("cities");
            for (int i = 0; cities != null && i < cities.length(); i++) {
                JSONObject city = cities.optJSONObject(i).optJSONObject("city");
                if (tagId.equals(String.valueOf(city.opt("id")))) {
                    return city;
                }
            }
        }
        return null;
    }

    private static boolean inTag(JsonStore store, JSONObject place, JSONObject tag) {
        String placeTag = place.optString("location_tag_id");
        if (placeTag.equals(String.valueOf(tag.opt("id")))) {
            return true;
        }
        JSONArray cities = tag.optJSONArray("cities");
        for (int i = 0; cities != null && i < cities.length(); i++) {
            if (placeTag.equals(String.valueOf(cities.optJSONObject(i).optJSONObject("city").opt("id")))) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasAttribute(JSONObject place, String title) {
        JSONArray attributes = place.optJSONArray("attributes");
        for (int i = 0; attributes != null && i < attributes.length(); i++) {
            if (attributes.optJSONObject(i).optString("title").equalsIgnoreCase(title.replace('-', ' '))) {
                return true;
            }
        }
        return false;
    }

    /** "lat lng [range]" as numbers, or null. */
    private static double[] point(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        String[] parts = text.split(" ");
        return new double[] {Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), parts.length > 2 ? Double.parseDouble(parts[2]) : 0};
    }

    /** Great-circle distance from the point to the place, in km; places without a location are far away. */
    private static double distanceKm(double[] from, JSONObject place) {
        JSONObject location = place.optJSONObject("location");
        if (location == null) {
            return Double.MAX_VALUE;
        }
        double dLat = Math.toRadians(location.optDouble("lat") - from[0]);
        double dLng = Math.toRadians(location.optDouble("long") - from[1]);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(from[0]))
                * Math.cos(Math.toRadians(location.optDouble("lat"))) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static boolean between(double value, String low, String high) {
        return value >= Double.parseDouble(low) && value <= Double.parseDouble(high);
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (String.valueOf(array.opt(i)).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static boolean containsAny(JSONArray array, String[] values) {
        for (String value : values) {
            if (contains(array, value)) {
                return true;
            }
        }
        return false;
    }

    private static String idOf(JSONObject item) {
        return item == null ? null : String.valueOf(item.opt("id"));
    }

    /** A copy of the JSON value, with each string starting "images/" or "pages/" made an address on this server. */
    static Object withHost(Object value, Request request) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject copy = new JSONObject();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                copy.put(key, withHost(((JSONObject) value).get(key), request));
            }
            return copy;
        }
        if (value instanceof JSONArray) {
            JSONArray copy = new JSONArray();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                copy.put(withHost(((JSONArray) value).get(i), request));
            }
            return copy;
        }
        if (value instanceof String && (((String) value).startsWith("images/") || ((String) value).startsWith("pages/"))) {
            return "http://" + request.header("Host") + "/api/v2.0/" + value;
        }
        return value;
    }
}
