/*
 * Keeps the signed-in user's session state and profile fields in app storage, and runs sign-in and
 * sign-out for Facebook, Google and email/password accounts. Each sign-in path posts provider data
 * to the server's session endpoint; a non-empty user_token in the reply is written to storage by
 * the matching onXxxLoggedIn method, which also writes the session state. setSessionState notifies
 * listeners on the main thread and pushes the user's identity to Crashlytics and Branch. Sign-out
 * paths send a delete-style request for the stored token and then reset the stored fields to
 * NO_LOGIN. refreshSession checks the stored token with a PUT, making up to three attempts 5
 * seconds apart.
 */
package ro.dornevik.main.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.branch.referral.Branch;
import net.dornevik.android.explorero.R;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.ICMainActivity;
import ro.dornevik.main.ICSplashscreenActivity;
import ro.dornevik.main.helpers.api.ApiPath;
import ro.dornevik.main.helpers.api.ApiRequest;
import ro.dornevik.main.helpers.api.UrlBuilder;
import ro.dornevik.main.models.AppPreferences;

/**
 * Only the refresh counter, the in-flight refresh call, the handler and the listener list live in
 * the instance. Every profile field and the session state are read from and written to
 * EVAppController's storage on each access, so any instance sees the same persisted session.
 */
public class SessionManager {
    private static final String TAG = "i";

    /**
     * Values stored under the sessionState_2 key. isLoggedIn accepts only 1, 4 and 5, so 0 and any
     * other stored number count as signed out.
     */
    private static final int NO_LOGIN = 0;
    private static final int FACEBOOK_LOGIN = 1;
    private static final int DORNEVIK_GOOGLE_LOGIN = 4;
    private static final int DORNEVIK_EMAIL_LOGIN = 5;

    /**
     * Counts refresh PUT attempts in the current cycle. refreshSession resets it to 0, and
     * retryRefresh increments it before deciding whether to send. The error and network-failure
     * callbacks compare it with 3 to choose between another delayed retry and giving up.
     */
    private int loginAttempts;
    /**
     * Non-null while a refresh PUT is in flight. retryRefresh sends nothing while it is set, so
     * overlapping refresh calls do not start a second request. Each callback sets it back to null
     * when it finishes.
     */
    private ApiRequest activeCall = null;

    /**
     * Bound to the main looper, so listener callbacks posted through it run on the UI thread
     * whatever thread called notifyListeners.
     */
    private Handler mainHandler;

    /**
     * Guarded by its own monitor. Adding, removing and the notification loop all synchronize on
     * this list.
     */
    private final List<SessionListener> listeners = new ArrayList<>();
    /**
     * If storage says nobody is signed in but the Facebook SDK still holds an access token, the
     * SDK session is ended so the two agree. syncCrashlytics then sets the Crashlytics and Branch
     * identity, or logs out of Branch, to match the stored state.
     */
    public SessionManager() {
        mainHandler = new Handler(Looper.getMainLooper());

        if (!isLoggedIn() && AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }
        syncCrashlytics();
    }

    /**
     * Resetting the counter gives each refresh call its own budget of three attempts. Delayed
     * retries go through retryRefresh directly and keep counting.
     */
    public void refreshSession(final Runnable runOnSuccess, final Activity activity) {
        loginAttempts = 0;
        retryRefresh(runOnSuccess, activity);
    }

    /**
     * Returns at once when signed out. On a reply without error it overwrites the stored profile
     * but leaves the session state alone, so it calls notifyListeners itself rather than relying
     * on setSessionState. Error and network-failure replies are ignored and the stored profile
     * stays as it was.
     */
    public void fetchUserProfile() {
        if (!isLoggedIn()) {
            return;
        }

        ApiRequest.Builder
                .get(ApiPath.myAccount())
                .authenticate()
                .setCallback(new ApiRequest.ApiCallback() {
                    @Override
                    public void onResponse(JSONObject object, boolean hasError) {
                        if (!hasError) {
                            setPhoneConfirmed(object.optBoolean("is_phone_confirmed", false));

                            setFacebookUserToken(object.optString("user_token"));
                            setFacebookUserId(object.optString("user_id"));
                            setUserPicture(object.optString("user_avatar_url"));
                            // optString gives "" for a missing key. With first_name "Ana" and no
                            // last_name the stored name is "Ana " with a trailing space, and with
                            // neither present it is a single space.
                            setUserName(object.optString("first_name") + " " + object.optString("last_name"));
                            // The null fallback stores a missing phone as null rather than "",
                            // which matches how the reset methods clear it.
                            setPhone(object.optString("phone", null));
                            setEmail(object.optString("email"));
                            setPublicReportingNotification(object.optBoolean("has_public_reporting_notification"));

                            notifyListeners();
                        }
                    }

                    @Override
                    public void onNetworkFailure() {
                    }

                    @Override
                    public void onError(String errorMessage) {
                    }
                })
                .build()
                .start();
    }

    /** Tries again after 5 seconds, on the main thread. */
    private void retryRefreshLater(final Runnable runOnSuccess, final Activity activity) {
        // The delayed runnable captures the same runOnSuccess and activity, so the retry reports
        // to the original caller. loginAttempts is not reset here, so this retry counts toward the
        // limit of three.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                retryRefresh(runOnSuccess, activity);
            }
        }, 5000);
    }

    /**
     * Trace for repeated server errors: attempt 1 fails and the count of 1 is below 3, so a retry
     * is scheduled; attempt 2 fails the same way; attempt 3 fails and 3 is not below 3, so the
     * session is cleared if the activity is still live. At most three PUTs are sent per
     * refreshSession call.
     */
    private void retryRefresh(final Runnable runOnSuccess, final Activity activity) {
        loginAttempts++;

        if (activeCall == null) {
            // The PUT carries an empty form body. The stored token is presumably supplied by
            // authenticate(), since no token is added here.
            activeCall = ApiRequest.Builder
                    .put(ApiPath.session(),
                            new FormBody.Builder()
                                    .build()
                    )
                    .authenticate()
                    .setCallback(new ApiRequest.ApiCallback() {
                        @Override
                        public void onResponse(JSONObject object, boolean hasError) {
                            // An error reply runs runOnSuccess without touching the stored session
                            // or retrying. The runnable is therefore called on any completed
                            // reply, not only on a valid token.
                            if (hasError) {
                                if (runOnSuccess != null) {
                                    runOnSuccess.run();
                                }
                                // activeCall is cleared only after runOnSuccess returns. If the
                                // runnable calls refreshSession synchronously, the guard still
                                // sees this call and sends nothing.
                                activeCall = null;
                                return;
                            }

                            // The server reports the stored token as not valid and may send a
                            // replacement. A non-empty user_token replaces the stored token,
                            // otherwise the local session is cleared.
                            if (!object.optBoolean("is_valid")) {
                                final String newUserToken = object.optString("user_token");
                                if (!newUserToken.isEmpty()) {
                                    setFacebookUserToken(newUserToken);
                                } else {
                                    // The session is cleared only while the activity is present
                                    // and not finishing. With a null or finishing activity, an
                                    // invalid token that has no replacement stays in storage.
                                    if (activity != null && !activity.isFinishing()) {
                                        clearLocalSession();
                                    }
                                }
                            }

                            if (runOnSuccess != null) {
                                runOnSuccess.run();
                            }
                            activeCall = null;
                        }

                        @Override
                        public void onError(String message) {
                            // Cleared first so that the scheduled retry, or a new refreshSession
                            // call, is not blocked by this finished request.
                            activeCall = null;

                            if (loginAttempts < 3) {
                                retryRefreshLater(runOnSuccess, activity);
                            } else if (activity != null && !activity.isFinishing()) {
                                clearLocalSession();
                                if (runOnSuccess != null) {
                                    runOnSuccess.run();
                                }
                            }
                        }

                        @Override
                        public void onNetworkFailure() {
                            activeCall = null;

                            // A network failure retries after 5 seconds within the same limit of
                            // three, then runs runOnSuccess without clearing the session.
                            if (loginAttempts < 3) {
                                retryRefreshLater(runOnSuccess, activity);
                            } else if (runOnSuccess != null) {
                                runOnSuccess.run();
                            }
                        }
                    })
                    .build();

            activeCall.send();
        }
    }

    /********************************************************************************************************************************************/
    //region Listener Methods

    public final void addListener(final SessionListener listener) {
        // Null listeners are ignored, and contains() prevents the same listener from being
        // registered twice.
        synchronized(listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public final void removeListener(final SessionListener listener) {
        synchronized(listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Posts an outer runnable that walks the list on the main thread and posts one callback per
     * listener. Each callback reads getSessionState() and isLoggedIn() when it runs, not when
     * notify was called, so several quick changes can deliver the latest state more than once.
     * syncCrashlytics runs synchronously on the calling thread right away.
     */
    protected void notifyListeners() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                synchronized(listeners) {
                    for (final SessionListener listener : listeners) {

                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                listener.onStateChanged(getSessionState(), SessionManager.this, isLoggedIn());
                            }
                        };
                        // Each listener call is posted rather than made inside the loop. The loop
                        // finishes and releases the lock before any onStateChanged runs, so a
                        // listener can add or remove listeners without disturbing the iteration.
                        mainHandler.post(runnable);
                    }
                }
            }
        };
        mainHandler.post(runnable);

        syncCrashlytics();
    }

    /**
     * Signed in: the stored name is split on spaces and only the first two words are sent. For
     * example, "Ana Maria Pop" gives "Ana Maria", and "Ana" with no space is sent as "Ana ".
     * Branch gets the stored email as its identity even when Fabric is turned off. Signed out:
     * Branch is logged out.
     */
    private void syncCrashlytics() {
        if (isLoggedIn()) {
            if (EVAppController.getInstance().getAppSettings().shouldUseFabric()) {
                String userFirstName = getUserName();
                String userLastName = "";
                if (userFirstName.contains(" ")) {
                    // For the single-space name stored when both name parts are empty, split(" ")
                    // returns an empty array. The length check then yields "" instead of throwing.
                    String[] names = userFirstName.split(" ");
                    userFirstName = names.length > 0 ? names[0] : "";
                    if (names.length > 1) {
                        userLastName = names[1];
                    }
                }
                Crashlytics.setUserName(userFirstName + " " + userLastName);
                Crashlytics.setUserEmail(getEmail());
            }

            Branch.getInstance().setIdentity(getEmail());
        } else {
            Branch.getInstance().logout();
        }
    }

    //endregion
    /********************************************************************************************************************************************/
    //region Session Attributes
    /********************************************************************************************************************************************/

    public int getSessionState() {
        // Nothing stored yields 0, the NO_LOGIN value, so a fresh install starts signed out.
        return EVAppController.getInstance().getStorage().getInt("sessionState_2", 0);
    }

    /**
     * Writes the state, then notifies. Apart from setUserPictureAndNotify, this is the only write
     * that notifies listeners; the other setters write silently, so field changes reach listeners
     * through the next state write.
     */
    public void setSessionState(int sessionState) {
        Logger.info(TAG, "new session state : " + getSessionState());
        EVAppController.getInstance().getStorage().putInt("sessionState_2", sessionState);
        notifyListeners();
    }

    /**
     * Defaults to false when the key was never written.
     */
    public Boolean getPhoneConfirmed() {
        return EVAppController.getInstance().getStorage().getBoolean("userPhoneConfirmed_2", false);
    }

    public void setPhoneConfirmed(Boolean confirmed) {
        EVAppController.getInstance().getStorage().putBoolean("userPhoneConfirmed_2", confirmed);
    }

    public void setPhone(String phone) {
        EVAppController.getInstance().getStorage().putString("userPhone_2", phone);
    }

    /**
     * Defaults to "" when never written; syncCrashlytics passes this value to Crashlytics and
     * Branch as-is.
     */
    public String getEmail() {
        return EVAppController.getInstance().getStorage().getString("email_2", "");
    }

    public void setEmail(String email) {
        EVAppController.getInstance().getStorage().putString("email_2", email);
    }

    public void setPublicReportingNotification(boolean hasPublicReportingNotification) {
        EVAppController.getInstance().getStorage().putBoolean("has_public_reporting_notification_2", hasPublicReportingNotification);
    }

    public void setSocialId(String id) {
        EVAppController.getInstance().getStorage().putString("socialId_2", id);
    }

    /**
     * Defaults to "". After fetchUserProfile or an email login it can hold a single space when
     * both name parts were missing.
     */
    public String getUserName() {
        return EVAppController.getInstance().getStorage().getString("userName_2", "");
    }

    public void setUserName(String name) {
        EVAppController.getInstance().getStorage().putString("userName_2", name);
    }

    /**
     * Unlike the other getters, this defaults to null when never written, so callers must handle
     * null. After any reset it holds "".
     */
    public String getUserPicture() {
        return EVAppController.getInstance().getStorage().getString("userPicture_2", (String) null);
    }

    public void setUserPicture(String url) {
        EVAppController.getInstance().getStorage().putString("userPicture_2", url);
    }

    /**
     * Writes the same key as setUserPicture and does not notify. setUserPictureAndNotify is the
     * variant that tells listeners.
     */
    public void setAvatar(String dataUrl) {
        setUserPicture(dataUrl);
    }

    /**
     * The stored state is read once per comparison. Only values 1, 4 and 5 return true.
     */
    public boolean isLoggedIn() {
        return getSessionState() == FACEBOOK_LOGIN || getSessionState() == DORNEVIK_GOOGLE_LOGIN || getSessionState() == DORNEVIK_EMAIL_LOGIN;
    }

    /**
     * Does nothing when signed out. Otherwise the dialog lets the user confirm, and handleLogout
     * does the work.
     */
    public void promptLogoutIfLoggedIn(Activity activity) {
        if (isLoggedIn()) {
            showLogoutDialog(activity);
        }
    }

    /**
     * Chooses the sign-out path from the stored state. Google sign-out is delegated to the two
     * known activity types and does nothing for any other activity. The Facebook and email paths
     * contact the server and reset storage themselves. With NO_LOGIN nothing happens.
     */
    public void handleLogout(Activity activity) {
        if (getSessionState() == DORNEVIK_GOOGLE_LOGIN) {
            if (activity instanceof ICMainActivity) {
                ((ICMainActivity) activity).signOutGoogle();
            }
            else if (activity instanceof ICSplashscreenActivity) {
                ((ICSplashscreenActivity) activity).signOutGoogle();
            }
        } else if (getSessionState() == FACEBOOK_LOGIN) {
            closeFacebookSession();
        } else if (getSessionState() == DORNEVIK_EMAIL_LOGIN) {
            closeEmailSession();
        }
    }

    /**
     * The local-only counterpart of handleLogout, with no server request. Only the Facebook branch
     * also ends the SDK session; the Google and email branches just clear storage.
     */
    public void logout() {
        if (getSessionState() == DORNEVIK_GOOGLE_LOGIN) {
            resetGoogleSession();
        } else if (getSessionState() == FACEBOOK_LOGIN) {
            resetFacebookSession();
        } else if (getSessionState() == DORNEVIK_EMAIL_LOGIN) {
            clearLocalSession();
        }
    }

    /**
     * Needs a live Activity because the AlertDialog attaches to its window. Cancel only dismisses;
     * Logout runs handleLogout for the same activity.
     */
    private void showLogoutDialog(final Activity activity) {
        String userName = getUserName();
        String accountText = userName != null && !userName.isEmpty() ? "Logged in as: " + userName : "Logged in";

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(accountText)
                .setCancelable(true)
                .setPositiveButton("Logout", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        handleLogout(activity);
                    }
                })
                .setNegativeButton("Cancel", null);

        AlertDialog alert = builder.create();
        alert.show();
    }

    //endregion
    /********************************************************************************************************************************************/
    //region Facebook Login
    /********************************************************************************************************************************************/

    public List<String> getFacebookPermissions() {
        // Only email is requested. handleLoginResult checks that this permission was actually
        // granted.
        return Arrays.asList("email");
    }

    /**
     * Stores a Facebook sign-in. sessionObj is the server's session reply; meObj is the JSON sent
     * to the server, built from the Graph response plus "token". The name and social id come from
     * meObj and everything else from the server. The state is set last, so listeners see every
     * field already written.
     */
    public void onFacebookLoggedIn(JSONObject sessionObj, JSONObject meObj) {
        setFacebookUserToken(sessionObj.optString("user_token"));
        setFacebookUserId(sessionObj.optString("user_id"));
        setUserPicture(sessionObj.optString("user_avatar_url"));
        setUserName(meObj.optString("name"));

        setPhoneConfirmed(sessionObj.optBoolean("is_phone_confirmed", false));
        setPhone(sessionObj.optString("phone", null));
        setEmail(sessionObj.optString("email"));
        setPublicReportingNotification(sessionObj.optBoolean("has_public_reporting_notification"));
        setSocialId(meObj.optString("id"));

        setSessionState(FACEBOOK_LOGIN);
    }

    /**
     * Writes the same cleared values as clearLocalSession and then also ends the Facebook SDK
     * session, so the SDK does not keep a token for a signed-out user.
     */
    protected void resetFacebookSession() {
        setFacebookUserToken("");
        setFacebookUserId("");
        setUserPicture("");
        setUserName("");
        setPhoneConfirmed(false);
        setPhone(null);
        setEmail("");
        setPublicReportingNotification(false);
        setSocialId("");
        setSessionState(NO_LOGIN);

        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }
    }

    public String getFacebookUserId() {
        return EVAppController.getInstance().getStorage().getString("facebookUserId", "");
    }

    /**
     * The raw value is stored, so "" stays "". The push manager receives null for an empty id, so
     * clearing the session also clears the push user id. For example, "" is stored as "" with null
     * sent to push, while "123" is both stored and sent.
     */
    public void setFacebookUserId(String facebookUserId) {
        EVAppController.getInstance().getStorage().putString("facebookUserId", facebookUserId);

        if (facebookUserId != null && facebookUserId.isEmpty()) {
            facebookUserId = null;
        }

        EVAppController.getInstance().getPushManager().setUserId(facebookUserId);
    }

    public String getFacebookUserToken() {
        return EVAppController.getInstance().getStorage().getString("facebookUserToken", "");
    }

    public void setFacebookUserToken(String token) {
        EVAppController.getInstance().getStorage().putString("facebookUserToken", token);
    }

    /**
     * The returned callback keeps a reference to activity for the dialogs and for asking for the
     * login again.
     */
    public FacebookCallback<LoginResult> createFacebookCallback(final Activity activity) {
        return new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                handleLoginResult(loginResult);
            }

            @Override
            public void onCancel() {
                Logger.info("Facebook login", "onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                // Only authorization errors end the SDK session, so the next attempt starts
                // without the rejected token. Other errors are ignored.
                if (error instanceof FacebookAuthorizationException) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut();
                    }
                }
            }

            // Returns silently when AppPreferences has no Facebook app id, or an empty one, so no
            // Graph request or server call is made.
            public void handleLoginResult(final LoginResult loginResult) {
                AppPreferences prefs = EVAppController.getInstance().getUserSession();
                boolean specifyFBSettingsPlease = (prefs.getFacebookAppId() == null || prefs.getFacebookAppId().isEmpty()) ? true : false;

                if (specifyFBSettingsPlease) {
                    return;
                }

                if (EVAppController.getInstance().getUserSession().getFacebookAppId() == null) {
                    Logger.debug(TAG, "Facebook access token: " + loginResult.getAccessToken().getToken());
                }

                // If the user declined the email permission, a dialog explains the need. OK starts
                // a new Facebook login asking for email again; Cancel leaves the user signed out.
                if (!loginResult.getRecentlyGrantedPermissions().contains("email")) {
                    AlertDialog.Builder emailDialog = new AlertDialog.Builder(activity);
                    emailDialog.setMessage(R.string.facebook_please_provide_email)
                            .setNegativeButton(R.string.label_cancel, null)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    LoginManager.getInstance().logInWithReadPermissions(activity, getFacebookPermissions());
                                }
                            })
                            .create()
                            .show();
                } else {
                    // Asks Graph for the fields set below. The callback reads the profile from the
                    // response's JSON, not from its first argument.
                    GraphRequest request = GraphRequest.newMeRequest(
                            loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                                @Override
                                public void onCompleted(JSONObject me, GraphResponse response) {
                                    JSONObject session = response.getJSONObject();

                                    // No JSON in the response, such as a failed Graph call, leaves
                                    // the stored state at NO_LOGIN.
                                    if (session == null) {
                                        setSessionState(NO_LOGIN);
                                    } else if (session.optString("email").isEmpty()) {
                                        setSessionState(NO_LOGIN);

                                        if (activity != null && !activity.isFinishing()) {
                                            View mainLayout = null;
                                            // The dialog is posted through a view of one of the
                                            // two known activity types. For any other activity no
                                            // view is found and no dialog appears.
                                            if (activity instanceof ICMainActivity) {
                                                mainLayout = ((ICMainActivity) activity).getActionBarView();
                                            } else if (activity instanceof ICSplashscreenActivity) {
                                                mainLayout = ((ICSplashscreenActivity) activity).getContentFrame();
                                            }

                                            if (mainLayout != null) {
                                                mainLayout.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        AlertDialog.Builder emailDialog = new AlertDialog.Builder(activity);
                                                        emailDialog.setMessage(R.string.facebook_please_provide_email)
                                                                .setNegativeButton(android.R.string.ok, null)
                                                                .create()
                                                                .show();
                                                    }
                                                });
                                            }
                                        }
                                    } else {
                                        // Hands the Graph JSON and the raw access token to the
                                        // overload that opens the server session.
                                        onFacebookLoggedIn(session, loginResult.getAccessToken().getToken());
                                    }
                                }
                            });

                    Bundle parameters = new Bundle();
                    // The email requested here is the field the check above depends on.
                    parameters.putString("fields", "id,name,email,first_name,last_name");
                    request.setParameters(parameters);
                    request.executeAsync();
                }
            }
        };
    }

    /**
     * Adds the access token to the Graph JSON (this changes the caller's object) and posts it as
     * the auth field with auth_type facebook. A reply with a non-empty user_token is stored by the
     * other overload; an empty one is only logged and leaves the state unchanged. hasError is not
     * checked, so an error reply without a token takes the logged-out branch. onSessionChanged is
     * called in every callback.
     */
    public void onFacebookLoggedIn(JSONObject fbSession, final String fbAccessToken) {
        final ApiPath path = ApiPath.session();

        try {
            fbSession.put("token", fbAccessToken);

            // getExtraRequestParams is the hook for extra form fields. When it returns a builder,
            // the auth fields are appended to the builder returned by this second call.
            FormBody.Builder params = getExtraRequestParams() == null ? new FormBody.Builder() : getExtraRequestParams();

            final FormBody formBody = params
                    .add("auth_type", "facebook")
                    .add("auth", fbSession.toString())
                    .build();

            // A final copy, so the anonymous callback can capture the JSON that was sent.
            final JSONObject finalFbSession = fbSession;

            ApiRequest request =
                    ApiRequest.Builder
                    .post(
                            path,
                            formBody
                    )
                    .authenticate()
                    .setCallback(new ApiRequest.ApiCallback() {
                        @Override
                        public void onResponse(JSONObject object, boolean hasError) {
                            final String newUserToken = object.optString("user_token");

                            if (newUserToken.isEmpty()) {
                                Logger.info(TAG, "openFacebookServerSession: On Logged Out");
                            } else {
                                onFacebookLoggedIn(object, finalFbSession);
                                Logger.info(TAG, "openFacebookServerSession: On Logged In");

                            }
                            EVAppController.getInstance().onSessionChanged();
                        }

                        @Override
                        public void onNetworkFailure() {
                            Logger.debug(TAG, "Error opening Dornevik session");
                            EVAppController.getInstance().onSessionChanged();
                        }

                        @Override
                        public void onError(String errorMessage) {
                            Logger.debug(TAG, "Error opening Dornevik session");
                            EVAppController.getInstance().onSessionChanged();
                        }
                    })
                    .build();
            request.start();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * compareToIgnoreCase("") is 0 only for an empty string. With no stored token or id, nothing
     * is sent: storage is reset and the app is told the session changed. Otherwise a POST carrying
     * _method=delete and the stored token asks the server to end the session.
     */
    private void closeFacebookSession() {
        if (getFacebookUserToken().compareToIgnoreCase("") == 0 ||
                getFacebookUserId().compareToIgnoreCase("") == 0) {

            resetFacebookSession();
            EVAppController.getInstance().onSessionChanged();
            return;
        }

        ApiRequest request = ApiRequest.Builder
                .post(
                        ApiPath.session(),
                        new FormBody.Builder()
                                .add("user_token", getFacebookUserToken())
                                .add("_method", "delete")
                                .build()
                )
                .authenticate()
                .setCallback(new ApiRequest.ApiCallback() {
                    @Override
                    public void onResponse(JSONObject object, boolean hasError) {
                        resetFacebookSession();
                        EVAppController.getInstance().onSessionChanged();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        // In the failure callbacks onSessionChanged runs before the reset, so
                        // during that call storage still holds the signed-in session. In
                        // onResponse the order is reversed.
                        Logger.debug(TAG, "Error closing Dornevik session");

                        EVAppController.getInstance().onSessionChanged();

                        resetFacebookSession();
                    }

                    @Override
                    public void onNetworkFailure() {
                        Logger.debug(TAG, "Error closing Dornevik session");

                        EVAppController.getInstance().onSessionChanged();

                        resetFacebookSession();
                    }
                })
                .build();

        request.start();
    }

    //endregion
    /********************************************************************************************************************************************/
    //region Google Login
    /********************************************************************************************************************************************/

    public GoogleApiClient createGoogleApiClient(FragmentActivity fragmentActivity, GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener, GoogleApiClient.ConnectionCallbacks connectionCallbacks) {
        // Builds sign-in options asking for an id token, a server auth code, the account id, email
        // and profile. The connection-failed listener is always added, while connection callbacks
        // are optional. The caller owns connecting and disconnecting the returned client.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_GOOGLE_SERVER_CLIENT_ID")
                .requestServerAuthCode("YOUR_GOOGLE_SERVER_CLIENT_ID")
                .requestId()
                .requestEmail()
                .requestProfile()
                .build();

        GoogleApiClient.Builder mGoogleApiClientBuilder = new GoogleApiClient.Builder(fragmentActivity)
                .addOnConnectionFailedListener(onConnectionFailedListener)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso);

        if (connectionCallbacks != null) {
            mGoogleApiClientBuilder.addConnectionCallbacks(connectionCallbacks);
        }

        GoogleApiClient mGoogleApiClient = mGoogleApiClientBuilder.build();

        return  mGoogleApiClient;
    }

    /**
     * Skipped when the stored state is already a Google sign-in, so reconnecting the client does
     * not open a second server session. Otherwise the account is repackaged into JSON with an
     * emails array holding one entry of type account, plus id, image.url and a name object, and
     * sent to openGoogleServerSession.
     */
    public void onConnectedWithGoogle(final GoogleSignInAccount account, Activity activity) {
        Logger.debug("EVSession", "onConnectedWithGoogle");

        if (getSessionState() != DORNEVIK_GOOGLE_LOGIN) {

            try {
                JSONObject profileObject = new JSONObject();

                JSONObject emailObject = new JSONObject();
                emailObject.put("type", "account");
                // Android's JSONObject.put removes the key when the value is null. An account
                // without a photo therefore sends an empty image object, and missing name parts
                // are left out of the name object.
                emailObject.put("value", account.getEmail());
                JSONArray emailsArray = new JSONArray();
                emailsArray.put(0, emailObject);

                profileObject.put("emails", emailsArray);
                profileObject.put("id", account.getId());
                Logger.debug("login google id", account.getId());

                JSONObject imageObject = new JSONObject();
                imageObject.put("url", account.getPhotoUrl());
                profileObject.put("image", imageObject);

                JSONObject nameObject = new JSONObject();
                nameObject.put("familyName", account.getFamilyName());
                nameObject.put("givenName", account.getGivenName());
                nameObject.put("displayName", account.getDisplayName());
                profileObject.put("name", nameObject);

                Logger.debug(TAG + " JSON for server login", profileObject.toString());
                openGoogleServerSession(account, profileObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ends only the server session and the stored state. Signing out of the Google client is done
     * by the activities' signOutGoogle.
     */
    public void logoutGoogle() {
        closeGoogleSession();
    }

    /**
     * Writes the same cleared values as clearLocalSession. No Google client call is made here.
     */
    private void resetGoogleSession() {
        setFacebookUserToken("");
        setFacebookUserId("");
        setUserPicture("");
        setUserName("");
        setPhoneConfirmed(false);
        setPhone(null);
        setEmail("");
        setPublicReportingNotification(false);
        setSocialId("");
        setSessionState(NO_LOGIN);
    }

    /**
     * Delegates to one of the two known activity types. With a null activity or any other type
     * nothing happens.
     */
    public void startGoogleSignIn(Activity activity) {
        if (activity != null) {
            if (activity instanceof ICMainActivity) {
                ((ICMainActivity) activity).startGoogleSignIn();
            }
            else if (activity instanceof ICSplashscreenActivity) {
                ((ICSplashscreenActivity) activity).startGoogleSignIn();
            }
        }
    }

    /**
     * Stores a Google sign-in. The display name and social id come from the Google account, and
     * everything else from the server reply. The state is written before the reporting flag and
     * social id, so the notification is already posted when those two are stored.
     */
    public void onGoogleLoggedIn(JSONObject sessionInfo, GoogleSignInAccount account) {
        setFacebookUserToken(sessionInfo.optString("user_token"));
        setFacebookUserId(sessionInfo.optString("user_id"));
        setUserPicture(sessionInfo.optString("user_avatar_url"));

        setPhoneConfirmed(sessionInfo.optBoolean("is_phone_confirmed", false));
        setPhone(sessionInfo.optString("phone", null));
        setUserName(account.getDisplayName());
        setEmail(sessionInfo.optString("email"));
        setSessionState(DORNEVIK_GOOGLE_LOGIN);
        setPublicReportingNotification(sessionInfo.optBoolean("has_public_reporting_notification"));
        setSocialId(account.getId());
    }

    /**
     * A non-empty user_token in the reply stores the session; an empty one sets NO_LOGIN. hasError
     * is not checked, so an error reply is judged only by its token. Network failures and errors
     * only log, leaving the state as it was. onSessionChanged is called in every callback.
     */
    private void openGoogleServerSession(final GoogleSignInAccount account, JSONObject data) {
        Logger.debug("EVSession", "openGoogleServerSession");

        FormBody.Builder params = getExtraRequestParams() == null ? new FormBody.Builder() : getExtraRequestParams();

        final FormBody formBody = params
                .add("auth_type", "google")
                .add("auth", data.toString())
                .build();

        ApiRequest request = ApiRequest.Builder
                .post(
                        ApiPath.session(),
                        formBody
                )
                .authenticate()
                .setCallback(new ApiRequest.ApiCallback() {
                    @Override
                    public void onResponse(JSONObject object, boolean hasError) {
                        final String newUserToken = object.optString("user_token");

                        if (newUserToken.isEmpty()) {
                            setSessionState(NO_LOGIN);
                        } else {
                            onGoogleLoggedIn(object, account);
                        }
                        EVAppController.getInstance().onSessionChanged();
                    }

                    @Override
                    public void onNetworkFailure() {
                        Logger.debug(TAG, "Error opening Dornevik session");
                        EVAppController.getInstance().onSessionChanged();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        Logger.debug(TAG, "Error opening Dornevik session");
                        EVAppController.getInstance().onSessionChanged();
                    }
                })
                .build();

        request.start();
    }

    /**
     * A no-op unless the stored state is a Google sign-in. There is no empty-token shortcut here,
     * so the request is sent with whatever token is stored, and storage is reset whatever the
     * outcome.
     */
    private void closeGoogleSession() {
        if (getSessionState() != DORNEVIK_GOOGLE_LOGIN) {
            return;
        }

        ApiRequest request = ApiRequest.Builder
                .post(
                        ApiPath.session(),
                        new FormBody.Builder()
                                .add("user_token", getFacebookUserToken())
                                .add("_method", "delete")
                                .build()
                )
                .authenticate()
                .setCallback(new ApiRequest.ApiCallback() {
                    @Override
                    public void onResponse(JSONObject object, boolean hasError) {
                        resetGoogleSession();
                        EVAppController.getInstance().onSessionChanged();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        Logger.debug(TAG, "Error closing Dornevik session");

                        EVAppController.getInstance().onSessionChanged();

                        resetGoogleSession();
                    }

                    @Override
                    public void onNetworkFailure() {
                        Logger.debug(TAG, "Error closing Dornevik session");

                        EVAppController.getInstance().onSessionChanged();

                        resetGoogleSession();
                    }
                })
                .build();

        request.start();
    }

    //endregion
    /********************************************************************************************************************************************/
    //region Email Login
    /********************************************************************************************************************************************/

    public void loginWithEmail(final Context context, final String email, final String password, final AuthCallback callback) {
        final FormBody formBody = (getExtraRequestParams() == null ? new FormBody.Builder() : getExtraRequestParams())
                .add("auth_type", "email")
                .add("email", email)
                .add("password", password)
                .build();

        ApiRequest request =
                ApiRequest.Builder.post(
                        UrlBuilder.getInstance().buildUrl("session.json"),
                        formBody
                )
                .authenticate()
                .setCallback(new ApiRequest.ApiCallback() {
                    @Override
                    public void onResponse(final JSONObject response, boolean hasError) {
                        if (hasError) {
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResult(false, "");
                                }
                            };
                            new Handler(Looper.getMainLooper()).post(runnable);
                        } else {
                            final int code = response.optInt("code");
                            final String message = response.optString("message");

                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    // The callback runs before onEmailLoggedIn, so inside onResult
                                    // the stored state is still the previous one.
                                    callback.onResult(code == 201, message);

                                    if (code == 201) {
                                        onEmailLoggedIn(response);
                                    }
                                }
                            };
                            new Handler(Looper.getMainLooper()).post(runnable);
                        }
                    }

                    @Override
                    public void onError(final String errorMessage) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(false, errorMessage);
                            }
                        };
                        new Handler(Looper.getMainLooper()).post(runnable);
                    }

                    @Override
                    public void onNetworkFailure() {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(false, context.getResources().getString(R.string.standard_no_internet_message));
                            }
                        };
                        new Handler(Looper.getMainLooper()).post(runnable);
                    }
                })
                .build();

        request.start();
    }

    /**
     * Sends the registration fields nested under user[...], with no extra parameters and no
     * auth_type. Reply handling matches loginWithEmail: a code of 201 counts as success and signs
     * the user in immediately with the returned session.
     */
    public void registerWithEmail(final Context context, final String lastName, final String firstName, final String email, final String password, final String confirmPassword, final AuthCallback callback) {
        FormBody.Builder params = new FormBody.Builder();
        params.add("user[first_name]", firstName);
        params.add("user[last_name]", lastName);
        params.add("user[email]", email);
        params.add("user[password]", password);
        params.add("user[password_confirmation]", confirmPassword);

        ApiRequest request =
                ApiRequest.Builder.post(
                        UrlBuilder.getInstance().buildUrl("registrations.json"),
                        params.build()
                )
                .authenticate()
                .setCallback(new ApiRequest.ApiCallback() {
                    @Override
                    public void onResponse(final JSONObject response, boolean hasError) {
                        if (hasError) {
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResult(false, "");
                                }
                            };
                            new Handler(Looper.getMainLooper()).post(runnable);
                        } else {
                            final int code = response.optInt("code");
                            final String message = response.optString("message");

                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResult(code == 201, message);

                                    if (code == 201) {
                                        onEmailLoggedIn(response);
                                    }
                                }
                            };
                            new Handler(Looper.getMainLooper()).post(runnable);
                        }
                    }

                    @Override
                    public void onError(final String errorMessage) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(false, errorMessage);
                            }
                        };
                        new Handler(Looper.getMainLooper()).post(runnable);
                    }

                    @Override
                    public void onNetworkFailure() {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(false, context.getResources().getString(R.string.standard_no_internet_message));
                            }
                        };
                        new Handler(Looper.getMainLooper()).post(runnable);
                    }
                })
                .build();

        request.start();
    }

    /**
     * Sets state DORNEVIK_EMAIL_LOGIN. The name is the first and last name joined by a space, so
     * with neither present the stored name is a single space.
     */
    public void onEmailLoggedIn(JSONObject sessionInfo) {
        setFacebookUserToken(sessionInfo.optString("user_token"));
        setFacebookUserId(sessionInfo.optString("user_id"));
        setUserPicture(sessionInfo.optString("user_avatar_url"));

        setPhoneConfirmed(sessionInfo.optBoolean("is_phone_confirmed", false));
        setPhone(sessionInfo.optString("phone", null));
        setUserName(sessionInfo.optString("first_name") + " " + sessionInfo.optString("last_name"));
        setEmail(sessionInfo.optString("email"));
        setSessionState(DORNEVIK_EMAIL_LOGIN);
        setPublicReportingNotification(sessionInfo.optBoolean("has_public_reporting_notification"));
        // Email accounts are stored with an empty social id.
        setSocialId("");
    }

    /**
     * Same shape as closeFacebookSession, but the local reset is clearLocalSession. In the
     * empty-token shortcut and in both failure callbacks, onSessionChanged runs before the clear,
     * so it still sees the signed-in storage.
     */
    private void closeEmailSession() {
        if (getFacebookUserToken().compareToIgnoreCase("") == 0 ||
                getFacebookUserId().compareToIgnoreCase("") == 0) {

            EVAppController.getInstance().onSessionChanged();
            clearLocalSession();
            return;
        }

        ApiRequest request = ApiRequest.Builder
                .post(
                        ApiPath.session(),
                        new FormBody.Builder()
                                .add("user_token", getFacebookUserToken())
                                .add("_method", "delete")
                                .build()
                )
                .authenticate()
                .setCallback(new ApiRequest.ApiCallback() {
                    @Override
                    public void onResponse(JSONObject object, boolean hasError) {
                        clearLocalSession();
                        EVAppController.getInstance().onSessionChanged();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        Logger.debug(TAG, "Error closing Dornevik session");

                        EVAppController.getInstance().onSessionChanged();

                        clearLocalSession();
                    }

                    @Override
                    public void onNetworkFailure() {
                        Logger.debug(TAG, "Error closing Dornevik session");

                        EVAppController.getInstance().onSessionChanged();

                        clearLocalSession();
                    }
                })
                .build();

        request.start();
    }

    /**
     * Clears every stored profile field and ends with setSessionState(NO_LOGIN), so listeners are
     * notified and syncCrashlytics logs out of Branch. Unlike resetFacebookSession, it does not
     * touch the Facebook SDK.
     */
    protected void clearLocalSession() {
        setFacebookUserToken("");
        setFacebookUserId("");
        setUserPicture("");
        setUserName("");
        setPhoneConfirmed(false);
        setPhone(null);
        setEmail("");
        setPublicReportingNotification(false);
        setSocialId("");
        setSessionState(NO_LOGIN);
    }

    //endregion
    /********************************************************************************************************************************************/
    //region Password Reset
    /********************************************************************************************************************************************/
    public static void requestPasswordReset(final Context context, final String email, final AuthCallback callback) {
        FormBody.Builder params = new FormBody.Builder();
        params.add("email", email);

        ApiRequest request =
                ApiRequest.Builder.post(
                        UrlBuilder.getInstance().buildUrl("passwords.json"),
                        params.build()
                )
                .authenticate()
                .setCallback(new ApiRequest.ApiCallback() {
                    @Override
                    public void onResponse(final JSONObject response, boolean hasError) {
                        Logger.debug("response", response.toString());
                        if (hasError) {
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResult(false, "");
                                }
                            };
                            new Handler(Looper.getMainLooper()).post(runnable);
                        } else {
                            final int code = response.optInt("code");
                            final String message = response.optString("message");

                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResult(code == 201, message);
                                }
                            };
                            new Handler(Looper.getMainLooper()).post(runnable);
                        }
                    }

                    @Override
                    public void onError(final String errorMessage) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(false, errorMessage);
                            }
                        };
                        new Handler(Looper.getMainLooper()).post(runnable);
                    }

                    @Override
                    public void onNetworkFailure() {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(false, context.getResources().getString(R.string.standard_no_internet_message));
                            }
                        };
                        new Handler(Looper.getMainLooper()).post(runnable);
                    }
                })
                .build();

        request.start();
    }

    //endregion
    /********************************************************************************************************************************************/
    //region AuthCallback Interface
    /********************************************************************************************************************************************/
    public interface AuthCallback {
        public void onResult(boolean isSuccess, String message);
    }

    //endregion
    /********************************************************************************************************************************************/
    //region SessionListener Interface & Listener Management
    /********************************************************************************************************************************************/
    public interface SessionListener {
        public void onStateChanged(int newState, SessionManager session, boolean isLoggedIn);
    }

    /**
     * Writes the same key as setAvatar, then notifies listeners. That notification also re-runs
     * syncCrashlytics.
     */
    public void setUserPictureAndNotify(String url) {
        setUserPicture(url);

        notifyListeners();
    }

    //endregion
    /********************************************************************************************************************************************/
    //region Helper Methods
    /********************************************************************************************************************************************/
    protected FormBody.Builder getExtraRequestParams() {
        return null;
    }

    //endregion
    /********************************************************************************************************************************************/
}
