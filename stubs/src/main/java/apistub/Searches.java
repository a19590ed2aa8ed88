package apistub;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the API stand-in (ApiServer): GET searches.json?q=...&types=events|places|..., the items of the
 * store's collections whose name (or title, or a user's names) holds q, ignoring case, under the keys and
 * in the shape that the app's HomeSectionsParser and MenuEntry read, each with the action that opens it.
 * Each type searches the collection of the same name, which its area's seed fills.
 */
final class Searches implements ApiServer.Area {
    /** type of the query, collection, key of the answer, key of each entry, type of the entry's action. */
    private static final String[][] TYPES = {
            {"places", "places", "place", "place", "place"},
            {"events", "events", "events", "event", "event"},
            {"offers", "offers", "offers", "offer", "offer"},
            {"menus", "menus", "menu", "menu", "menu"},
            {"price_list", "price_lists", "price_list", "price_list", "price_list"},
            {"users", "users", "user", "user", "user"},
    };

    @Override
    public void register(ApiServer server) {
        JsonStore store = server.store();
        server.route("GET", "searches.json", request -> {
            String query = request.param("q", "").toLowerCase(Locale.ROOT);
            String types = "|" + request.param("types", "") + "|";
            JSONObject answer = new JSONObject();
            for (String[] type : TYPES) {
                if (!types.contains("|" + type[0] + "|")) {
                    continue;
                }
                JSONArray found = new JSONArray();
                for (JSONObject item : store.list(type[1])) {
                    String name = item.optString("name", item.optString("title",
                            (item.optString("first_name") + " " + item.optString("last_name")).trim()));
                    if (!query.isEmpty() && name.toLowerCase(Locale.ROOT).contains(query)) {
                        found.put(Response.obj(type[3], entry(item, name, type[4])));
                    }
                }
                answer.put(type[2], found);
            }
            return Response.ok(answer);
        });
    }

    private static JSONObject entry(JSONObject item, String name, String actionType) throws Exception {
        String id = String.valueOf(item.get("id"));
        return Response.obj("id", item.get("id"), "uid", id, "name", name,
                "first_name", item.optString("first_name"), "last_name", item.optString("last_name"),
                "category", item.optString("category"), "category_labels", item.optString("category"),
                "event_type_name_label", item.optString("category"), "image_url", item.optString("image_url", item.optString("avatar_url")),
                "place_id", item.optString("place_id"), "place_name", item.optString("place_name"),
                "action", Response.obj("type", actionType, "value", id));
    }
}
