/*
 * Base class for the launch screen. onCreate sets up the Facebook and Google sign-in plumbing. It
 * also refreshes a logged-in session whose stored Facebook token is missing, reads a
 * just_check_menu launch extra and inflates the splash layout. showFragment swaps whatever sits in
 * the content frame for a new fragment and records the swap on the back stack. Touches outside a
 * focused text field hide the soft keyboard, back presses do nothing at this level, and low memory
 * empties the image cache. Google connects in onStart and disconnects in onStop, and
 * onActivityResult drops cancelled or data-less results before routing the rest.
 */
package ro.dornevik.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import net.dornevik.android.explorero.R;
import ro.dornevik.main.helpers.Logger;
import ro.dornevik.main.toolbox.ICEditText;

public abstract class ICSplashscreenActivity extends FragmentActivity implements GoogleApiClient.OnConnectionFailedListener {

    private static final String LOG_TAG = ICSplashscreenActivity.class.getSimpleName();

    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    MessageDialog messageDialog;
    /**
     * A boxed flag defaulting to false, set from the launch extras in onCreate.
     * EVSplashscreenActivity reads it and skips the login prompt when it is true.
     */
    protected Boolean justCheckMenu = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        callbackManager = CallbackManager.Factory.create();
        FacebookCallback<LoginResult> facebookCallback = EVAppController.getInstance().getSessionManager().createFacebookCallback(this);
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
        shareDialog = new ShareDialog(this);
        messageDialog = new MessageDialog(this);

        googleApiClient = EVAppController.getInstance().getSessionManager().createGoogleApiClient(this, this, createConnectionCallbacks());
        if (EVAppController.getInstance().getSessionManager().isLoggedIn()) {
            String oauthToken = EVAppController.getInstance().getSessionManager().getFacebookUserToken();
            // A token that is null, the literal text "null", or empty counts as missing and
            // triggers a session refresh. Otherwise the stored session is kept as it is.
            if (oauthToken == null || oauthToken.equals("null") || oauthToken.isEmpty()) {
                EVAppController.getInstance().getSessionManager().refreshSession(null, this);
            }
        }
        if (getIntent().getExtras() != null) {
            // getBoolean yields false for an absent key, so the flag only becomes true when the
            // extra is set to true.
            justCheckMenu = getIntent().getExtras().getBoolean("just_check_menu");
        }
        // The layout is set last, so a subclass's onCreate, running after super, can already find
        // R.id.background and the content frame.
        setContentView(R.layout.activity_splashscreen);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(AppContextWrapper.wrap(base));
    }

    @Override
    protected void onResume() {
        super.onResume();
        EVAppController.getInstance().onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EVAppController.getInstance().onActivityPaused();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            EVAppController.getInstance().onWindowFocused(this);
        }
    }

    public void showFragment(Fragment fragment) {
        if (fragment == null || isFinishing()) {
            return;
        }
        // Flushing pending transactions first makes findFragmentById see the fragment added by an
        // earlier showFragment commit rather than a stale one.
        getSupportFragmentManager().executePendingTransactions();
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Every swap goes on the back stack, so popping it restores the fragment that was removed.
        // The new fragment is tagged with its class name.
        ft.addToBackStack(null);
        if (currentFragment != null) {
            ft.remove(currentFragment);
        }
        ft.add(R.id.content_frame, fragment, fragment.getClass().getName()).commit();
    }

    public View getContentFrame() {
        return this.findViewById(R.id.content_frame);
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        View focusView = getCurrentFocus();
        // The keyboard is hidden whenever some view has focus, unless that view is an EditText or
        // ICEditText and the touch lands inside it. A focused view of any other type always hides
        // the keyboard.
        if (focusView != null && !((focusView instanceof EditText || focusView instanceof ICEditText) && isTouchInsideView(ev, focusView))) {
            InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // The event is still dispatched normally after the keyboard check.
        return super.dispatchTouchEvent(ev);
    }

    private boolean isTouchInsideView(MotionEvent event, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Edges count as outside because the comparisons are strict. For a view at (0, 0) of size
        // 100x50, a touch at (100, 10) is outside and (99, 10) is inside.
        return event.getRawX() > location[0]
                && event.getRawY() > location[1]
                && event.getRawX() < (location[0] + view.getWidth())
                && event.getRawY() < (location[1] + view.getHeight());
    }

    /**
     * The empty body makes back do nothing unless a subclass overrides it, as
     * EVSplashscreenActivity does.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Low-memory callbacks clear the shared image cache completely.
        EVAppController.getInstance().getImageCache().evictAll();
    }

    /// CONNECT TO GOOGLE

    private GoogleApiClient googleApiClient;

    @Override
    protected void onStop() {
        super.onStop();
        EVAppController.getInstance().onActivityStopped();
        // This pairs with connect() in onStart.
        googleApiClient.disconnect();
    }

    public void startGoogleSignIn() {
        Logger.info(LOG_TAG, "isConnecting:"
                + googleApiClient.isConnecting()
                + "__sessionState="
                + EVAppController.getInstance().getSessionManager().getSessionState());
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        // onActivityResult matches request code 0 to parse the Google sign-in result.
        startActivityForResult(signInIntent, 0);
    }

    public void signOutGoogle() {
        Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(
                new ResultCallback() {
                    @Override
                    public void onResult(Result result) {
                        // The result is cast to Status, and completion runs the session manager's
                        // Google logout.
                        onSignedOut((Status) result);
                    }

                    public void onSignedOut(Status status) {
                        handleDisconnected();
                    }
                });
    }

    private void handleDisconnected() {
        Logger.info(LOG_TAG, "onDisconnected");
        EVAppController.getInstance().getSessionManager().logoutGoogle();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // An unresolvable error has occurred and Google APIs (including Sign-In) will not
        // be available.
    }

    @Override
    protected void onStart() {
        super.onStart();
        googleApiClient.connect();
    }


    protected GoogleApiClient.ConnectionCallbacks createConnectionCallbacks() {
        // This default returns null. It is called from onCreate while the Google client is being
        // built.
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and null data return here for both providers, so neither the Google
        // parser nor the Facebook callback manager ever sees them.
        if (resultCode == RESULT_CANCELED || data == null) return;

        if (requestCode == 0) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else {
            // Proceed with response from facebook
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        Logger.warn(LOG_TAG, "handleSignInResult:" + result.isSuccess());
        // A failed sign-in is only logged, and the session is left unchanged.
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            EVAppController.getInstance().getSessionManager().onConnectedWithGoogle(acct, this);
        }
    }

    public void loginWithFacebook() {
        // The outcome returns through onActivityResult to the Facebook callback registered in
        // onCreate.
        LoginManager.getInstance().logInWithReadPermissions(this, EVAppController.getInstance().getSessionManager().getFacebookPermissions());
    }

    public ShareDialog getShareDialog() {
        return shareDialog;
    }

    public MessageDialog getMessageDialog() {
        return messageDialog;
    }

}
