/*
 * Owns one shared OkHttpClient and turns a method, URL, headers and body into an enqueued
 * asynchronous call. getClient creates the client lazily, using double-checked locking on a
 * volatile field so only one client is built. execute builds the Request, enqueues it and returns
 * the Call, possibly after its callback has already run.
 */
package ro.dornevik.main.helpers.api;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpClient extends OkHttpClient {

    public enum HttpMethod {
        GET,
        POST,
        PUT,
        DELETE,
    }

    private static volatile OkHttpClient client = null;

    public static OkHttpClient getClient() {
        if(client == null){
            synchronized (HttpClient.class){
                if(client == null){
                    client = createClient();
                }
            }
        }

        return client;
    }

    private static OkHttpClient createClient() {
        // Connects and reads time out after 60 seconds, while writes get 120, which leaves more
        // time for uploads.
        return new OkHttpClient.Builder()
                .connectTimeout(60l, TimeUnit.SECONDS)
                .readTimeout(60l, TimeUnit.SECONDS)
                .writeTimeout(120l, TimeUnit.SECONDS)
                .build();
    }

    public static Call execute(HttpClient.HttpMethod method, String url, Headers headers, RequestBody body, Callback callback) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        switch (method) {
            case DELETE:
                // DELETE may go with or without a body. PUT and POST pass body as given, and
                // OkHttp rejects a null body for them.
                if (body == null) {
                    requestBuilder.delete();
                } else {
                    requestBuilder.delete(body);
                }
                break;
            case PUT:
                requestBuilder.put(body);
                break;
            case POST:
                requestBuilder.post(body);
                break;
            default:
                requestBuilder.get();
                break;
        }

        if (headers != null)
            requestBuilder.headers(headers);

        Request request = requestBuilder.build();
        Call call = HttpClient.getClient().newCall(request);
        call.enqueue(callback);

        return call;
    }
}
