package apistub;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the API stand-in (ApiServer): GET location_tags.json, the seed's countries with their cities,
 * each wrapped as the app's Country reads it ({"country": ...}, {"city": ...}). Given "lat" and "long",
 * "current_locations" holds the country of the nearest city, with that city alone.
 */
final class LocationTags implements ApiServer.Area {

    @Override
    public String seed() {
        return "location_tags";
    }

    @Override
    public void register(ApiServer server) {
        JsonStore store = server.store();
        server.route("GET", "location_tags.json", request -> {
            JSONArray countries = new JSONArray();
            JSONObject nearestCountry = null;
            JSONObject nearestCity = null;
            double best = Double.MAX_VALUE;
            for (JSONObject country : store.list("location_tags")) {
                countries.put(Response.obj("country", country));
                JSONArray cities = country.optJSONArray("cities");
                for (int i = 0; request.param("lat") != null && cities != null && i < cities.length(); i++) {
                    JSONObject city = cities.getJSONObject(i).getJSONObject("city");
                    JSONObject location = city.getJSONObject("location");
                    double dLat = location.getDouble("lat") - Double.parseDouble(request.param("lat"));
                    double dLong = location.getDouble("long") - Double.parseDouble(request.param("long", "0"));
                    if (dLat * dLat + dLong * dLong < best) {
                        best = dLat * dLat + dLong * dLong;
                        nearestCountry = country;
                        nearestCity = city;
                    }
                }
            }
            JSONObject answer = Response.obj("countries", countries);
            if (nearestCountry != null) {
                JSONObject current = new JSONObject(nearestCountry.toString());
                current.put("cities", new JSONArray().put(Response.obj("city", nearestCity)));
                answer.put("current_locations", new JSONArray().put(Response.obj("country", current)));
            }
            return Response.ok(answer);
        });
    }
}
