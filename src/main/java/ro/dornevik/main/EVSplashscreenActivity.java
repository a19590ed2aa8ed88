/*
 * Runs the launch screen. On creation it shows either a configured intro or a plain splash
 * fragment, first asking for fine location access when it is not granted and showing the fragment
 * once the answer arrives. checkExtrasAndLaunchApp loads config and then either forwards a push
 * payload straight to EVMainActivity or waits for the deep-link session callback. That callback
 * forwards a link object or falls through to showPendingDialogs. showPendingDialogs opens the main
 * screen unless a login prompt is still due, in which case it shows the login popup once and
 * re-runs itself from the popup's callback. The branch field is assigned in onStart, so
 * checkExtrasAndLaunchApp needs onStart to have run first.
 */
package ro.dornevik.main;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.widget.ImageView;
import android.widget.Toast;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import net.dornevik.android.explorero.R;
import ro.dornevik.main.controllers.SplashscreenFragment;
import ro.dornevik.main.controllers.intro.IntroFragment;
import ro.dornevik.main.controllers.login.LoginPopup;
import ro.dornevik.main.helpers.Logger;
import ro.dornevik.main.helpers.StoragePermissions;
import ro.dornevik.main.models.intro.IntroConfig;

public class EVSplashscreenActivity extends ICSplashscreenActivity {

	private static final String LOG_TAG = EVSplashscreenActivity.class.getSimpleName();

	/**
	 * Set as soon as the login popup is queued. When the popup's callback re-enters
	 * showPendingDialogs, this flag sends it to the main screen instead of prompting again.
	 */
	private boolean hasAskedForLogin = false;
	private Branch branch;
	/**
	 * Keeps the last "press back again" toast so that a second back press while it is still
	 * visible can finish the activity.
	 */
	private Toast toast;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both save overloads write the same key, so the flag survives whichever path the system
		// uses.
		outState.putBoolean("hasAskedForLogin", hasAskedForLogin);
	}

	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState, outPersistentState);
		outState.putBoolean("hasAskedForLogin", hasAskedForLogin);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			// Restoring the flag stops a recreated activity, for example after rotation, from
			// showing the login popup a second time.
			hasAskedForLogin = savedInstanceState.getBoolean("hasAskedForLogin");
		}
		((ImageView) this.findViewById(R.id.background)).setImageResource(R.drawable.splashscreen_background);
		// When access is already granted the fragment is shown at once. Otherwise
		// onRequestPermissionsResult shows it after the user answers.
		if (StoragePermissions.checkLocationPermission() == PackageManager.PERMISSION_GRANTED) {
			showInitialFragment();
		} else {
			requestLocationPermission();
		}
	}

	public void showInitialFragment() {
		IntroConfig config = EVAppController.getInstance().getUserSession().loadIntro(getApplicationContext());
		// The intro is used only when a saved config exists and has at least one visible item. A
		// null config, or one with nothing visible, falls back to the plain splash fragment.
		if (config != null && config.hasVisibleItems()) {
			showFragment(IntroFragment.newInstance(config));
		} else {
			showFragment(new SplashscreenFragment());
		}
	}

	public void requestLocationPermission() {
		// onRequestPermissionsResult checks for this same request code before starting location
		// updates.
		ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 12342);
	}

	public void showPendingDialogs() {
		// Any one of these skips the prompt: the just_check_menu launch extra, an existing
		// session, a prompt already shown, or a doNotShowLoginPage extra. In each case the main
		// screen opens without extras.
		if (justCheckMenu || EVAppController.getInstance().getSessionManager().isLoggedIn() || hasAskedForLogin || shouldSkipLoginPage()) {
			startMainActivity(null);
		} else {
			if (!isFinishing()) {
				// Posting to the content frame runs the popup from the view's message queue rather
				// than inside the current call.
				getContentFrame().post(new Runnable() {
					@Override
					public void run() {
						LoginPopup loginPopup = new LoginPopup(EVSplashscreenActivity.this, true, new Runnable() {
							@Override
							public void run() {
								showPendingDialogs();
							}
						});
						loginPopup.show();
					}
				});
				// Set before the posted popup even appears, so that re-entry from its callback
				// takes the first branch.
				hasAskedForLogin = true;
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty grant array, as for a cancelled request, counts as denied.
		if (requestCode == 12342 && !isFinishing()) { //ACCESS_FINE_LOCATION
			// If request is cancelled, the result arrays are empty.
			boolean permissionGranted = grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED;
			if (permissionGranted) {
				EVAppController.getInstance().startLocationUpdates();
			}
		}
		// Runs for every result, granted or denied, so the launch flow continues even when
		// location access is refused.
		showInitialFragment();
	}

	@Override
	public void onBackPressed() {
		if (isFinishing()) {
			return;
		}
		// The first press only shows the toast. A second press while the toast is still on screen
		// cancels it and closes the activity.
		if (toast != null && toast.getView().isShown()) {
			toast.cancel();
			finish();
		} else {
			toast = Toast.makeText(this, getResources().getString(R.string.press_back_again_to_exit), Toast.LENGTH_LONG);
			toast.show();
		}
	}

	public void startMainActivity(@Nullable Bundle extras) {
		Logger.info(LOG_TAG, "startMainActivity");

		Intent intent = new Intent(getBaseContext(), EVMainActivity.class);
		if (extras != null) {
			intent.putExtras(extras);
		}
		// CLEAR_TOP removes activities above an existing EVMainActivity in the task, and the
		// finish() below removes this splash screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		finish();
	}

	public boolean hasPushAction() {
		// A launch counts as a push when the intent extras hold a non-null serializable under
		// "push_action".
		return getIntent().getExtras() != null
			&& getIntent().getExtras().getSerializable("push_action") != null;
	}

	private boolean shouldSkipLoginPage() {
		return getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getBoolean("doNotShowLoginPage", false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		branch = Branch.a(getApplicationContext());
	}

	public void checkExtrasAndLaunchApp() {
		Logger.info(LOG_TAG, "checkExtrasAndLaunchApp");

		EVAppController.getInstance().getConfigManager().load();
		EVAppController.getInstance().onAppLaunched();

		if (hasPushAction()) {
			Logger.info(LOG_TAG, "checkExtrasAndLaunchApp: open push message");
			// Get the push payload and forward it to the main screen.
			Bundle extras = getIntent().getExtras();
			// The whole launch bundle is passed on, including push_action itself.
			startMainActivity(extras);
		} else {
			Logger.info(LOG_TAG, "checkExtrasAndLaunchApp: make branch request");
			// The intent's data URI is handed to the session call. A successful result whose
			// metadata has a "controller" entry opens the main screen with that object. No object,
			// no entry, or any error goes to showPendingDialogs.
			branch.initSession(new Branch.BranchUniversalReferralInitListener() {
				@Override
				public void onInitFinished(BranchUniversalObject branchUniversalObject, LinkProperties linkProperties, BranchError error) {
					if (error == null) {
						Logger.info(LOG_TAG, "checkExtrasAndLaunchApp: make branch request: init finished");
						if (branchUniversalObject != null && branchUniversalObject.getMetadata().get("controller") != null) {
							Logger.info(LOG_TAG, "checkExtrasAndLaunchApp: make branch request: branch link found, action: " + branchUniversalObject.getMetadata());
							Bundle extras = new Bundle();
							extras.putParcelable("deep_link_action", branchUniversalObject);
							startMainActivity(extras);
						} else {
							Logger.info(LOG_TAG, "checkExtrasAndLaunchApp: make branch request: branch link not found");
							showPendingDialogs();
						}
					} else {
						Logger.info(LOG_TAG, "checkExtrasAndLaunchApp: make branch request: branch populate error: " + error.getMessage());
						showPendingDialogs();
					}
				}
			}, getIntent().getData(), EVSplashscreenActivity.this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Replacing the stored intent means later getIntent() reads, such as push_action,
		// doNotShowLoginPage and the link data, see the new launch.
		this.setIntent(intent);
		showInitialFragment();
	}

	@Override
	protected void onStop() {
		super.onStop();
		branch.d();
	}
}
