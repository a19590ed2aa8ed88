package apistub;

import com.sun.net.httpserver.HttpExchange;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

import org.json.JSONObject;

/**
 * Part of the API stand-in (ApiServer): one request, with its query, form or multipart fields in one map.
 * A POST carrying "_method" counts as that method, as the app sends deletes and edits.
 */
public final class Request {
    /** The method that the request stands for, upper case. */
    public final String method;
    /** The method on the wire, which the signature covers. */
    public final String wireMethod;
    /** The path relative to the base path, such as "devices/12.json". */
    public final String path;
    /** The raw path on the wire, which the signature covers. */
    public final String rawPath;
    /** The city of the base path's segments, or null when the base path has none. */
    public final JSONObject city;
    /** The query's and the body's fields; a body field wins over a query field of the same name. */
    public final Map<String, String> params = new HashMap<>();
    /** The query's fields alone. */
    public final Map<String, String> query = new HashMap<>();
    /**
     * Uploaded files of a multipart body: field name to its parts in order (a repeated name such as
     * "assets[]" has several), each {"filename", "size", "content"}, the content's bytes as ISO-8859-1 chars.
     */
    public final Map<String, List<JSONObject>> files = new LinkedHashMap<>();
    private final HttpExchange exchange;
    private Matcher pathMatch;
    /** The signed-in user and their session, set by Auth when the request carries a known session token. */
    JSONObject user;
    JSONObject session;

    Request(HttpExchange exchange, String path, JSONObject city, byte[] body) throws Exception {
        this.exchange = exchange;
        this.path = path;
        this.city = city;
        this.rawPath = exchange.getRequestURI().getRawPath();
        this.wireMethod = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
        parseForm(exchange.getRequestURI().getRawQuery());
        query.putAll(params);
        String type = header("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9));
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
        String override = params.remove("_method");
        this.method = override != null && wireMethod.equals("POST") ? override.toUpperCase(Locale.ROOT) : wireMethod;
    }

    void setPathMatch(Matcher matcher) {
        pathMatch = matcher;
    }

    /** A {name} of the route's pattern. */
    public String pathParam(String name) {
        return pathMatch.group(name);
    }

    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String fallback) {
        String value = params.get(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    public int intParam(String name, int fallback) {
        try {
            return Integer.parseInt(params.get(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The first uploaded file of the field, or null. */
    public JSONObject file(String name) {
        List<JSONObject> parts = files.get(name);
        return parts == null ? null : parts.get(0);
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** The signed-in user, or null. */
    public JSONObject user() {
        return user;
    }

    public JSONObject session() {
        return session;
    }

    private void parseForm(String text) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private void parseMultipart(byte[] body, String boundary) throws Exception {
        // ISO-8859-1 maps each byte to one char, so offsets in the text are offsets in the body.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            String name = attribute(headers, "name");
            String filename = attribute(headers, "filename");
            if (name == null) {
                continue;
            }
            if (filename == null) {
                params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else {
                files.computeIfAbsent(name, key -> new ArrayList<>()).add(new JSONObject().put("filename", filename).put("size", content.length()).put("content", content));
            }
        }
    }

    private static String attribute(String headers, String name) {
        int start = headers.indexOf(" " + name + "=\"");
        if (start < 0) {
            start = headers.indexOf(";" + name + "=\"");
        }
        if (start < 0) {
            return null;
        }
        start += name.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }
}
