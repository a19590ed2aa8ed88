package apistub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the API stand-in (ApiServer): incident reports. The categories with their subcategories, the
 * incidents newest first (all of them, filtered by the scope's "by_status", or one user's), one incident,
 * and a new report, posted as multipart by a signed-in user, whose images (every "assets[]" part) it keeps
 * as StaticMaps' uploads. Answers are in the shape that the app's IncidentReport and
 * EVIncidentCategoryItem read; seeded dates are set relative to the server's start, seeded pictures are
 * StaticMaps' images.
 * Also the stand-in for the geocoding service that the report screen asks for the address of a point
 * (its address setting points here): it answers an address made from the coordinates it is given.
 */
final class Incidents implements ApiServer.Area {
    private JsonStore store;

    @Override
    public String seed() {
        return "incidents";
    }

    @Override
    public void register(ApiServer server) {
        store = server.store();
        for (JSONObject incident : store.list("incidents")) {
            dateFromDaysAgo(incident);
            JSONArray messages = incident.optJSONArray("messages");
            for (int i = 0; messages != null && i < messages.length(); i++) {
                dateFromDaysAgo(messages.optJSONObject(i));
            }
        }
        server.route("GET", "incident_categories.json", request ->
                Response.ok(Response.obj("categories", new JSONArray(store.list("incident_categories")))));
        server.route("GET", "incidents.json", request -> {
            String status = scopeValue(request.param("scope", ""), "by_status");
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject incident : newestFirst()) {
                if (status == null || status.equals(incident.optString("status"))) {
                    found.add(answer(incident, base(request)));
                }
            }
            return Response.page(request, "incidents", found);
        });
        server.route("GET", "users/{id}/my_incidents.json", request -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject incident : newestFirst()) {
                JSONObject user = reporter(incident);
                if (user != null && String.valueOf(user.opt("id")).equals(request.pathParam("id"))) {
                    found.add(answer(incident, base(request)));
                }
            }
            return Response.page(request, "incidents", found);
        });
        server.route("GET", "incidents/{id}.json", request -> {
            JSONObject incident = store.find("incidents", request.pathParam("id"));
            return incident == null ? Response.error(404, "No such incident")
                    : Response.ok(Response.obj("incident", answer(incident, base(request))));
        });
        server.route("POST", "incidents.json", request -> {
            if (request.user() == null) {
                return Response.error(401, "Sign in first");
            }
            String summary = request.param("incident[summary]", "").trim();
            if (summary.isEmpty()) {
                return Response.result(422, "Describe the problem");
            }
            if (subcategory(request.param("incident[category_key]", "")) == null) {
                return Response.result(422, "Choose a category");
            }
            JSONObject location = Response.obj("lat", Double.parseDouble(request.param("incident[location_attributes][lat]", "0")),
                    "long", Double.parseDouble(request.param("incident[location_attributes][long]", "0")),
                    "address", request.param("incident[location_attributes][address]", ""));
            JSONArray gallery = new JSONArray();
            for (JSONObject file : request.files.getOrDefault("assets[]", new ArrayList<>())) {
                gallery.put(StaticMaps.upload(store, file));
            }
            JSONObject incident = store.add("incidents", Response.obj("summary", summary,
                    "category_key", request.param("incident[category_key]"), "status", "pending",
                    "user_id", request.user().get("id"), "created_at", format(new Date()), "location", location,
                    "notify_reporter", "true".equals(request.param("incident[notify_repoter]")), "gallery", gallery));
            return Response.result(201, "Thank you! Your report is registered under no. " + uid(incident) + ".");
        });
        // Unlike a real reverse-geocoding service, which looks up a street address for the point,
        // this stub puts no lookup behind the answer. Its one result's formatted address is only
        // the coordinates themselves, for example "48.14000 N, 17.11000 E". Any latlng made of two
        // parseable numbers gets status "OK".
        server.route("GET", "geocode/json", request -> {
            String[] point = request.param("latlng", "").split(",");
            JSONArray results = new JSONArray();
            try {
                double lat = Double.parseDouble(point[0]);
                double lng = Double.parseDouble(point[1]);
                results.put(Response.obj("formatted_address", String.format(Locale.ROOT, "%.5f %s, %.5f %s",
                        Math.abs(lat), lat < 0 ? "S" : "N", Math.abs(lng), lng < 0 ? "W" : "E")));
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                return Response.ok(Response.obj("results", results, "status", "INVALID_REQUEST"));
            }
            return Response.ok(Response.obj("results", results, "status", "OK"));
        });
    }

    /** The incident as the app reads it: category names, status, reporter, gallery and messages spelled out. */
    private JSONObject answer(JSONObject incident, String base) throws Exception {
        Object[] category = subcategory(incident.optString("category_key"));
        String status = incident.optString("status");
        JSONArray gallery = new JSONArray();
        JSONArray images = incident.optJSONArray("gallery");
        for (int i = 0; images != null && i < images.length(); i++) {
            String url = base + "/" + images.getString(i);
            gallery.put(Response.obj("original", url, "thumb", url));
        }
        JSONArray messages = new JSONArray();
        JSONArray seeded = incident.optJSONArray("messages");
        for (int i = 0; seeded != null && i < seeded.length(); i++) {
            JSONObject message = seeded.getJSONObject(i);
            JSONArray assets = new JSONArray();
            JSONArray files = message.optJSONArray("assets");
            for (int j = 0; files != null && j < files.length(); j++) {
                JSONObject file = files.getJSONObject(j);
                assets.put(Response.obj("file_type", file.optString("file_type"), "file_url", base + "/incident_files/" + file.optString("file_url")));
            }
            JSONObject user = message.has("user") ? message.getJSONObject("user") : person(store.findBy("users", "email", message.optString("user_email")));
            messages.put(Response.obj(message.optString("type"), Response.obj("id", i + 1, "created_at", message.optString("created_at"),
                    "message", message.optString("message"), "user", user, "assets", assets)));
        }
        return Response.obj("id", incident.get("id"), "uid", uid(incident), "created_at", incident.optString("created_at"),
                "summary", incident.optString("summary"),
                "parent_category", category == null ? "" : ((JSONObject) category[0]).optString("name"),
                "category", category == null ? "" : ((JSONObject) category[1]).optString("name"),
                "dornevik_website_url", base + "/pages/incident-" + incident.get("id"),
                "status", Response.obj("type", status, "name", store.object("incident_statuses").optString(status, status)),
                "gallery", gallery, "user", person(reporter(incident)), "location", incident.getJSONObject("location"),
                "messages", messages);
    }

    private JSONObject reporter(JSONObject incident) {
        return incident.has("user_id") ? store.find("users", incident.opt("user_id"))
                : store.findBy("users", "email", incident.optString("user_email"));
    }

    /** A user's public fields; an unknown user has only empty names. */
    private static JSONObject person(JSONObject user) {
        return user == null ? Response.obj("first_name", "", "last_name", "")
                : Response.obj("id", user.opt("id"), "first_name", user.optString("first_name"),
                "last_name", user.optString("last_name"), "avatar_url", user.optString("avatar_url"));
    }

    /** The category and the subcategory of a subcategory's key, or null. */
    private Object[] subcategory(String key) {
        for (JSONObject category : store.list("incident_categories")) {
            JSONArray subcategories = category.optJSONArray("subcategories");
            for (int i = 0; subcategories != null && i < subcategories.length(); i++) {
                if (subcategories.optJSONObject(i).optString("key").equals(key)) {
                    return new Object[] {category, subcategories.optJSONObject(i)};
                }
            }
        }
        return null;
    }

    private List<JSONObject> newestFirst() {
        List<JSONObject> incidents = store.list("incidents");
        incidents.sort((a, b) -> b.optString("created_at").compareTo(a.optString("created_at")));
        return incidents;
    }

    private static String uid(JSONObject incident) {
        return incident.optString("created_at").substring(0, 4) + "/" + incident.opt("id");
    }

    /** The value of "name value" among the scope's comma-separated entries, or null. */
    private static String scopeValue(String scope, String name) {
        for (String entry : scope.split(",")) {
            String[] parts = entry.trim().split(" ", 2);
            if (parts.length == 2 && parts[0].equalsIgnoreCase(name)) {
                return parts[1].trim();
            }
        }
        return null;
    }

    private static String base(Request request) {
        return "http://" + request.header("Host") + "/api/v2.0";
    }

    private static void dateFromDaysAgo(JSONObject item) {
        if (item == null || !item.has("days_ago")) {
            return;
        }
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_YEAR, -item.optInt("days_ago"));
        date.add(Calendar.HOUR_OF_DAY, -1);
        try {
            item.put("created_at", format(date.getTime()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        item.remove("days_ago");
    }

    /** The app's date form, read as GMT by SmartDate. */
    private static String format(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }
}
