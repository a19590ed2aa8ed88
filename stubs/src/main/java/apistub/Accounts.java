/*
 * Registers the account routes on the shared server; they all read and write the server's
 * JsonStore, in its users, sessions, password_resets and sms collections. Sign-in and registration
 * both end in signIn, which adds a session row with a random UUID user_token and answers 201 with
 * account(). my_account.json and PUT registrations.json return that same field set. Routes that
 * need a user read request.user() and request.session(), which Auth.check fills in when a signed
 * request names a stored session. PUT sms.json keeps the last unused code that matches token,
 * device and user, marks it used, then confirms that user's phone.
 */
package apistub;

import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Part of the API stand-in (ApiServer): accounts and sessions. Users are the seed's "users" and those
 * who register; signing in opens a session with a new user_token, which the app then sends as
 * "auth_token". Successes answer the app's {"code": 201} with the account's fields, failures a code and
 * a message. A password reset request and an SMS code are stored: a test reads the code from the
 * "sms" collection. A code confirms the phone only once, and only for the device and user that asked for it. PUT registrations.json edits the signed-in user's names and avatar, which
 * Profiles serves at users/{id}/avatar.jpg.
 */
final class Accounts implements ApiServer.Area {
    private final Random random = new Random();

    @Override
    public String seed() {
        return "accounts";
    }

    @Override
    public void register(ApiServer server) {
        JsonStore store = server.store();
        server.route("POST", "session.json", request -> {
            if (!"email".equals(request.param("auth_type"))) {
                return Response.result(422, "Only e-mail sign-in is served here");
            }
            JSONObject user = store.findBy("users", "email", request.param("email", ""));
            if (user == null || !user.optString("password").equals(request.param("password"))) {
                return Response.result(401, "Wrong e-mail or password");
            }
            return signIn(store, user, request);
        });
        server.route("PUT", "session.json", request -> request.session() == null
                ? Response.error(401, "No session")
                : Response.ok(Response.obj("is_valid", true, "user_token", request.session().get("user_token"))));
        server.route("DELETE", "session.json", request -> {
            JSONObject session = store.findBy("sessions", "user_token", request.param("user_token", ""));
            if (session == null) {
                return Response.result(404, "No such session");
            }
            store.remove("sessions", session);
            return Response.result(200, "Signed out");
        });
        server.route("GET", "my_account.json", request -> request.user() == null
                ? Response.error(401, "Sign in first")
                : Response.ok(account(request.user(), request.session())));
        server.route("POST", "registrations.json", request -> {
            String email = request.param("user[email]", "");
            String password = request.param("user[password]", "");
            if (request.param("user[first_name]", "").isEmpty() || request.param("user[last_name]", "").isEmpty()) {
                return Response.result(422, "First and last name are required");
            } else if (!email.contains("@")) {
                return Response.result(422, "The e-mail address is not valid");
            } else if (store.findBy("users", "email", email) != null) {
                return Response.result(422, "This e-mail address is already registered");
            } else if (password.length() < 6 || !password.equals(request.param("user[password_confirmation]"))) {
                return Response.result(422, "The password needs 6 characters or more, typed twice the same");
            }
            JSONObject user = store.add("users", Response.obj("first_name", request.param("user[first_name]"),
                    "last_name", request.param("user[last_name]"), "email", email, "password", password,
                    "is_phone_confirmed", false, "has_public_reporting_notification", false));
            return signIn(store, user, request);
        });
        server.route("PUT", "registrations.json", request -> {
            JSONObject user = request.user();
            if (user == null) {
                return Response.error(401, "Sign in first");
            }
            for (String field : new String[] {"first_name", "last_name"}) {
                if (!request.param("user[" + field + "]", "").isEmpty()) {
                    user.put(field, request.param("user[" + field + "]"));
                }
            }
            JSONObject avatar = request.file("user[avatar]");
            if (avatar != null) {
                user.put("avatar", avatar.getString("content")).put("avatar_url", "http://" + request.header("Host")
                        + "/api/v2.0/users/" + user.get("id") + "/avatar.jpg?v=" + System.currentTimeMillis());
            }
            return Response.ok(account(user, request.session()).put("code", 200).put("message", "Your profile was saved"));
        });
        server.route("POST", "passwords.json", request -> {
            if (store.findBy("users", "email", request.param("email", "")) == null) {
                return Response.result(404, "No account has this e-mail address");
            }
            store.add("password_resets", Response.obj("email", request.param("email"), "token", UUID.randomUUID().toString()));
            return Response.result(201, "We sent you an e-mail with the steps to reset your password");
        });
        server.route("POST", "sms.json", request -> {
            String phone = request.param("phone", "");
            if (!phone.matches("\\+40\\d{9}")) {
                return Response.result(422, "The phone number is not valid");
            }
            Object userId = request.user() == null ? null : request.user().get("id");
            store.add("sms", Response.obj("phone", phone, "code", String.format("%04d", random.nextInt(10000)), "user_id", userId,
                    "device_id", request.param("device_id", "")));
            return Response.result(200, "We sent you a code by SMS");
        });
        server.route("PUT", "sms.json", request -> {
            JSONObject sms = null;
            Object userId = request.user() == null ? null : request.user().get("id");
            for (JSONObject issued : store.list("sms")) {
                if (issued.optString("code").equals(request.param("phone_token", "")) && !issued.optBoolean("used")
                        && issued.optString("device_id").equals(request.param("device_id", ""))
                        && String.valueOf(issued.opt("user_id")).equals(String.valueOf(userId))) {
                    sms = issued;
                }
            }
            if (sms == null) {
                return Response.result(422, "The code is not valid");
            }
            sms.put("used", true);
            JSONObject user = store.find("users", sms.opt("user_id"));
            if (user != null) {
                user.put("phone", sms.get("phone")).put("is_phone_confirmed", true);
            }
            return Response.result(200, "Your phone number is confirmed");
        });
    }

    private static Response signIn(JsonStore store, JSONObject user, Request request) throws Exception {
        JSONObject session = store.add("sessions", Response.obj("user_token", UUID.randomUUID().toString(),
                "user_id", user.get("id"), "device_id", request.param("device_id")));
        return Response.json(201, account(user, session).put("code", 201).put("message", "Welcome, " + user.optString("first_name")));
    }

    /** The account's fields as the app reads them (SessionManager). */
    private static JSONObject account(JSONObject user, JSONObject session) throws Exception {
        return Response.obj("user_id", String.valueOf(user.get("id")), "user_token", session.get("user_token"),
                "first_name", user.optString("first_name"), "last_name", user.optString("last_name"),
                "email", user.optString("email"), "phone", user.opt("phone"), "user_avatar_url", user.optString("avatar_url"),
                "is_phone_confirmed", user.optBoolean("is_phone_confirmed"),
                "has_public_reporting_notification", user.optBoolean("has_public_reporting_notification"));
    }
}
