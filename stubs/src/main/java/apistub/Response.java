package apistub;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the API stand-in (ApiServer): one answer. The app parses any JSON body as a result, whatever
 * the status (ApiRequest), so an answer that must reach the app's onError is plain text.
 */
public final class Response {
    final int status;
    final String body;
    final String type;
    /** The body's bytes when it is not text, or null. */
    final byte[] bytes;

    private Response(int status, String body, String type) {
        this(status, body, type, null);
    }

    private Response(int status, String body, String type, byte[] bytes) {
        this.status = status;
        this.body = body;
        this.type = type;
        this.bytes = bytes;
    }

    public static Response json(int status, Object json) {
        return new Response(status, json.toString(), "application/json");
    }

    public static Response ok(Object json) {
        return json(200, json);
    }

    /** The app's result shape: {"code": code, "message": message}, with the code as status too. */
    public static Response result(int code, String message) {
        return json(code, obj("code", code, "message", message));
    }

    /** A PNG image. */
    public static Response png(byte[] image) {
        return new Response(200, "", "image/png", image);
    }

    /** An image whose bytes are the chars of latin1 (as Request keeps an upload's content). */
    public static Response image(String type, String latin1) {
        return new Response(200, "", type, latin1.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
    }

    /** A plain-text error, which reaches the app's onError. */
    public static Response error(int status, String message) {
        return new Response(status, message, "text/plain");
    }

    /**
     * One page of items under key, with "total_pages": the query's page (from 1) and per_page (or
     * limit, else 20).
     */
    public static Response page(Request request, String key, List<JSONObject> items) {
        int perPage = request.intParam("per_page", request.intParam("limit", 20));
        int page = Math.max(1, request.intParam("page", 1));
        JSONArray array = new JSONArray();
        for (int i = (page - 1) * perPage; i < Math.min(items.size(), page * perPage); i++) {
            array.put(items.get(i));
        }
        int pages = (items.size() + perPage - 1) / perPage;
        return ok(obj(key, array, "total_pages", pages, "page", page));
    }

    /** A JSON object from key, value pairs. */
    public static JSONObject obj(Object... keysAndValues) {
        try {
            JSONObject object = new JSONObject();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return object;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
