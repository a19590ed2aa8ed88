/*
 * Describes one API call and runs it asynchronously. Builder fixes the method, URL, body, callback
 * and an authenticated flag. start registers the request with EVAppController. send lets the
 * configured Auth scheme rewrite the request's headers, adds query parameters and enqueues the
 * call through HttpClient. Replies arrive on an OkHttp worker thread: a 403 on an authenticated
 * request logs the user out and relaunches the app, while any other body is parsed as JSON, judged
 * empty or not, and handed to ApiCallback. Failures other than cancellation reach
 * onNetworkFailure.
 */
package ro.dornevik.main.helpers.api;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.helpers.Logger;
import ro.dornevik.main.models.ScreenInfo;
import ro.dornevik.main.toolbox.ICHttpException;

public class ApiRequest {

    public interface ApiCallback {
        void onNetworkFailure();
        void onError(String errorMessage);
        void onResponse(JSONObject response, boolean isEmptyDataset);
    }

    public interface CompletionListener {
        void onFinished();
    }

    private static final String TAG = "b";

    private ApiCallback callback;
    private HttpClient.HttpMethod method;
    private Headers headers;
    private RequestBody body;
    private String url;
    /**
     * Holds the Call returned by HttpClient.execute and is set again inside each callback. It
     * stays null until send runs, which is why isCanceled reports true and cancel does nothing
     * before then.
     */
    private Call call;
    /**
     * When true, send runs the auth scheme and adds the apv and user-token parameters;
     * Builder.authenticate or prepare sets it.
     */
    private boolean authenticated;

    /**
     * Called only after the body parsed as a JSON object and the ApiCallback ran. It is not called
     * on a network failure, on the 403 path or when parsing fails.
     */
    private CompletionListener finishListener;

    public void setFinishListener(CompletionListener completionListener){
        finishListener = completionListener;
    }

    /**
     * Copies the builder's fields. From here the request owns headers, which the HMAC and token
     * schemes replace when send runs.
     */
    private ApiRequest(Builder builder) {
        this.callback = builder.callback;
        this.url = builder.url;
        this.method = builder.method;
        this.headers = builder.headers;
        this.body = builder.body;
        this.authenticated = builder.authenticated;
    }

    /**
     * Only hands the request to the controller's addHttpCall and returns it for chaining; it does
     * not itself call send.
     */
    public ApiRequest start() {
        EVAppController.getInstance().addHttpCall(this);
        return this;
    }

    public void send() {
        String token = "";
        String modifiedUrl = url;

        if(authenticated){
            // This must run before HttpClient.execute reads headers, because the HMAC and token
            // schemes rebuild this.headers with an Authorization entry. The HMAC signature is
            // taken over url alone, before apv or any other parameter is appended.
            token = EVAppController.getInstance().getAppSettings().getAuthProvider().authorize(this);
            // Joins with "&" when a query already exists and with "?" otherwise, so
            // ".../devices.json?lang=en" becomes ".../devices.json?lang=en&apv=<version>". Each
            // later parameter uses the same rule.
            modifiedUrl += ((modifiedUrl.contains("?")) ? "&" : "?") + "apv="+ String.valueOf(ScreenInfo.getAppVersion(EVAppController.getInstance()));
        }

        // For a logged-in user, the parameter name comes from the active scheme's getKey and its
        // value is the session manager's user token.
        if(authenticated && EVAppController.getInstance().getSessionManager().isLoggedIn()){
            modifiedUrl += ((modifiedUrl.contains("?")) ? "&" : "?") +
                    EVAppController.getInstance().getAppSettings().getAuthProvider().getKey() + "=" +
                    EVAppController.getInstance().getSessionManager().getFacebookUserToken();
        }

        // the request is sent without the access token and channel uid parameters added below
        String requestUrl = modifiedUrl;

        if (!token.isEmpty()) {
            try {
                // The token is URL-encoded because an HMAC signature is Base64 and can contain "+"
                // and "/".
                modifiedUrl += ((modifiedUrl.contains("?")) ? "&" : "?");
                modifiedUrl += "access_token=" + URLEncoder.encode(token, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        String channelUid = EVAppController.getInstance().getAppSettings().getEmptyText();
        if(!channelUid.isEmpty()){
            modifiedUrl += ((modifiedUrl.contains("?")) ? "&" : "?") + "channel_uid=" + channelUid;
        }

        // Logs, and later reports, the URL as the Builder built it, without any parameter that
        // send added.
        Logger.info(TAG, url);
        final String finalUrl = url;

        // execute enqueues and returns at once, so both callbacks below run on an OkHttp worker
        // thread, not on the main thread.
        call = HttpClient.execute(method, requestUrl, headers, body, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The call can end before execute returns it, so the field is set here too.
                ApiRequest.this.call = call;
                if(ApiRequest.this.call != null) {
                    String message;
                    // A cancel is recognised either from the call's flag or from the "Canceled"
                    // exception message. A cancelled request skips onNetworkFailure, crash
                    // reporting and removeHttpCall, and is only logged.
                    if (ApiRequest.this.call.isCanceled() || (e.getMessage() != null && e.getMessage().equals("Canceled"))) {
                        message = "request canceled";
                    } else {
                        message = "request failed with exception: " + e.toString();

                        if (callback != null)
                            callback.onNetworkFailure();

                        // Crashlytics gets a report only when the controller says a network is
                        // available and Fabric is enabled, so failures while offline are not
                        // reported.
                        if(EVAppController.getInstance().isNetworkAvailable()) {
                            if (EVAppController.getInstance().getAppSettings().shouldUseFabric()) {
                                String errorMessage = "No Internet Error:" + e.toString() + ", Url:" + finalUrl;
                                Crashlytics.logException(new Exception(errorMessage));
                            }
                        }

                        EVAppController.getInstance().removeHttpCall(ApiRequest.this);
                    }

                    Logger.warn(TAG, message);
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                ApiRequest.this.call = call;
                Logger.info(TAG, "response code:" + response.code());

                // A 403 on an authenticated request is handled as a rejected session. Pending
                // calls are cleared, the session is logged out, any server message is toasted and
                // the launch activity is restarted. Neither ApiCallback nor finishListener is
                // called.
                if(response.code() == 403 && authenticated){

                    final EVAppController controller = EVAppController.getInstance();
                    // The body can be read only once, so it is kept as a string for the JSON parse
                    // below.
                    String responseBody = response.body().string();

                    controller.clearHttpCalls();
                    controller.getSessionManager().logout();

                    try {
                        JSONObject json = new JSONObject(responseBody);
                        final String message = json.optString("message");
                        if(message != null && !message.isEmpty()){
                            // Toasts must be shown on the main thread and this callback runs on an
                            // OkHttp worker, hence the post to a Handler on the main looper.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(controller, message, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Intent launchIntent = controller.getPackageManager().getLaunchIntentForPackage(controller.getPackageName());
                    // NEW_TASK allows starting an activity from outside an activity. CLEAR_TOP
                    // removes any activities above the launch activity if it is already running.
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    controller.startActivity(launchIntent);

                    // Returning here bypasses the try/finally below, so this path calls
                    // clearHttpCalls rather than removeHttpCall.
                    return;
                }

                try {
                    // string() consumes the body. An empty or non-object body throws JSONException
                    // and goes to the catch below.
                    JSONObject object = new JSONObject(response.body().string());
                    Iterator<String> keysItr = object.keys();
                    boolean isEmptyObject = true;

                    // The loop stops at the first key that proves the reply has content.
                    // total_pages is ignored, arrays and objects count only when non-empty, and
                    // any Integer or String counts, even an empty string. Booleans, doubles, longs
                    // and JSON null do not count, so {"ok":true} is judged empty.
                    while (keysItr.hasNext() && isEmptyObject) {
                        String key = keysItr.next();
                        Object value = object.opt(key);

                        if(key.equals("total_pages")) {
                            // the page count alone does not make the response non-empty
                        } else if (value instanceof JSONArray) {
                            JSONArray array = (JSONArray)value;
                            if(array.length() > 0)
                                isEmptyObject = false;
                        } else if(value instanceof JSONObject) {
                            JSONObject obj = (JSONObject)value;
                            if(obj.length() > 0)
                                isEmptyObject = false;
                        } else if(value instanceof Integer) {
                            isEmptyObject = false;
                        } else if(value instanceof String) {
                            isEmptyObject = false;
                        }
                    }

                    // There are three separate ways to be empty. E.g. {"total_pages":3,"items":[]}
                    // finds no content above, {"total_pages":0,"items":[1]} has total_pages equal
                    // to "0" because optString renders 0 as "0", and {} has no keys at all.
                    if(isEmptyObject || object.optString("total_pages").compareToIgnoreCase("0") == 0 || object.length() == 0) {
                        Logger.warn(TAG, "code: " + response.code() + ", empty response");

                        if (callback != null)
                            callback.onResponse(object,true);

                    } else {
                        Logger.verbose(TAG, object.toString());

                        if (callback != null)
                            callback.onResponse(object,false);
                    }

                    if(finishListener != null)
                        finishListener.onFinished();

                } catch (JSONException | IOException e) {
                    // Reached when the body cannot be read or is not a JSON object. A 2xx status
                    // is still reported as an empty success. Any other status becomes onError with
                    // its code and message and, when Fabric is enabled, a Crashlytics report.
                    if(response.isSuccessful()) {
                        String message = "code: " + response.code() + ", empty response";
                        Logger.warn(TAG, message);

                        if (callback != null)
                           callback.onResponse(new JSONObject(), true);

                    } else {
                        String message = "code: " + response.code() + ", message: " + response.message();
                        Logger.warn(TAG, message);

                        if (callback != null)
                            callback.onError(message);

                        if(EVAppController.getInstance().getAppSettings().shouldUseFabric())
                            Crashlytics.logException(new ICHttpException(response, finalUrl));
                    }
                } finally {
                    // Runs whether parsing succeeded or failed, and even if a callback throws, so
                    // every non-403 response removes the request from the controller's call list.
                    EVAppController.getInstance().removeHttpCall(ApiRequest.this);
                }
            }
        });
    }

    /**
     * Replaces the callback of a built request.
     */
    public ApiRequest setCallback(ApiCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Marks a built request as authenticated, as Builder.authenticate does.
     */
    public ApiRequest prepare() {
        this.authenticated = true;
        return this;
    }

    /**
     * Does nothing before send has produced a Call. If OkHttp then reports onFailure, that failure
     * is logged as a cancel.
     */
    public void cancel(){
        if(call != null)
            call.cancel();
    }

    public boolean isCanceled(){
        // Reports true for a request that has not been sent yet as well as for a cancelled one.
        return (call == null || call.isCanceled());
    }

    /**
     * Adds each map entry as one form-encoded field of the returned body. HashMap iteration fixes
     * no order, and an empty map yields an empty form body.
     */
    public static RequestBody buildHeaders(HashMap<String, String> aMap) {
        FormBody.Builder builder = new FormBody.Builder();

        for (Map.Entry<String, String> entry : aMap.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }

        return builder.build();
    }

    /**
     * A builder can only be obtained through the static factories, so it always starts with a
     * method and a URL. Only post and put set a body.
     */
    public static class Builder {
        private HttpClient.HttpMethod method;
        private String url;
        private Headers headers;
        private RequestBody body;
        private ApiCallback callback;
        private boolean authenticated = false;

        private Builder(HttpClient.HttpMethod method, String url) {
            this.method = method;
            this.url = url;
        }

        private Builder setBody(RequestBody body) {
            this.body = body;
            return this;
        }

        public static Builder post(String url, RequestBody body) {
            Builder builder = new Builder(HttpClient.HttpMethod.POST, url);

            return builder.setBody(body);
        }

        /**
         * The path is resolved through UrlBuilder.urlFor, which adds the base URL and the lang and
         * device_id parameters at build time.
         */
        public static Builder post(UrlBuilder.PathProvider pathProvider, RequestBody body) {
            return post(UrlBuilder.urlFor(pathProvider), body);
        }

        public static Builder get(String url) {
            return new Builder(HttpClient.HttpMethod.GET, url);
        }

        public static Builder get(UrlBuilder.PathProvider pathProvider) {
            return get(UrlBuilder.urlFor(pathProvider));
        }

        public static Builder put(String url, RequestBody body) {
            Builder builder = new Builder(HttpClient.HttpMethod.PUT, url);
            return builder.setBody(body);
        }

        public static Builder put(UrlBuilder.PathProvider pathProvider, RequestBody body) {
            return put(UrlBuilder.urlFor(pathProvider), body);
        }

        public static Builder delete(String url) {
            return new Builder(HttpClient.HttpMethod.DELETE, url);
        }

        /**
         * Mark the request as authenticated
         * when the flag is set on the request
         * the authentication scheme specified
         * in the EVAppController app settings will be applied
         * to the request
         */
        public Builder authenticate() {
            this.authenticated = true;
            return this;
        }

        /**
         * Set the ApiCallback passed as parameter as the callback for
         * the current request
         */
        public Builder setCallback(ApiCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Build the request
         */
        public ApiRequest build() {
            return new ApiRequest(this);
        }
    }

    /**
     * The main authentication class
     * it provides the abstract base used for
     * all authentication schemes
     */
    public static class Auth {

        /**
         * authorize may add headers to the request and returns the token that send appends as
         * access_token. getKey names the URL parameter that carries the user token.
         */
        public abstract static class AuthScheme {
            public abstract String authorize(ApiRequest request);
            public abstract String getKey();

            /**
             * Produces the Authorization value format; for example, abc becomes Token token="abc".
             */
            protected static String formatToken(String token) {
                StringBuilder builder = new StringBuilder();
                builder.append("Token token=");
                builder.append("\"");
                builder.append(token);
                builder.append("\"");

                return builder.toString();
            }
        }

        /**
         * Expose a Hmac based authentication
         * mechanism
         */
        public static class HmacAuth extends AuthScheme {

            /**
             * computeSignature uses this as the HMAC secret, not as a URL path. PrefixedHmacAuth
             * may put the device id in front of it.
             */
            protected String path;
            private String key;

            public HmacAuth(String path, String key) {
                this.path = path;
                this.key = key;
            }

            @Override
            public String getKey() {
                return key;
            }

            @Override
            public String authorize(ApiRequest request) {
                return signRequest(request, this.path);
            }

            /**
             * Adds an Authorization header with the signature on top of any existing headers, plus
             * HTTP_CHANNEL_UID when getEmptyText is non-empty. It returns the bare signature,
             * which send also places in access_token.
             */
            protected String signRequest(ApiRequest request, String path) {
                String sig = computeSignature(request.url, request.method, path);
                Headers.Builder builder = null;

                if (request.headers == null)
                    builder = new Headers.Builder().add("Authorization", formatToken(sig));
                else
                    builder = request.headers.newBuilder().add("Authorization", formatToken(sig));

                String channelUid = EVAppController.getInstance().getAppSettings().getEmptyText();
                if(!channelUid.isEmpty()){
                    builder.add("HTTP_CHANNEL_UID", channelUid);
                }

                request.headers = builder.build();
                return sig;
            }

            protected static String computeSignature(String pathWithQuery, HttpClient.HttpMethod method, String path) {
                String stringToSign;
                String resourcePath;

                String methodName;
                switch (method) {
                    case POST:
                        methodName = "POST";
                        break;
                    case PUT:
                        methodName = "PUT";
                        break;
                    case DELETE:
                        methodName = "DELETE";
                        break;
                    case GET:
                        methodName = "GET";
                        break;
                    default:
                        methodName = "GET";
                        break;
                }

                // Dropping the query keeps parameters such as lang, device_id or apv out of the
                // signature.
                resourcePath = pathWithQuery.contains( "?") ? pathWithQuery.split("\\?")[0] : pathWithQuery;

                stringToSign = String.format("%1$s%2$s", methodName, resourcePath.split("\\//")[1]);

                byte[] result = new byte[]{};
                SecretKey secretKey = new SecretKeySpec(path.getBytes(), "HmacSHA256");

                try {
                    Mac mac = Mac.getInstance("HmacSHA256");
                    mac.init(secretKey);
                    result = mac.doFinal(stringToSign.getBytes());
                    // NO_WRAP keeps the Base64 on one line. If the Mac fails, result stays empty
                    // and an empty signature comes back, so send appends no access_token.
                    result = Base64.encode(result, Base64.NO_WRAP);
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }

                // strip the Base64 padding
                return new String(result).replace("=", "");
            }
        }

        public static class PrefixedHmacAuth extends HmacAuth {

            public PrefixedHmacAuth(String token, String key) {
                super(token, key);
            }

            @Override
            public String authorize(ApiRequest request) {
                // With device id "d1" and secret "s", the HMAC key becomes "d1s"; an empty device
                // id leaves the secret unchanged.
                String path = (EVAppController.getInstance().getUserSession().getDeviceId().isEmpty())
                        ? this.path : EVAppController.getInstance().getUserSession().getDeviceId() + this.path;

                return signRequest(request, path);
            }
        }
        /**
         * Expose a token based authentication
         * mechanism
         */
        public static class TokenAuth extends AuthScheme {

            private String token;
            private String key;

            public TokenAuth(String token, String key) {
                this.token = token;
                this.key = key;
            }

            public String getToken() {
                return token;
            }

            @Override
            public String getKey() {
                return key;
            }

            @Override
            public String authorize(ApiRequest request) {
                return applyToken(request);
            }

            /**
             * Adds the fixed token as an Authorization header and returns it unchanged, so send
             * also appends it URL-encoded as access_token.
             */
            private String applyToken(ApiRequest request) {
                if (request.headers == null) {
                    request.headers = new Headers.Builder().add("Authorization", formatToken(token)).build();
                } else {
                    request.headers = request.headers.newBuilder().add("Authorization", formatToken(token)).build();
                }
                return this.token;
            }
        }

        public static class NoAuth extends AuthScheme {

            @Override
            public String getKey() {
                return "";
            }

            @Override
            public String authorize(ApiRequest request) {
                // An empty token means send appends no access_token, though authenticated requests
                // still get apv and the user-token step.
                return "";
            }
        }
    }
}
