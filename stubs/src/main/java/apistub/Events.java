package apistub;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the API stand-in (ApiServer): events and the two "add" forms. GET events.json lists the store's
 * events, each under "event" as the app's Event2 reads it, filtered by the query's scope (on_day, on_month,
 * upcoming (not over), past (over), active, of_type, for_profile, children_of, outside_tag), sorted by start (latest first
 * for past) and paged, with the event types as the "filter_bar". GET events/{id}.json gives one event (with its web page on this server),
 * GET event_types.json the types. An event is answered with its seed pictures as addresses on this server
 * and the signed-in user's subscription to it. POST events.json stores a new event from the add-event
 * form's fields, its picture as its cover, which then shows in the list. GET profile_types.json gives the
 * place types by category, and POST places.json stores a new place in "places", with the fields that the
 * app's Place2 reads: its contacts as contact_details, its logo and its photos (the gallery) as uploads.
 *
 * The seed's event dates are days from today ("day", "time", "hours"), made into dates when the server
 * starts; its venues are places. An event's upcoming_dates are those of its dates that have not ended.
 */
final class Events implements ApiServer.Area {
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MM-dd-yyyy");

    @Override
    public String seed() {
        return "events";
    }

    @Override
    public void register(ApiServer server) {
        JsonStore store = server.store();
        try {
            for (JSONObject event : store.list("events")) {
                prepareSeedEvent(store, event);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Bad seed apistub/events.json", e);
        }
        server.route("GET", "events.json", request -> {
            List<JSONObject> found = new ArrayList<>();
            String[] scope = request.param("scope", "").split(",");
            boolean past = has(scope, "past");
            for (JSONObject event : store.list("events")) {
                if (matches(store, request, scope, event)) {
                    found.add(event);
                }
            }
            Comparator<JSONObject> byStart = Comparator.comparing(event -> time(event.optString("start_at")));
            found.sort(past ? byStart.reversed() : byStart);
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject event : found) {
                items.add(Response.obj("event", shown(store, event, request)));
            }
            Response page = Response.page(request, "events", items);
            JSONObject answer = new JSONObject(page.body);
            answer.put("filter_bar", Response.obj("filters", filters(store)));
            return Response.ok(answer);
        });
        server.route("GET", "events/{id}.json", request -> {
            JSONObject event = store.find("events", request.pathParam("id"));
            return event == null ? Response.error(404, "No such event") : Response.ok(Response.obj("event", shown(store, event, request)
                    .put("dornevik_website_url", "http://" + request.header("Host") + "/api/v2.0/pages/event-" + event.get("id"))));
        });
        server.route("GET", "event_types.json", request -> {
            JSONArray types = new JSONArray();
            for (JSONObject type : store.list("event_types")) {
                types.put(Response.obj("event_type", type));
            }
            return Response.ok(Response.obj("event_types", types));
        });
        server.route("POST", "events.json", request -> addEvent(store, request));
        server.route("GET", "profile_types.json", request -> {
            JSONArray categories = new JSONArray();
            for (JSONObject category : store.list("profile_categories")) {
                categories.put(Response.obj("profile_category", category));
            }
            return Response.ok(Response.obj("profile_categories", categories));
        });
        server.route("POST", "places.json", request -> addPlace(store, request));
    }

    /** Makes the seed's relative dates into dates and links the organizer and host to their places. */
    private static void prepareSeedEvent(JsonStore store, JSONObject event) throws Exception {
        JSONArray relative = event.optJSONArray("dates");
        JSONArray dates = new JSONArray();
        for (int i = 0; relative != null && i < relative.length(); i++) {
            JSONObject date = relative.getJSONObject(i);
            LocalDateTime start = LocalDate.now(ZoneOffset.UTC).plusDays(date.getInt("day"))
                    .atTime(LocalTime.parse(date.optString("time", "19:00")));
            dates.put(range(start, start.plusHours(date.optInt("hours", 2))));
        }
        complete(store, event, dates, event.optString("organizer_id"), event.optString("host_id", null));
    }

    /** Fills in the fields that Event2 reads and that the list's filters use. */
    private static void complete(JsonStore store, JSONObject event, JSONArray dates, String organizerId, String hostId) throws Exception {
        event.put("dates", dates);
        event.put("start_at", dates.getJSONObject(0).getString("start_at"));
        event.put("end_at", dates.getJSONObject(dates.length() - 1).getString("end_at"));
        JSONObject type = store.findBy("event_types", "key", event.optString("event_type"));
        event.put("event_type_name_label", type == null ? "" : type.optString("name"));
        event.put("organizer", summary(store.find("places", organizerId)));
        if (hostId != null) {
            event.put("host", summary(store.find("places", hostId)));
        }
        if (!event.has("cover")) {
            event.put("cover", Response.obj("ratio", 1.5));
        }
        event.put("has_reminder", true);
        event.put("action", Response.obj("type", "event", "value", String.valueOf(event.get("id"))));
    }

    /** A place as an event's organizer or host: the fields of Place2 that the event screens read. */
    private static JSONObject summary(JSONObject place) throws Exception {
        if (place == null) {
            return null;
        }
        String id = String.valueOf(place.get("id"));
        return Response.obj("id", id, "name", place.optString("name"), "logo_url", place.optString("logo_url"),
                "category", place.optString("category"), "location", place.optJSONObject("location"),
                "action", Response.obj("type", "place", "value", id));
    }

    /**
     * The event as the app gets it: its upcoming_dates are the dates not yet over, and it starts at the first
     * of them; its pictures are addresses on this server; its subscription is the signed-in user's.
     */
    private static JSONObject shown(JsonStore store, JSONObject event, Request request) throws Exception {
        JSONObject copy = (JSONObject) Places.withHost(event, request);
        JSONObject subscription = CityGuide.subscription(store, request.user(), "event", String.valueOf(event.get("id")));
        copy.put("subscription", subscription == null ? Response.obj("is_subscribed", false) : Response.obj("is_subscribed", true,
                "has_push", subscription.optBoolean("has_push", true), "has_email", subscription.optBoolean("has_email", true)));
        JSONArray dates = event.getJSONArray("dates");
        JSONArray upcoming = new JSONArray();
        for (int i = 0; i < dates.length(); i++) {
            if (!time(dates.getJSONObject(i).getString("end_at")).isBefore(now())) {
                upcoming.put(dates.getJSONObject(i));
            }
        }
        copy.put("upcoming_dates", upcoming);
        if (upcoming.length() > 0) {
            copy.put("start_at", upcoming.getJSONObject(0).getString("start_at"));
            copy.put("end_at", upcoming.getJSONObject(0).getString("end_at"));
        }
        return copy;
    }

    private static boolean matches(JsonStore store, Request request, String[] scope, JSONObject event) throws Exception {
        boolean outside = outsideTag(store, request, event);
        if (has(scope, "outside_tag") != outside) {
            return false;
        }
        JSONArray dates = event.getJSONArray("dates");
        for (String part : scope) {
            String entry = part.trim();
            String value = entry.contains(" ") ? entry.substring(entry.indexOf(' ') + 1).trim() : "";
            if (entry.startsWith("on_day ")) {
                LocalDateTime day = LocalDate.parse(value, DAY).atStartOfDay();
                if (!overlaps(dates, day, day.plusDays(1))) {
                    return false;
                }
            } else if (entry.startsWith("on_month ")) {
                LocalDateTime month = LocalDate.parse("01-" + value, DateTimeFormatter.ofPattern("dd-MM-yyyy")).atStartOfDay();
                if (!overlaps(dates, month, month.plusMonths(1))) {
                    return false;
                }
            } else if (entry.equals("upcoming") && !overlaps(dates, now(), LocalDateTime.MAX)) {
                return false;
            } else if (entry.equals("past") && overlaps(dates, now(), LocalDateTime.MAX)) {
                return false;
            } else if (entry.equals("active") && !overlaps(dates, now(), now().plusSeconds(1))) {
                return false;
            } else if (entry.startsWith("of_type ") && !value.equals(event.optString("event_type"))) {
                return false;
            } else if (entry.startsWith("for_profile ") && !isProfile(event, "organizer", value) && !isProfile(event, "host", value)) {
                return false;
            } else if (entry.startsWith("children_of ") && !value.equals(event.optString("parent_id"))) {
                return false;
            }
        }
        return true;
    }

    /** True when some date range ends after from and starts before to. */
    private static boolean overlaps(JSONArray dates, LocalDateTime from, LocalDateTime to) throws Exception {
        for (int i = 0; i < dates.length(); i++) {
            JSONObject date = dates.getJSONObject(i);
            if (time(date.getString("end_at")).isAfter(from) && time(date.getString("start_at")).isBefore(to)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isProfile(JSONObject event, String key, String id) {
        JSONObject profile = event.optJSONObject(key);
        return profile != null && id.equals(profile.optString("id"));
    }

    /**
     * True when the device has chosen a location tag and the event's tag is another city, not the chosen
     * one nor in the chosen country. Events without a tag are never outside.
     */
    private static boolean outsideTag(JsonStore store, Request request, JSONObject event) {
        JSONObject device = store.find("devices", request.param("device_id", ""));
        String chosen = device == null ? "" : device.optString("location_tag_id");
        String tag = event.optString("location_tag_id");
        if (chosen.isEmpty() || tag.isEmpty() || chosen.equals(tag)) {
            return false;
        }
        JSONObject country = store.find("location_tags", chosen);
        JSONArray cities = country == null ? null : country.optJSONArray("cities");
        for (int i = 0; cities != null && i < cities.length(); i++) {
            JSONObject city = cities.optJSONObject(i).optJSONObject("city");
            if (city != null && tag.equals(city.optString("id"))) {
                return false;
            }
        }
        return true;
    }

    /** The filter dialog's entries: all events first (an empty key), then one per event type. */
    private static JSONArray filters(JsonStore store) throws Exception {
        JSONArray filters = new JSONArray().put(Response.obj("name", "All events", "key", "", "image_url", ""));
        for (JSONObject type : store.list("event_types")) {
            filters.put(Response.obj("name", type.optString("name"), "key", type.optString("key"), "image_url", ""));
        }
        return filters;
    }

    /** The add-event form: name, type, start and end, organizer, then an address or a host place. */
    private static Response addEvent(JsonStore store, Request request) throws Exception {
        String name = request.param("event[name]", "");
        if (name.isEmpty()) {
            return Response.result(422, "The event needs a name.");
        }
        if (store.findBy("event_types", "key", request.param("event_types", "")) == null) {
            return Response.result(422, "Choose the type of the event.");
        }
        LocalDateTime start;
        LocalDateTime end;
        try {
            start = time(request.param("event_dates[start_at]", ""));
            end = time(request.param("event_dates[end_at]", ""));
        } catch (DateTimeParseException e) {
            return Response.result(422, "The event needs a start and an end.");
        }
        if (end.isBefore(start)) {
            return Response.result(422, "The event cannot end before it starts.");
        }
        String organizerId = request.param("event_organizer_id", "");
        if (store.find("places", organizerId) == null) {
            return Response.result(422, "Choose the organiser among the places.");
        }
        String hostId = request.param("host_id");
        if (hostId != null && store.find("places", hostId) == null) {
            return Response.result(422, "Choose the host among the places.");
        }
        JSONObject event = store.add("events", Response.obj("name", name,
                "description", request.param("event[description]", ""), "event_type", request.param("event_types")));
        if (request.param("location[address]") != null) {
            event.put("location", Response.obj("address", request.param("location[address]"),
                    "lat", Double.parseDouble(request.param("location[lat]", "0")),
                    "long", Double.parseDouble(request.param("location[long]", "0"))));
        }
        if (request.file("event[avatar]") != null) {
            event.put("cover_url", StaticMaps.upload(store, request.file("event[avatar]")));
        }
        if (request.user() != null) {
            event.put("user_id", request.user().opt("id"));
        }
        complete(store, event, new JSONArray().put(range(start, end)), organizerId, hostId);
        return Response.ok(shown(store, event, request));
    }

    /** The add-place form: a known place type, a name and an address with its coordinates. */
    private static Response addPlace(JsonStore store, Request request) throws Exception {
        JSONObject type = null;
        for (JSONObject category : store.list("profile_categories")) {
            JSONArray types = category.getJSONArray("profile_types");
            for (int i = 0; i < types.length(); i++) {
                JSONObject candidate = types.getJSONObject(i).getJSONObject("profile_type");
                if (candidate.optString("key").equals(request.param("profile_types", ""))) {
                    type = candidate;
                }
            }
        }
        if (type == null) {
            return Response.result(422, "Choose the type of the place.");
        }
        String name = request.param("profile[name]", "");
        String address = request.param("location[address]", "");
        if (name.isEmpty() || address.isEmpty() || request.param("location[lat]") == null || request.param("location[long]") == null) {
            return Response.result(422, "The place needs a name and an address.");
        }
        JSONObject place = store.add("places", Response.obj("name", name,
                "description", request.param("profile[description]", ""),
                "category", type.optString("name"), "category_labels", type.optString("name"),
                "profile_type", type.optString("key"),
                "location", Response.obj("address", address, "lat", Double.parseDouble(request.param("location[lat]")),
                        "long", Double.parseDouble(request.param("location[long]"))),
                "contact_details", new JSONArray(), "manage_profile", "true".equals(request.param("manage_profile")),
                "logo_url", request.file("profile[logo]") == null ? "" : StaticMaps.upload(store, request.file("profile[logo]")),
                "cover_url", "", "cover", Response.obj("ratio", 1.5), "subscription", Response.obj("is_subscribed", false)));
        for (String contact : new String[] {"phone", "website_url", "contact_email", "facebook_url"}) {
            String value = request.param("profile[" + contact + "]", "");
            if (!value.isEmpty()) {
                place.getJSONArray("contact_details").put(Response.obj("type", contact, "label", value, "value", value));
            }
        }
        JSONArray gallery = new JSONArray();
        for (JSONObject photo : request.files.getOrDefault("photo_gallery[]", new ArrayList<>())) {
            String path = StaticMaps.upload(store, photo);
            gallery.put(Response.obj("original", path, "thumb", path));
        }
        if (gallery.length() > 0) {
            place.put("gallery", gallery);
        }
        if (request.user() != null) {
            place.put("user_id", request.user().opt("id"));
        }
        place.put("action", Response.obj("type", "place", "value", String.valueOf(place.get("id"))));
        return Response.ok(place);
    }

    private static boolean has(String[] scope, String entry) {
        for (String part : scope) {
            if (part.trim().equals(entry)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject range(LocalDateTime start, LocalDateTime end) {
        return Response.obj("start_at", ISO.format(start), "end_at", ISO.format(end));
    }

    /** Dates are the app's "yyyy-MM-dd'T'HH:mm:ss", read as UTC as the app reads them. */
    private static LocalDateTime time(String text) {
        return LocalDateTime.parse(text, ISO);
    }

    private static LocalDateTime now() {
        return LocalDateTime.now(ZoneOffset.UTC);
    }
}
