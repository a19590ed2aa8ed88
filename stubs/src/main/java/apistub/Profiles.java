package apistub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the API stand-in (ApiServer): notifications and user profiles. The "notifications" collection
 * (also counted by Settings) holds those meant for every device (no "user_id") and those of one user;
 * the seed names a user by "user_email" (also in its subscriptions) and dates a notification "days_ago",
 * both resolved on start. A device reads or deletes one meant for every device for itself alone: its
 * "devices" holds each device's "read" or "deleted".
 * A profile is built from the user and what the store holds for them: boards and subscriptions (items
 * of the "boards" and "subscriptions" collections whose "user_id" is theirs, or boards by "owner_email";
 * a subscription names what it follows by "type" and "item_id"; places also by "subscriber_emails") and
 * the places they own ("user_id" or "manager_emails" of a place).
 */
final class Profiles implements ApiServer.Area {
    /** Items that a profile section shows; its count is the total. */
    private static final int SECTION_ITEMS = 2;

    @Override
    public String seed() {
        return "profiles";
    }

    @Override
    public void register(ApiServer server) {
        JsonStore store = server.store();
        try {
            resolveSeed(store);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }

        server.route("GET", "device_notifications.json", request -> notifications(request, store, null));
        server.route("GET", "notifications.json", request -> request.user() == null
                ? Response.error(401, "Sign in first")
                : notifications(request, store, request.user().get("id")));
        for (String path : new String[] {"device_notifications/{id}.json", "notifications/{id}.json"}) {
            server.route("PUT", path, request -> {
                JSONObject notification = notification(request, store);
                if (notification == null) {
                    return Response.error(404, "No such notification");
                } else if (notification.has("user_id")) {
                    notification.put("has_been_read", true);
                } else {
                    deviceStates(notification).put(request.param("device_id", ""), "read");
                }
                return Response.result(200, "Read");
            });
            server.route("DELETE", path, request -> {
                JSONObject notification = notification(request, store);
                if (notification == null) {
                    return Response.error(404, "No such notification");
                } else if (notification.has("user_id")) {
                    store.remove("notifications", notification);
                } else {
                    deviceStates(notification).put(request.param("device_id", ""), "deleted");
                }
                return Response.result(200, "Deleted");
            });
        }

        server.route("GET", "users/{id}.json", request -> {
            JSONObject user = store.find("users", request.pathParam("id"));
            return user == null ? Response.error(404, "No such user") : Response.ok(Response.obj("user", profile(store, user, request.user())));
        });
        server.route("GET", "users/{id}/subscriptions.json", request -> {
            String type = request.param("type", "place");
            List<JSONObject> items = wrapped(followed(store, request.pathParam("id"), type), type);
            return Response.page(request, type.equals("event") ? "events" : "places", items);
        });
        server.route("GET", "users/{id}/my_profiles.json", request ->
                Response.page(request, "places", wrapped(owned(store, "places", request.pathParam("id")), "place")));
        server.route("GET", "users/{id}/avatar.jpg", request -> {
            JSONObject user = store.find("users", request.pathParam("id"));
            return user == null || !user.has("avatar") ? Response.error(404, "No avatar")
                    : Response.image("image/jpeg", user.getString("avatar"));
        });
    }

    /**
     * Gives the seed's notifications and subscriptions their user_id (from "user_email"), and notifications
     * their created_at (from "days_ago").
     */
    private static void resolveSeed(JsonStore store) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        List<JSONObject> seeded = new ArrayList<>(store.list("notifications"));
        seeded.addAll(store.list("subscriptions"));
        for (JSONObject notification : seeded) {
            if (notification.has("user_email")) {
                JSONObject user = store.findBy("users", "email", (String) notification.remove("user_email"));
                notification.put("user_id", user == null ? -1 : user.get("id"));
            }
            if (notification.has("days_ago")) {
                long millis = System.currentTimeMillis() - Math.round(notification.getDouble("days_ago") * 86400000L);
                notification.put("created_at", format.format(new Date(millis)));
                notification.remove("days_ago");
            }
        }
    }

    /**
     * Those meant for every device that the request's device has not deleted (userId null) or the user's,
     * newest first, up to "limit", each read as the device or the user has it; no page count.
     */
    private static Response notifications(Request request, JsonStore store, Object userId) throws Exception {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject notification : store.list("notifications")) {
            if (userId == null ? !notification.has("user_id") && !"deleted".equals(deviceState(notification, request))
                    : userId.equals(notification.opt("user_id"))) {
                mine.add(notification);
            }
        }
        mine.sort((a, b) -> b.optString("created_at").compareTo(a.optString("created_at")));
        JSONArray answer = new JSONArray();
        for (JSONObject notification : mine.subList(0, Math.min(mine.size(), request.intParam("limit", 50)))) {
            JSONObject shown = new JSONObject(notification.toString()).put("has_been_read", isRead(notification, request));
            shown.remove("devices");
            answer.put(Response.obj("notification", shown));
        }
        return Response.ok(Response.obj("notifications", answer));
    }

    /** Whether the notification shows as read to the request: the user's as it is stored, one for every device as its device has it. */
    static boolean isRead(JSONObject notification, Request request) {
        return notification.optBoolean("has_been_read") || "read".equals(deviceState(notification, request));
    }

    /** What the request's device did with a notification meant for every device: "read", "deleted", or null. */
    static String deviceState(JSONObject notification, Request request) {
        JSONObject states = notification.optJSONObject("devices");
        return states == null ? null : states.optString(request.param("device_id", ""), null);
    }

    private static JSONObject deviceStates(JSONObject notification) throws Exception {
        if (!notification.has("devices")) {
            notification.put("devices", new JSONObject());
        }
        return notification.getJSONObject("devices");
    }

    /** The notification of the path, when the request may see it: one for every device that its device has not deleted, or the user's own. */
    private static JSONObject notification(Request request, JsonStore store) {
        JSONObject notification = store.find("notifications", request.pathParam("id"));
        boolean device = request.path.startsWith("device_");
        if (notification == null || device == notification.has("user_id") || "deleted".equals(deviceState(notification, request))) {
            return null;
        }
        return device || request.user() != null && request.user().opt("id").equals(notification.opt("user_id")) ? notification : null;
    }

    /** The profile as UserProfile reads it, with its sections; viewer is the signed-in user or null. */
    private static JSONObject profile(JsonStore store, JSONObject user, JSONObject viewer) throws Exception {
        String id = String.valueOf(user.get("id"));
        int followers = 0;
        int followings = 0;
        boolean subscribed = false;
        for (JSONObject subscription : store.list("subscriptions")) {
            if (subscription.optString("type").equals("user")) {
                if (subscription.optString("item_id").equals(id)) {
                    followers++;
                    subscribed |= viewer != null && String.valueOf(viewer.get("id")).equals(subscription.optString("user_id"));
                }
                if (subscription.optString("user_id").equals(id)) {
                    followings++;
                }
            }
        }
        List<JSONObject> places = followed(store, id, "place");
        List<JSONObject> events = followed(store, id, "event");
        JSONArray sections = new JSONArray()
                .put(section("boards", "Boards", boards(store, id)))
                .put(section("followed_places", "Places followed", withAction(places, "place")))
                .put(section("followed_events", "Events followed", withAction(events, "event")));
        List<JSONObject> owned = withAction(owned(store, "places", id), "place");
        if (!owned.isEmpty()) {
            sections.put(section("my_profiles", "My places", owned));
        }
        String avatar = user.optString("avatar_url");
        return Response.obj("id", user.get("id"), "first_name", user.optString("first_name"),
                "last_name", user.optString("last_name"), "job_title", user.optString("job_title"),
                "avatar_url", avatar, "avatar_big_url", avatar,
                "active_profile_subscriptions_count", places.size(), "active_events_subscriptions_count", events.size(),
                "followers_count", followers, "followings_count", followings,
                "subscription", Response.obj("is_subscribed", subscribed), "sections", sections);
    }

    /** The user's boards with the action that opens them and the count of their items. */
    private static List<JSONObject> boards(JsonStore store, String userId) throws Exception {
        List<JSONObject> boards = withAction(owned(store, "boards", userId), "board");
        for (JSONObject board : boards) {
            int count = 0;
            for (JSONObject boardItem : store.list("board_items")) {
                count += boardItem.opt("board_id").equals(board.get("id")) ? 1 : 0;
            }
            board.put("board_items_count", count);
        }
        return boards;
    }

    private static JSONObject section(String type, String name, List<JSONObject> items) {
        JSONArray shown = new JSONArray();
        for (JSONObject item : items.subList(0, Math.min(items.size(), SECTION_ITEMS))) {
            shown.put(Response.obj("item", item));
        }
        return Response.obj("section", Response.obj("type", type, "name", name, "count", items.size(), "items", shown));
    }

    /**
     * The collection's items whose "user_id" is the user's, or that the seed gives them by e-mail: a board's
     * "owner_email", a place's "manager_emails".
     */
    private static List<JSONObject> owned(JsonStore store, String collection, String userId) {
        JSONObject user = store.find("users", userId);
        String email = user == null ? null : user.optString("email");
        List<JSONObject> owned = new ArrayList<>();
        for (JSONObject item : store.list(collection)) {
            if (item.optString("user_id").equals(userId) || email != null && (email.equals(item.optString("owner_email"))
                    || listed(item.optJSONArray("manager_emails"), email))) {
                owned.add(item);
            }
        }
        return owned;
    }

    /**
     * The places or events (type "place" or "event") that the user follows, those still in the store: by a
     * subscription, or for places by the seed's "subscriber_emails".
     */
    static List<JSONObject> followed(JsonStore store, String userId, String type) {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject subscription : owned(store, "subscriptions", userId)) {
            JSONObject item = subscription.optString("type").equals(type)
                    ? store.find(type.equals("event") ? "events" : "places", subscription.opt("item_id")) : null;
            if (item != null) {
                items.add(item);
            }
        }
        JSONObject user = store.find("users", userId);
        for (JSONObject place : type.equals("place") && user != null ? store.list("places") : new ArrayList<JSONObject>()) {
            if (listed(place.optJSONArray("subscriber_emails"), user.optString("email")) && !items.contains(place)) {
                items.add(place);
            }
        }
        return items;
    }

    private static boolean listed(JSONArray emails, String email) {
        for (int i = 0; emails != null && i < emails.length(); i++) {
            if (emails.optString(i).equals(email)) {
                return true;
            }
        }
        return false;
    }

    /** Each item as {type: item}, as the list parsers read them. */
    private static List<JSONObject> wrapped(List<JSONObject> items, String type) throws Exception {
        List<JSONObject> wrapped = new ArrayList<>();
        for (JSONObject item : withAction(items, type)) {
            wrapped.add(Response.obj(type, item));
        }
        return wrapped;
    }

    /** Copies of the items with the action that opens them, for those that have none. */
    private static List<JSONObject> withAction(List<JSONObject> items, String type) throws Exception {
        List<JSONObject> copies = new ArrayList<>();
        for (JSONObject item : items) {
            JSONObject copy = new JSONObject(item.toString());
            if (!copy.has("action")) {
                copy.put("action", Response.obj("type", type, "value", String.valueOf(item.get("id"))));
            }
            copies.add(copy);
        }
        return copies;
    }
}
