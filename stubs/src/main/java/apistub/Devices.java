package apistub;

import java.util.Map;

import org.json.JSONObject;

/**
 * Part of the API stand-in (ApiServer): device registration. POST devices.json stores the device's
 * "device[...]" fields under the app's own "device_id" (a device seen before keeps its entry) and answers
 * the server's id, which the app then sends as device_id and uses in its signature; PUT devices/{id}.json
 * updates it. Both keep the language that the request names and the realm of the city in its path.
 * POST user_setting/register_settings.json stores the signed-in user's settings.
 */
final class Devices implements ApiServer.Area {

    @Override
    public void register(ApiServer server) {
        JsonStore store = server.store();
        server.route("POST", "devices.json", request -> {
            JSONObject device = store.findBy("devices", "device_id", request.param("device_id", ""));
            if (device == null) {
                device = store.add("devices", Response.obj("device_id", request.param("device_id", "")));
            }
            return saved(device, request);
        });
        server.route("PUT", "devices/{id}.json", request -> {
            JSONObject device = store.find("devices", request.pathParam("id"));
            return device == null ? Response.error(404, "No such device") : saved(device, request);
        });
        server.route("POST", "user_setting/register_settings.json", request -> {
            if (request.user() == null) {
                return Response.error(401, "Sign in first");
            }
            copyFields(request, "user_settings", request.user());
            return Response.result(200, "Settings saved");
        });
    }

    private static Response saved(JSONObject device, Request request) throws Exception {
        copyFields(request, "device", device);
        device.put("lang", request.param("lang"));
        device.put("city", request.city == null ? null : request.city.optString("realm"));
        return Response.ok(Response.obj("code", 200, "device_id", String.valueOf(device.get("id"))));
    }

    /** Copies each "group[name]" field of the request into target under name. */
    static void copyFields(Request request, String group, JSONObject target) throws Exception {
        for (Map.Entry<String, String> field : request.params.entrySet()) {
            if (field.getKey().startsWith(group + "[") && field.getKey().endsWith("]")) {
                target.put(field.getKey().substring(group.length() + 1, field.getKey().length() - 1), field.getValue());
            }
        }
    }
}
