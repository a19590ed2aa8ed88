/*
 * Base class for main-screen activities. onCreate wires the Facebook login callback manager, the
 * share and messenger dialogs, and a Google API client from the session manager, then hands over
 * to the subclass's initContent. Lifecycle hooks report resume, pause, window focus and stop to
 * the app controller, and the Google client connects in onStart and disconnects in onStop. Sign-in
 * results come back through onActivityResult: request code 0 is read as Google sign-in and every
 * other code is passed to the Facebook callback manager. The fragment helpers redraw a fragment by
 * detaching and reattaching it, and can pop the whole back stack.
 */
package ro.dornevik.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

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
import com.google.android.gms.maps.MapsInitializer;

import java.util.List;

import ro.dornevik.main.helpers.Logger;
import ro.dornevik.main.toolbox.DeviceRegistrar;

public abstract class ICMainActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {
	
	private static final String LOG_TAG = ICMainActivity.class.getSimpleName();
	
	/**
	 * Created in onCreate. onActivityResult uses it for every result whose request code is not 0.
	 */
	private CallbackManager callbackManager;
	private ShareDialog shareDialog;
	/**
	 * Package-private, unlike shareDialog, so classes in this package can reach it directly.
	 */
	MessageDialog messageDialog;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MapsInitializer.initialize(getApplicationContext());
		
		// Facebook login callback
		callbackManager = CallbackManager.Factory.create();
		FacebookCallback<LoginResult> facebookCallback = EVAppController.getInstance().getSessionManager().createFacebookCallback(this);
		LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
		
		// Facebook post callback
		shareDialog = new ShareDialog(this);

		// Facebook messenger callback
		messageDialog = new MessageDialog(this);
		messageDialog.setShouldFailOnDataError(false);

		
		// Google login callback
		googleApiClient = EVAppController.getInstance().getSessionManager().createGoogleApiClient(this, this, createConnectionCallbacks());
		
		// initContent runs last, so subclasses can rely on the callback manager, the dialogs and
		// the Google client already existing.
		initContent(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		EVAppController.getInstance().onActivityResumed(this);
	}
	
	/**
	 * The language is saved before the user language is sent.
	 */
	public void persistSession(String oauthToken) {
	
		EVAppController.getInstance().getUserSession().setLanguage(oauthToken, getApplicationContext());
		DeviceRegistrar.sendUserLanguage();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		EVAppController.getInstance().onActivityPaused();
	}
	
	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			EVAppController.getInstance().onWindowFocused(this);
		}
	}
	
	protected abstract void initContent(Bundle savedInstanceState);
	
	/**
	 * The empty body means any title set through this method is ignored.
	 */
	@Override
	@Deprecated
	public void setTitle(CharSequence title) {
	}
	
	public void popAllFragments() {
		
		FragmentManager fm = getSupportFragmentManager();
		// The count is read once up front. Because popBackStack only queues a pop, the loop
		// schedules one pop per entry instead of re-reading a count that has not changed yet.
		int fragmentCount = fm.getBackStackEntryCount();
		for (int i = 0; i < fragmentCount; i++) {
			if (!isFinishing()) {
				try {
					// An IllegalStateException from a single pop is ignored and the loop goes on.
					// No pops are attempted once the activity is finishing.
					fm.popBackStack();
				} catch (IllegalStateException e) {
				}
			}
		}
	}
	
	public View getActionBarContainer() {
		// The id is resolved by name at runtime, so this depends on a resource called
		// action_bar_container existing in this package.
		return getWindow().getDecorView().findViewById(
			getResources().getIdentifier("action_bar_container", "id", getPackageName()));
	}
	
	@Deprecated
	public void setLayoutResource(int resource) {
	
	}
	
	@Deprecated
	public void setDisplayHomeAsUp(boolean showHome) {
	
	}
	
	@Deprecated
	public void setCustomTitle(View customTitle) {
	
	}
	
	public abstract View getActionBarView();
	
	protected void showFragment(final Fragment fragment) {
		
		// A null fragment or a finishing activity makes the call do nothing.
		if (fragment == null || isFinishing()) {
			return;
		}
		// The transaction is posted to the UI thread, so callers may invoke showFragment from any
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				fragmentTransaction.setReorderingAllowed(false);
				// Detaching and reattaching the same instance rebuilds its view without replacing
				// the fragment. Disabling reordering keeps the detach applied before the attach.
				fragmentTransaction.detach(fragment).attach(fragment).commit();
			}
		});
	}
	
	@Deprecated
	public void onLoginStateChanged() {
	}
	
	public void refreshVisibleFragments() {
		
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		// A null list is treated as having no fragments.
		if (fragments == null) {
			return;
		}
		
		for (Fragment fragment : fragments) {
			// Null entries and hidden fragments are skipped, so only what is on screen gets
			// rebuilt.
			if (fragment != null && fragment.isVisible()) {
				showFragment(fragment);
			}
		}
	}
	
	@Override
	protected void attachBaseContext(Context newBase) {
		// The incoming context is wrapped before it becomes this activity's base context.
		super.attachBaseContext(AppContextWrapper.wrap(newBase));
	}
	
	protected boolean isTouchInsideView(MotionEvent event, View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// The comparisons are strict, so edges count as outside. For a view at (100, 200) of size
		// 50x40, a touch at (120, 220) is inside, while (100, 220) and (150, 220) are outside.
		return event.getRawX() > location[0]
			&& event.getRawY() > location[1]
			&& event.getRawX() < (location[0] + view.getWidth())
			&& event.getRawY() < (location[1] + view.getHeight());
	}

	/// CONNECT TO GOOGLE

	private GoogleApiClient googleApiClient;

	@Override
	protected void onStop() {
		super.onStop();
		EVAppController.getInstance().onActivityStopped();
		// This pairs with connect() in onStart, so the client is only connected while the activity
		// is started.
		googleApiClient.disconnect();
	}
	
	public void startGoogleSignIn() {
		Logger.info(LOG_TAG, "isConnecting:"
			+ googleApiClient.isConnecting()
			+ "__sessionState="
			+ EVAppController.getInstance().getSessionManager().getSessionState());
		Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
		// Request code 0 is the value onActivityResult treats as a Google sign-in result.
		startActivityForResult(signInIntent, 0);
	}
	
	public void signOutGoogle() {
		Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(
			new ResultCallback() {
				@Override
				public void onResult(Result result) {
					// The result is cast to Status before being handed on. After sign-out
					// completes, the session manager's Google logout runs.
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
		// Returns null unless a subclass overrides it. It is called in onCreate, before
		// initContent, so an override cannot depend on subclass setup done there.
		return null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Code 0 matches startGoogleSignIn. Every other code, including results from
		// loginWithFacebook, goes to the Facebook callback manager registered in onCreate.
		if (requestCode == 0) {
			Logger.debug("ICMAinActivity", "onActivityResultForGoogle");
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			handleSignInResult(result);
		} else {
			// Proceed with response from facebook
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private void handleSignInResult(GoogleSignInResult result) {
		Logger.warn(LOG_TAG, "handleSignInResult:" + result.isSuccess());
		// A failed result is only logged, and the session is left unchanged.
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
