/*
 * Registers routes over the shared JsonStore, first turning each seeded board's owner_email into a
 * user_id so that owner checks compare ids as for new boards. Its places.json and places/{id}.json
 * handlers go to the front of the route list and return null when the scope or id is not theirs.
 * publicItem, board and item rebuild the items, boards and board items into the app's JSON on each
 * read, with seed image paths made absolute. Board changes pass refuse first, which answers 404 or
 * 401. polyline and png produce the route lines and the webcam frames.
 */
package apistub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.awt.image.BufferedImage;
import java.util.function.IntBinaryOperator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the API stand-in (ApiServer): tour routes, bus routes and webcams, which the app reads as places
 * (places.json with "of_type tourist_route", "bus_route" or "webcam" in its scope; places/{id}.json), with
 * the polyline ("pkey") drawn through their points ("networks"); the city card (city_cards/{id}.json) and
 * its partners (places.json with "for_city_card {id}", from the places area's "places"); the boards (all, a
 * user's, those that hold a place, the signed-in user's), which only their owner changes, with the places, events and offers saved
 * on them; subscriptions (follow with push and e-mail choices, unfollow) of the signed-in user; and the
 * images of these items, drawn here: a plain colour for each name, and a webcam frame that changes every
 * second, so that a refresh fetches a new one. The seed's image paths are made absolute on the request's
 * host. Other places.json and places/{id}.json requests pass on to the places area (ApiServer.routeFirst).
 */
final class CityGuide implements ApiServer.Area {
    /** The of_type of a kind, which is also the type of its items' action, and its collection. */
    private static final String[][] KINDS = {
            {"tourist_route", "tour_routes"},
            {"bus_route", "bus_routes"},
            {"webcam", "webcams"},
    };
    /** The form field that names a board's item, and the item's kind. */
    private static final String[][] ITEM_FIELDS = {
            {"profile_uid", "place"},
            {"event_uid", "event"},
            {"place_offer_id", "offer"},
    };

    @Override
    public String seed() {
        return "cityguide";
    }

    @Override
    public void register(ApiServer server) {
        JsonStore store = server.store();
        // The seed names a board's owner by e-mail; the store holds the owner's id, as for new boards.
        try {
            for (JSONObject board : store.list("boards")) {
                if (board.has("owner_email")) {
                    board.put("user_id", owner(store, board).get("id")).remove("owner_email");
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server.routeFirst("GET", "places.json", request -> {
            Map<String, String> scope = scope(request);
            List<JSONObject> places = new ArrayList<>();
            if (scope.containsKey("for_city_card")) {
                JSONObject card = store.find("city_cards", scope.get("for_city_card"));
                JSONArray members = card == null ? new JSONArray() : card.getJSONArray("members");
                for (int i = 0; i < members.length(); i++) {
                    JSONObject member = members.getJSONObject(i);
                    JSONObject place = store.find("places", member.get("place_id"));
                    if (place != null && (!scope.containsKey("of_type") || scope.get("of_type").equals(member.optString("type")))) {
                        places.add(Response.obj("place", Places.summary(store, place, request, null)));
                    }
                }
                return Response.page(request, "places", places);
            }
            for (String[] kind : KINDS) {
                if (kind[0].equals(scope.get("of_type"))) {
                    for (JSONObject item : store.list(kind[1])) {
                        places.add(Response.obj("place", publicItem(request, store, item, kind[0])));
                    }
                    return Response.page(request, "places", places);
                }
            }
            return null;
        });
        server.routeFirst("GET", "places/{id}.json", request -> {
            for (String[] kind : KINDS) {
                JSONObject item = store.find(kind[1], request.pathParam("id"));
                if (item != null) {
                    return Response.ok(Response.obj("place", publicItem(request, store, item, kind[0])));
                }
            }
            return null;
        });
        server.route("GET", "webcams/{id}/image.png", request -> {
            JSONObject webcam = store.find("webcams", request.pathParam("id"));
            if (webcam == null) {
                return Response.error(404, "No such webcam");
            }
            // The sky darkens through the minute and the sun moves one column a second.
            long second = System.currentTimeMillis() / 1000 % 60;
            int sky = 0x4090e0 - (int) second * 0x010101;
            int ground = 0x308030 + (webcam.getInt("id") % 10) * 0x101000;
            return Response.png(png(320, 180, (x, y) -> y > 130 ? ground
                    : Math.abs(x - 20 - (int) second * 5) < 8 && Math.abs(y - 40) < 8 ? 0xffe060 : sky));
        });
        server.route("GET", "city_cards/{id}.json", request -> {
            JSONObject card = store.find("city_cards", request.pathParam("id"));
            if (card == null) {
                return Response.error(404, "No such city card");
            }
            JSONObject answer = new JSONObject(card.toString());
            answer.remove("members");
            answer.put("logo_url", absolute(request, card.optString("logo_url")));
            answer.put("cover_url", absolute(request, card.optString("cover_url")));
            return Response.ok(Response.obj("city_card", answer));
        });
        registerBoards(server, store);
        server.route("PUT", "subscriptions/{id}.json", request -> {
            if (request.user() == null) {
                return Response.error(401, "Sign in first");
            }
            JSONObject subscription = subscription(store, request.user(), request.param("type", ""), request.pathParam("id"));
            if (subscription == null) {
                // The profiles area reads what it follows under item_id, the places area under profile_id.
                subscription = store.add("subscriptions", Response.obj("user_id", request.user().get("id"),
                        "type", request.param("type", ""), "item_id", request.pathParam("id"), "profile_id", request.pathParam("id")));
            }
            subscription.put("has_push", "true".equals(request.param("subscription[has_push]")))
                    .put("has_email", "true".equals(request.param("subscription[has_email]")));
            return Response.ok(Response.obj("subscription", Response.obj("is_subscribed", true,
                    "has_push", subscription.get("has_push"), "has_email", subscription.get("has_email"))));
        });
        server.route("DELETE", "subscriptions/{id}.json", request -> {
            if (request.user() == null) {
                return Response.error(401, "Sign in first");
            }
            JSONObject subscription = subscription(store, request.user(), request.param("type", ""), request.pathParam("id"));
            // A seed place names its followers by e-mail.
            JSONObject place = "place".equals(request.param("type")) ? store.find("places", request.pathParam("id")) : null;
            JSONArray emails = place == null ? null : place.optJSONArray("subscriber_emails");
            int seeded = -1;
            for (int i = 0; emails != null && i < emails.length(); i++) {
                seeded = emails.optString(i).equals(request.user().optString("email")) ? i : seeded;
            }
            if (subscription == null && seeded < 0) {
                return Response.result(404, "You don't follow this");
            }
            if (subscription != null) {
                store.remove("subscriptions", subscription);
            }
            if (seeded >= 0) {
                emails.remove(seeded);
            }
            return Response.ok(Response.obj("subscription", Response.obj("is_subscribed", false)));
        });
    }

    private void registerBoards(ApiServer server, JsonStore store) {
        server.route("GET", "boards/all.json", request -> {
            List<JSONObject> boards = new ArrayList<>();
            for (JSONObject board : store.list("boards")) {
                boards.add(board(request, store, board, false));
            }
            Collections.reverse(boards);
            return Response.page(request, "boards", boards);
        });
        server.route("GET", "places/{id}/boards.json", request -> Response.page(request, "boards", boardsWith(request, store, request.pathParam("id"))));
        server.route("GET", "users/{id}/boards.json", request -> {
            List<JSONObject> boards = new ArrayList<>();
            for (JSONObject board : store.list("boards")) {
                JSONObject owner = owner(store, board);
                if (owner != null && String.valueOf(owner.opt("id")).equals(request.pathParam("id"))) {
                    boards.add(board(request, store, board, false));
                }
            }
            return Response.page(request, "boards", boards);
        });
        server.route("GET", "boards.json", request -> {
            if (request.user() == null) {
                return Response.error(401, "Sign in first");
            }
            String[] item = itemOf(request);
            JSONArray boards = new JSONArray();
            for (JSONObject board : store.list("boards")) {
                if (isOwner(store, board, request)) {
                    JSONObject json = board(request, store, board, false);
                    boards.put(item == null ? json : json.put("item_in_board", boardItem(store, board, item[0], item[1]) != null));
                }
            }
            return Response.ok(Response.obj("boards", boards));
        });
        server.route("POST", "boards.json", request -> {
            if (request.user() == null) {
                return Response.error(401, "Sign in first");
            }
            String name = request.param("board[name]", "").trim();
            if (name.isEmpty()) {
                return Response.result(422, "The board needs a name");
            }
            JSONObject board = store.add("boards", Response.obj("name", name,
                    "description", request.param("board[description]", ""), "user_id", request.user().get("id")));
            String[] item = itemOf(request);
            if (item != null) {
                store.add("board_items", Response.obj("board_id", board.get("id"), "kind", item[0], "item_id", item[1]));
            }
            return Response.json(201, Response.obj("board", board(request, store, board, true)));
        });
        server.route("GET", "boards/{id}.json", request -> {
            JSONObject board = store.find("boards", request.pathParam("id"));
            return board == null ? Response.error(404, "No such board")
                    : Response.ok(Response.obj("board", board(request, store, board, true)));
        });
        server.route("PUT", "boards/{id}.json", request -> {
            JSONObject board = store.find("boards", request.pathParam("id"));
            Response refused = refuse(store, board, request);
            if (refused != null) {
                return refused;
            }
            if (!request.param("board[name]", "").trim().isEmpty()) {
                board.put("name", request.param("board[name]").trim());
            }
            board.put("description", request.param("board[description]", board.optString("description")));
            return Response.ok(Response.obj("board", board(request, store, board, true)));
        });
        server.route("DELETE", "boards/{id}.json", request -> {
            JSONObject board = store.find("boards", request.pathParam("id"));
            Response refused = refuse(store, board, request);
            if (refused != null) {
                return refused;
            }
            for (JSONObject boardItem : store.list("board_items")) {
                if (boardItem.get("board_id").equals(board.get("id"))) {
                    store.remove("board_items", boardItem);
                }
            }
            store.remove("boards", board);
            return Response.result(200, "The board was deleted");
        });
        server.route("POST", "boards/{id}/board_items.json", request -> {
            JSONObject board = store.find("boards", request.pathParam("id"));
            Response refused = refuse(store, board, request);
            if (refused != null) {
                return refused;
            }
            String[] item = itemOf(request);
            if (item == null) {
                return Response.result(422, "Name the place, event or offer to save");
            }
            JSONObject boardItem = boardItem(store, board, item[0], item[1]);
            if (boardItem == null) {
                boardItem = store.add("board_items", Response.obj("board_id", board.get("id"), "kind", item[0], "item_id", item[1]));
            }
            return Response.json(201, Response.obj("board_item", boardItem));
        });
        server.route("DELETE", "boards/{id}/board_items/{item}.json", request -> {
            JSONObject board = store.find("boards", request.pathParam("id"));
            Response refused = refuse(store, board, request);
            if (refused != null) {
                return refused;
            }
            JSONObject boardItem = store.find("board_items", request.pathParam("item"));
            if (boardItem == null || !boardItem.get("board_id").equals(board.get("id"))) {
                return Response.error(404, "No such item on this board");
            }
            store.remove("board_items", boardItem);
            return Response.result(200, "The item was removed");
        });
    }

    /** The scope's entries by key: "of_type webcam,featured" gives {of_type: webcam, featured: ""}. */
    private static Map<String, String> scope(Request request) {
        Map<String, String> scope = new HashMap<>();
        for (String entry : request.param("scope", "").split(",")) {
            String[] parts = entry.trim().split(" ", 2);
            scope.put(parts[0], parts.length > 1 ? parts[1] : "");
        }
        return scope;
    }

    /** A route, bus route or webcam as the app's Place2 reads it. */
    private static JSONObject publicItem(Request request, JsonStore store, JSONObject item, String kind) throws Exception {
        JSONObject place = new JSONObject(item.toString());
        String id = String.valueOf(item.get("id"));
        place.put("action", Response.obj("type", kind, "value", id));
        place.put("logo_url", absolute(request, item.optString("logo_url", item.optString("cover_url"))));
        place.put("cover_url", absolute(request, item.optString("cover_url", item.optString("logo_url"))));
        JSONArray points = item.optJSONArray("networks");
        if (points != null) {
            place.put("pkey", polyline(points));
        }
        if (kind.equals("webcam")) {
            place.put("contact_details", new JSONArray().put(Response.obj("type", "website_url",
                    "label", "Live image", "value", absolute(request, "webcams/" + id + "/image.png"))));
        }
        JSONArray linked = (JSONArray) place.remove("linked_place_ids");
        if (linked != null) {
            JSONArray profiles = new JSONArray();
            for (int i = 0; i < linked.length(); i++) {
                JSONObject linkedPlace = store.find("places", linked.get(i));
                if (linkedPlace != null) {
                    profiles.put(Response.obj("name", linkedPlace.optString("name"), "logo_url", linkedPlace.optString("logo_url"),
                            "cover_url", linkedPlace.optString("cover_url"),
                            "action", Response.obj("type", "place", "value", String.valueOf(linkedPlace.get("id")))));
                }
            }
            place.put("linked_profiles", new JSONArray().put(Response.obj("label", "Places on the way", "profiles", profiles)));
        }
        return place;
    }

    /** A board as the app's Board reads it; its items only with withItems. */
    private static JSONObject board(Request request, JsonStore store, JSONObject board, boolean withItems) throws Exception {
        JSONArray items = new JSONArray();
        JSONArray gallery = new JSONArray();
        for (JSONObject boardItem : store.list("board_items")) {
            JSONObject item = boardItem.get("board_id").equals(board.get("id"))
                    ? item(request, store, boardItem.getString("kind"), boardItem.getString("item_id")) : null;
            if (item == null) {
                continue;
            }
            items.put(Response.obj("board_item", Response.obj("id", boardItem.get("id"), boardItem.getString("kind"), item)));
            String image = item.optString("cover_url", item.optString("photo_url", item.optString("logo_url")));
            if (!image.isEmpty()) {
                gallery.put(Response.obj("original", image, "thumb", image));
            }
        }
        JSONObject owner = owner(store, board);
        JSONObject json = Response.obj("id", board.get("id"), "name", board.optString("name"),
                "description", board.optString("description"), "board_items_count", items.length(),
                "image_url", gallery.length() > 0 ? gallery.getJSONObject(0).get("original") : "",
                "image_gallery", gallery, "is_mine", isOwner(store, board, request),
                "action", Response.obj("type", "board", "value", String.valueOf(board.get("id"))));
        if (owner != null) {
            json.put("user", Response.obj("id", owner.get("id"), "first_name", owner.optString("first_name"),
                    "last_name", owner.optString("last_name"), "avatar_url", owner.optString("avatar_url")));
        }
        return withItems ? json.put("board_items", items) : json;
    }

    /** The boards that hold the place of that id, as lists show them. */
    static List<JSONObject> boardsWith(Request request, JsonStore store, String placeId) throws Exception {
        List<JSONObject> boards = new ArrayList<>();
        for (JSONObject board : store.list("boards")) {
            if (boardItem(store, board, "place", placeId) != null) {
                boards.add(board(request, store, board, false));
            }
        }
        return boards;
    }

    /** The place (a route, bus route or webcam too), event or offer that a board item names, or null. */
    private static JSONObject item(Request request, JsonStore store, String kind, String id) throws Exception {
        if (kind.equals("place")) {
            for (String[] ownKind : KINDS) {
                JSONObject item = store.find(ownKind[1], id);
                if (item != null) {
                    return publicItem(request, store, item, ownKind[0]);
                }
            }
            JSONObject place = store.find("places", id);
            return place == null ? null : Places.summary(store, place, request, null);
        }
        return withAction((JSONObject) Places.withHost(store.find(kind.equals("event") ? "events" : "offers", id), request), kind);
    }

    /** A copy of another area's item with the action that opens it, unless it has one (or null for none). */
    private static JSONObject withAction(JSONObject item, String type) throws Exception {
        if (item == null || item.has("action")) {
            return item;
        }
        return new JSONObject(item.toString()).put("action", Response.obj("type", type, "value", String.valueOf(item.get("id"))));
    }

    private static String[] itemOf(Request request) {
        for (String[] field : ITEM_FIELDS) {
            if (!request.param(field[0], "").isEmpty()) {
                return new String[] {field[1], request.param(field[0])};
            }
        }
        return null;
    }

    private static JSONObject boardItem(JsonStore store, JSONObject board, String kind, String id) {
        for (JSONObject boardItem : store.list("board_items")) {
            if (boardItem.opt("board_id").equals(board.opt("id")) && boardItem.optString("kind").equals(kind)
                    && boardItem.optString("item_id").equals(id)) {
                return boardItem;
            }
        }
        return null;
    }

    /** The board's owner: the user who made it, or the seed's owner by e-mail. */
    private static JSONObject owner(JsonStore store, JSONObject board) {
        return board.has("user_id") ? store.find("users", board.opt("user_id"))
                : store.findBy("users", "email", board.optString("owner_email"));
    }

    private static boolean isOwner(JsonStore store, JSONObject board, Request request) {
        JSONObject owner = owner(store, board);
        return owner != null && request.user() != null && owner.opt("id").equals(request.user().opt("id"));
    }

    /** Why the request may not change the board, or null; plain text, as a 403 would sign the app out. */
    private static Response refuse(JsonStore store, JSONObject board, Request request) {
        if (board == null) {
            return Response.error(404, "No such board");
        } else if (!isOwner(store, board, request)) {
            return Response.error(401, "Only the board's owner can change it");
        }
        return null;
    }

    /** The user's stored subscription to the item of that type ("place", "event", "user") and id, or null. */
    static JSONObject subscription(JsonStore store, JSONObject user, String type, String id) {
        for (JSONObject subscription : store.list("subscriptions")) {
            if (user != null && subscription.opt("user_id").equals(user.opt("id"))
                    && subscription.optString("type").equals(type) && subscription.optString("item_id").equals(id)) {
                return subscription;
            }
        }
        return null;
    }

    /** A seed's image path on this server, as the app fetches it: on the request's host, under the API's base. */
    private static String absolute(Request request, String path) {
        return path.isEmpty() || path.startsWith("http") ? path : "http://" + request.header("Host") + "/api/v2.0/" + path;
    }

    /** The points' encoded polyline (the format that the app's MapUtils.decodePolyline reads). */
    static String polyline(JSONArray points) throws Exception {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (int i = 0; i < points.length(); i++) {
            long lat = Math.round(points.getJSONObject(i).getDouble("lat") * 1e5);
            long lng = Math.round(points.getJSONObject(i).getDouble("long") * 1e5);
            for (long delta : new long[] {lat - lastLat, lng - lastLng}) {
                long value = delta < 0 ? ~(delta << 1) : delta << 1;
                for (; value >= 0x20; value >>= 5) {
                    out.append((char) ((0x20 | (value & 0x1f)) + 63));
                }
                out.append((char) (value + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    /** An RGB PNG, pixel(x, y) giving each pixel as 0xRRGGBB. */
    static byte[] png(int width, int height, IntBinaryOperator pixel) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, pixel.applyAsInt(x, y));
            }
        }
        return StaticMaps.encode(image);
    }
}
