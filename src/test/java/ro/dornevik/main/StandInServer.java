package ro.dornevik.main;

import apistub.ApiServer;

import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * The API stand-in for the test classes that read it without the app's start (AppStart starts its own):
 * start and stop around the class, and get(path) for the server's JSON answer.
 */
public final class StandInServer {
    public static ApiServer server;

    public static void start() throws Exception {
        server = ApiServer.start();
    }

    public static void stop() {
        server.stop();
    }

    public static JSONObject get(String path) throws Exception {
        try (Scanner scanner = new Scanner(new URL(server.baseUrl() + path).openStream(), "UTF-8")) {
            return new JSONObject(scanner.useDelimiter("\\A").next());
        }
    }
}
