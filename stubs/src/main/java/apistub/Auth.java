package apistub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Part of the API stand-in (ApiServer): the checks of a signed request, as the app's
 * ApiRequest.Auth.PrefixedHmacAuth signs it. The header is Authorization: Token token="SIG", where SIG
 * is the HMAC-SHA256, in Base64 without padding, of the method and "host/path" (no scheme, no query),
 * keyed with the device id followed by the city's app secret. A signed request that carries a session
 * token ("auth_token") must name a session that the server holds. Either failure answers 403, which
 * the app takes for a lost session. Unsigned requests pass: the app signs only some.
 */
final class Auth {

    /** Returns the refusal, or null when the request passes (with its user set when it names a session). */
    static Response check(Request request, JsonStore store) throws Exception {
        String header = request.header("Authorization");
        if (header == null) {
            return null;
        }
        String signature = header.replaceFirst("^Token token=\"(.*)\"$", "$1");
        String signed = request.wireMethod + request.header("Host") + request.rawPath;
        List<JSONObject> cities = new ArrayList<>();
        if (request.city != null) {
            cities.add(request.city);
        } else {
            cities.addAll(store.list("cities"));
        }
        boolean valid = false;
        for (JSONObject city : cities) {
            valid |= signature.equals(sign(signed, request.query.getOrDefault("device_id", "") + city.optString("app_secret")));
        }
        if (!valid) {
            return Response.json(403, Response.obj("message", "The request's signature is not valid."));
        }
        String token = request.query.get("auth_token");
        if (token != null) {
            request.session = store.findBy("sessions", "user_token", token);
            if (request.session == null) {
                return Response.json(403, Response.obj("message", "Your session has expired. Please sign in again."));
            }
            request.user = store.find("users", request.session.opt("user_id"));
        }
        return null;
    }

    static String sign(String text, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] digest = mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(digest).replace("=", "");
    }
}
