package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend API (README, "Stand-ins"): an HTTP server on 127.0.0.1 on a free port,
 * started in-process by the tests and the start. It answers under the app's base path, "/api/v2.0" or
 * "/api/v2.0/{cityKey}/{cityRealm}", from a JSON store filled with the seed files in
 * resources/apistub/ and with what the app sends.
 *
 * Each area of the API is one class of routes with one seed file; a new area adds its line to AREAS.
 */
public final class ApiServer {

    /** An area of the API: registers its routes; its seed is apistub/{seed()}.json, or none. */
    public interface Area {
        void register(ApiServer server);

        default String seed() {
            return null;
        }
    }

    /** Answers one request, or returns null to pass it on to the next route of the same path (routeFirst). */
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    private static Area[] areas() {
        return new Area[] {new Devices(), new Settings(), new Accounts(), new LocationTags(), new Searches(), new Places(), new StaticMaps(), new CityGuide(), new Incidents(), new Listings(), new Profiles(), new Events()};
    }

    private static final String API = "/api/v2.0/";

    private final JsonStore store = new JsonStore();
    private final List<Object[]> routes = new ArrayList<>();
    private HttpServer http;

    public static ApiServer start() throws IOException {
        ApiServer server = new ApiServer();
        for (Area area : areas()) {
            if (area.seed() != null) {
                server.loadSeed(area.seed());
            }
            area.register(server);
        }
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.http.createContext("/", server::serve);
        server.http.setExecutor(Executors.newCachedThreadPool());
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** The API's base address, such as "http://127.0.0.1:40123/api/v2.0". */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + API.substring(0, API.length() - 1);
    }

    public JsonStore store() {
        return store;
    }

    /** pattern is relative to the base path, with {name} for a path parameter: "devices/{id}.json". */
    public void route(String method, String pattern, Handler handler) {
        String regex = Pattern.quote(pattern).replaceAll("\\{(\\w+)\\}", "\\\\E(?<$1>[^/]+)\\\\Q");
        routes.add(new Object[] {method, Pattern.compile(regex), handler});
    }

    /**
     * A route for some of the requests of a path that another area serves (places.json of one type): it is
     * tried before the other routes, whatever the order of the areas, and passes on what it answers null to.
     */
    public void routeFirst(String method, String pattern, Handler handler) {
        route(method, pattern, handler);
        routes.add(0, routes.remove(routes.size() - 1));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            response = dispatch(exchange);
        } catch (Exception e) {
            response = Response.error(500, e.toString());
        }
        byte[] body = response.bytes != null ? response.bytes : response.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", response.bytes != null ? response.type : response.type + "; charset=utf-8");
        exchange.sendResponseHeaders(response.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Response dispatch(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getRawPath();
        if (!path.startsWith(API)) {
            return Response.error(404, "Not found: " + path);
        }
        path = path.substring(API.length());
        String[] segments = path.split("/", 3);
        JSONObject city = null;
        if (segments.length == 3) {
            JSONObject candidate = store.findBy("cities", "realm", segments[1]);
            if (candidate != null && candidate.optString("channel_id").equals(segments[0])) {
                city = candidate;
                path = segments[2];
            }
        }
        Request request = new Request(exchange, path, city, readAll(exchange.getRequestBody()));
        Response refused = Auth.check(request, store);
        if (refused != null) {
            return refused;
        }
        for (Object[] route : routes) {
            Matcher matcher = ((Pattern) route[1]).matcher(path);
            if (route[0].equals(request.method) && matcher.matches()) {
                request.setPathMatch(matcher);
                Response response = ((Handler) route[2]).handle(request);
                if (response != null) {
                    return response;
                }
            }
        }
        return Response.error(404, "No route for " + request.method + " " + path);
    }

    private void loadSeed(String name) throws IOException {
        InputStream in = ApiServer.class.getResourceAsStream("/apistub/" + name + ".json");
        if (in == null) {
            throw new IOException("Missing seed apistub/" + name + ".json");
        }
        try {
            store.load(new JSONObject(new String(readAll(in), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            throw new IOException("Bad seed apistub/" + name + ".json: " + e.getMessage(), e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
