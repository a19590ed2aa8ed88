/*
 * Runs the app's offline mode as a single-frame activity whose fragments stack in the content
 * frame. It opens on OfflineHomeFragment, and OfflineCallbacks, reached through
 * handleDisconnected, lets fragments open event, place, list and map views or retry the
 * connection. Every navigation goes through showFragment, which replaces the current fragment and
 * records the step on the back stack. Back navigation pops that stack until one entry is left,
 * then requires a second press while the exit toast is still visible to finish. A successful retry
 * restarts the app from the splash screen, carrying over this activity's intent extras.
 */
package ro.dornevik.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.controllers.offline.OfflineEventFragment;
import ro.dornevik.main.controllers.offline.OfflineEventsFragment;
import ro.dornevik.main.controllers.offline.OfflineHomeFragment;
import ro.dornevik.main.controllers.offline.OfflinePlaceFragment;
import ro.dornevik.main.controllers.offline.OfflinePlacesFragment;
import ro.dornevik.main.controllers.popups.ConfirmDialog;
import ro.dornevik.main.models.api.Event2;
import ro.dornevik.main.models.api.Place2;

public class EVOfflineActivity extends ICMainActivity {

    /**
     * Created in onCreate after the first fragment is requested; handleDisconnected returns null
     * until then.
     */
    private OfflineCallbacks offlineCallbacks;
    /**
     * Remembers the last exit hint so a second back press can tell whether it is still on screen.
     */
    private Toast toast;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The offline screens draw their own headers, so the action bar is hidden for the whole
        // activity.
        getSupportActionBar().hide();

        // After a recreation the restored back stack is non-empty, so the home fragment is added
        // only on a fresh start and not stacked on top of the restored fragments.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            showFragment(OfflineHomeFragment.newInstance(), false);
        }
        offlineCallbacks = new OfflineCallbacks();
    }

    @Override
    public void onBackPressed() {
        // Every showFragment call pushes an entry, including the initial home screen, so a count
        // of 1 means only home is left and popping would leave an empty frame.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            super.onBackPressed();
        } else if (!isFinishing()){
            // A toast that is still visible means this is the second press within the toast's long
            // duration; cancelling it before finish keeps it from lingering over the next screen.
            if (toast != null && toast.getView().isShown()) {
                toast.cancel();
                this.finish();
            } else {
                // The first press at the root only shows the hint and keeps the activity open.
                toast = Toast.makeText(this, getResources().getString(R.string.press_back_again_to_exit), Toast.LENGTH_LONG);
                toast.show();
            }

        }
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.ev_activity_offline);
    }

    @Override
    public View getActionBarView() {
        // The content frame stands in for the action bar view, since the real action bar is
        // hidden.
        return findViewById(R.id.content_frame);
    }

    /**
     * Show the fragment in the content frame
     *
     * @param fragment Fragment to display
     */
    public void showFragment(Fragment fragment, boolean keepStack) {

        if (fragment != null) {

            // Going home, or passing keepStack as true, first clears every earlier entry, so home
            // always sits at the bottom of a one-entry stack rather than on top of old screens.
            if (fragment instanceof OfflineHomeFragment || keepStack) {
                popAllFragments();
            }

            // Flushes any pending transactions so the lookup below sees the fragment that is
            // really in the frame, including one committed moments earlier.
            getSupportFragmentManager().executePendingTransactions();
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            // Adding to the back stack before remove and add makes a back press undo both, putting
            // the previous fragment back into the frame.
            transaction.addToBackStack((String) null);

            // On the very first call the frame is empty, so there is nothing to remove.
            if (currentFragment != null) {
                transaction.remove(currentFragment);
            }

            // The class name serves as the tag, so fragments can be found by findFragmentByTag
            // with their class name.
            transaction.add(R.id.content_frame, fragment, fragment.getClass().getName()).commit();
        }
    }

    public void restartApp(Bundle bundle) {

        // The splash screen is the entry that decides online or offline mode again on relaunch.
        Intent welcomeIntent = new Intent(getBaseContext(), EVSplashscreenActivity.class);

        if (bundle != null) {
            welcomeIntent.putExtras(bundle);
        }

        // CLEAR_TOP together with NEW_TASK removes activities above the splash in the task, and
        // finish then ends this one, so the offline screen is not left on the stack.
        welcomeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(welcomeIntent);

        // Must follow startActivity to affect the transition it starts.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    public OfflineCallbacks handleDisconnected() {
        return offlineCallbacks;
    }

    /**
     * Each action is ignored once the activity is finishing, so late clicks cannot start
     * transactions or activities on a closing screen.
     */
    public class OfflineCallbacks {
        public void onEventClicked(Event2 event) {
            if (!isFinishing()) {
                OfflineEventFragment fragment = OfflineEventFragment.newInstance(event);
                showFragment(fragment, false);
            }
        }

        public void onPlaceClicked(Place2 place) {
            if (!isFinishing()) {
                OfflinePlaceFragment fragment = OfflinePlaceFragment.newInstance(place);
                showFragment(fragment, false);
            }
        }

        public void onSectionClicked() {
            if (!isFinishing()) {
                OfflineEventsFragment fragment = new OfflineEventsFragment();
                showFragment(fragment, false);
            }
        }

        public void onOfflineClicked() {
            if (!isFinishing()) {
                OfflinePlacesFragment fragment = new OfflinePlacesFragment();
                showFragment(fragment, false);
            }
        }

        public void onBackClicked() {
            if (!isFinishing()) {
                onBackPressed();
            }
        }

        public void onRetryClicked() {
            if (!isFinishing()) {
                // Restarting only when a network is up avoids bouncing straight back into offline
                // mode; otherwise a dialog reports that the reconnect failed and the user stays
                // here.
                if (EVAppController.getInstance().isNetworkAvailable()) {
                    restartApp(getIntent().getExtras());
                } else {
                    final String messageTitle = getString(R.string.ev_offline_reconnect_failed_popup_title);
                    final String buttonLabel = getString(R.string.ev_offline_reconnect_failed_popup_button);
                    new ConfirmDialog(EVOfflineActivity.this, messageTitle, buttonLabel, false).show();
                }
            }
        }

        public void openMap(double latitude, double longitude) {
            if (!isFinishing()) {
                // The coordinates go in the query part of a geo URI, so 45.5 and 25.3 produce
                // geo:0,0?q=45.5,25.3 for a map app to open.
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + latitude + "," + longitude));
                startActivity(intent);
            }
        }
    }
}
