/*
 * Hosts the app's screens: a sliding side menu plus one content frame, where a single content
 * fragment is swapped in at a time. Requests come from menu taps, push payloads, deep links and
 * InfoField actions. Each is mapped to a fragment by createFragmentWithArgs and createFragment,
 * then committed by showFragment and replaceFragment onto the back stack. The depth of that stack
 * drives the action bar icon and the back-button behaviour. onCreate either restarts through the
 * splash screen or picks the first screen; onResume either restarts after a long stay in the
 * background or re-runs the settings checks. The class also keeps a list of user subscription
 * changes across recreation, notifies pause listeners, and runs the CALL_PHONE permission flow
 * behind phone calls.
 */
package ro.dornevik.main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Places;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityHelper;

import io.branch.indexing.BranchUniversalObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.controllers.AdaptiveMapFragment;
import ro.dornevik.main.controllers.NotificationsFragment;
import ro.dornevik.main.controllers.ParkingMapFragment;
import ro.dornevik.main.controllers.SettingsFragment;
import ro.dornevik.main.controllers.WebPageFragment;
import ro.dornevik.main.controllers.ExternalLinksWebFragment;
import ro.dornevik.main.controllers.articles.ArticleFragment;
import ro.dornevik.main.controllers.articles.ArticleListFragment;
import ro.dornevik.main.controllers.boards.BoardDetailFragment;
import ro.dornevik.main.controllers.boards.BoardListFragment;
import ro.dornevik.main.controllers.q.BusRouteMapFragment;
import ro.dornevik.main.controllers.q.BusRoutesFragment;
import ro.dornevik.main.controllers.citycard.CityCardFragment;
import ro.dornevik.main.controllers.dailymenu.DailyMenuFragment;
import ro.dornevik.main.controllers.dailymenu.DailyMenusFragment;
import ro.dornevik.main.controllers.addevent.AddEventFragment;
import ro.dornevik.main.controllers.addevent.EventDetailsFragment;
import ro.dornevik.main.controllers.addevent.EventsListFragment;
import ro.dornevik.main.controllers.incident.IncidentDetailFragment;
import ro.dornevik.main.controllers.incident.IncidentNewFragment;
import ro.dornevik.main.controllers.incident.IncidentsMapFragment;
import ro.dornevik.main.controllers.incident.LiveIncidentsMapFragment;
import ro.dornevik.main.controllers.leftmenu.LeftMenuFragment;
import ro.dornevik.main.controllers.leftmenu.LeftMenuFragment2;
import ro.dornevik.main.controllers.offers.OfferFragment;
import ro.dornevik.main.controllers.offers.OffersListFragment;
import ro.dornevik.main.controllers.place.AddPlaceFragment;
import ro.dornevik.main.controllers.place.DestinationListFragment;
import ro.dornevik.main.controllers.place.PlaceFragment;
import ro.dornevik.main.controllers.place.PlaceFragment2;
import ro.dornevik.main.controllers.place.PlaceGroupFragment;
import ro.dornevik.main.controllers.place.PlacesListFragment;
import ro.dornevik.main.controllers.brand.BrandFragment;
import ro.dornevik.main.controllers.menuprice.MenuPriceListFragment;
import ro.dornevik.main.controllers.popups.SmsValidationPopup;
import ro.dornevik.main.controllers.popups.WebPagePopup;
import ro.dornevik.main.controllers.login.LoginPopup;
import ro.dornevik.main.controllers.profile.ProfileFragment;
import ro.dornevik.main.controllers.places.TourRouteFragment;
import ro.dornevik.main.controllers.webcam.WebcamDetailFragment;
import ro.dornevik.main.controllers.webcam.WebcamListFragment;
import ro.dornevik.main.helpers.YoutubeUtils;
import ro.dornevik.main.helpers.ResourceTypes;
import ro.dornevik.main.helpers.ResourceRequests;
import ro.dornevik.main.helpers.ActionBarController;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.SessionManager;
import ro.dornevik.main.helpers.SettingsUpdater;
import ro.dornevik.main.helpers.StringHelper;
import ro.dornevik.main.helpers.KeyboardUtils;
import ro.dornevik.main.helpers.tracking.TrackingHelper;
import ro.dornevik.main.helpers.tracking.TrackingTypes;
import ro.dornevik.main.models.AppSettings;
import ro.dornevik.main.models.ScreenInfo;
import ro.dornevik.main.models.api.InfoField;
import ro.dornevik.main.models.api.UserProfile;
import ro.dornevik.main.models.api.Event2;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.models.api.Target;
import ro.dornevik.main.models.left_menu.EVLeftMenuItem;
import ro.dornevik.main.views.EVActionBarButton;
import ro.dornevik.main.views.EVActionBarTitleView;

/**
 * Overrides several hooks declared above it (initContent, popAllFragments, persistSession,
 * getActionBarView and the action bar setters), so those entry points behave as defined here
 * rather than in ICMainActivity.
 */
public class EVMainActivity extends ICMainActivity
{

    /**
     * Left menu fragment, placed in R.id.menu_frame under the tag "mMenu". On recreation it is
     * looked up from the saved state under that key, and initContent only creates a new one while
     * this is still null.
     */
    protected Fragment menuFragment;
    /**
     * Created in initContent. findViewById, the setContentView overloads, showFragment,
     * navigateBack and onKeyUp all dereference it without a null check, so they need initContent
     * to have run first; only setMenuEnabled tolerates its absence.
     */
    private SlidingActivityHelper slidingMenuHelper;
    /**
     * The last "press back again to exit" toast; handleExitPress finishes the activity only while
     * this toast is still on screen.
     */
    private Toast exitToast;
    /**
     * Built at the end of onCreate, and only when a city is selected. Every action bar setter
     * below returns early while it is null.
     */
    private ActionBarController actionBar;
    /**
     * Created lazily on the first setActionBarTitle call and then reused for every later title.
     */
    private EVActionBarTitleView titleView;
    /**
     * Built in onCreate with enableAutoManage bound to this activity, which also serves as the
     * connection-failed listener; it carries the Places geo data and place detection APIs.
     */
    private GoogleApiClient apiClient;

    /**
     * Wall-clock milliseconds recorded at the last onStop, and 0 until the first stop. It is saved
     * and restored through instance state so that onResume's background-time check survives
     * recreation.
     */
    private long appStopTime = 0;
    /**
     * Snapshots of users whose subscription changed. addSubscriptionChange keeps at most one entry
     * per id, and the list is emptied whenever popAllFragments runs. It is saved as a
     * Serializable.
     */
    private ArrayList<UserProfile.UserSnapshot> subscriptionChanges = new ArrayList<UserProfile.UserSnapshot>();
    /**
     * Assigned as the last step of onCreate on every path, including the restart path;
     * handleDisconnected returns it.
     */
    private Navigator navigator;
    /**
     * The number waiting for the CALL_PHONE grant. It is set when the permission is requested,
     * read in onRequestPermissionsResult, and saved across recreation under
     * "pendingPermissionGrantPhoneNo".
     */
    private String pendingPhoneNo = null;
    /**
     * The open call-confirmation dialog. It is reset to null after a direct call, or by
     * clearPendingCall, which also dismisses it.
     */
    private AlertDialog dialog;
    /**
     * Value of shouldShowRequestPermissionRationale captured just before the permission request.
     * It is compared with the value after the denial to tell a plain refusal from one where the
     * system will no longer prompt.
     */
    private boolean showCallRationale;
    /**
     * Listeners are called in registration order. None may add or remove listeners from inside
     * onActivityPause, because the enhanced for loop over this ArrayList would then throw
     * ConcurrentModificationException.
     */
    private ArrayList<PauseListener> pauseListeners = new ArrayList<PauseListener>();
    private final Handler handler = new Handler();

    /**
     * Duplicates are not filtered: a listener added twice is notified twice, and each remove call
     * drops only its first occurrence.
     */
    public void addPauseListener(PauseListener pauseListener){
        pauseListeners.add(pauseListener);
    }

    public void removePauseListener(PauseListener pauseListener){
        pauseListeners.remove(pauseListener);
    }

    /**
     * Runs posted work on the main thread, where the activity was created.
     */
    public Handler getHandler(){
        return handler;
    }

    @Override
    protected void onPause() {
        // Listeners run before super.onPause, so they see the activity while it has not yet
        // finished pausing.
        for(PauseListener pauseListener : pauseListeners){
            pauseListener.onActivityPause();
        }
        super.onPause();
    }

    /**
     * Implemented by collaborators that register through addPauseListener to be told when the
     * activity pauses.
     */
    public interface PauseListener{
        void onActivityPause();
    }

    /**
     * Inner class, so each instance reaches the enclosing activity. Every method does nothing once
     * the activity is finishing, so late callbacks cannot start screens or dialogs on a closing
     * activity.
     */
    public class Navigator{
        public void openMap(double latitude, double longitude){
            if(!EVMainActivity.this.isFinishing()) {
                // Builds a geo URI centred at 0,0 whose query is the coordinates: latitude 45.5
                // and longitude 25.3 give "geo:0,0?q=45.5,25.3".
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("geo:0,0?q=" + String.valueOf(latitude) + "," + String.valueOf(longitude)));
                EVMainActivity.this.startActivity(intent);
            }
        }

        public void openDetailFragment(Place2 place2){
            if(!EVMainActivity.this.isFinishing()) {
                // The place id goes in the apiUrl slot, which createFragmentWithArgs stores under
                // "item_id". PLACE maps to PlaceFragment2, and the screen is pushed without
                // clearing the back stack.
                Fragment fragment = createFragmentWithArgs(ResourceTypes.ResourceType.PLACE, null, place2.getId(), place2.getName(), null);
                EVMainActivity.this.showFragment(fragment, false);
            }
        }

        public void openSecondaryFragment(Event2 event2){
            if(!EVMainActivity.this.isFinishing()) {
                // The event id travels as "item_id" as well. EVENT_GROUP maps to
                // EventDetailsFragment, and the screen is pushed on top of the current one.
                Fragment fragment = createFragmentWithArgs(ResourceTypes.ResourceType.EVENT_GROUP, null, event2.getId(), event2.getName(), null);
                EVMainActivity.this.showFragment(fragment, false);
            }
        }

        public void showLoginDialog(){
            if(!EVMainActivity.this.isFinishing()) {
                new LoginPopup(EVMainActivity.this, false, null).show();
            }
        }
    }

    /**
     * Returns the Navigator created at the end of onCreate; it is null if called before that
     * point.
     */
    public Navigator handleDisconnected(){
        return navigator;
    }

    public GoogleApiClient getApiClient(){
        return apiClient;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle,
        // so callers of getApiClient never connect it themselves.
        apiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .build();

        // Restores the three fields written in onSaveInstanceState; the keys here must match the
        // ones used there.
        if (savedInstanceState != null){
            appStopTime = savedInstanceState.getLong("app_stop_time");
            subscriptionChanges = (ArrayList<UserProfile.UserSnapshot>) savedInstanceState.getSerializable("user_subscription_changes");
            pendingPhoneNo = savedInstanceState.getString("pendingPermissionGrantPhoneNo");
        }

        // Each push or pop of the back stack refreshes the action bar icon, so the root icon and
        // the nested icon follow the stack depth.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                updateActionBar();
            }
        });

        if (savedInstanceState != null) {
            // on rotate
            menuFragment = getSupportFragmentManager().getFragment(savedInstanceState, "mMenu");
        }

        //cities must be loaded (via splash screen)
        if(ro.dornevik.main.EVAppController.getInstance().getAppSettings().getSelectedCity() == null){
            // restartApp opens the splash screen and finishes this activity; the rest of onCreate
            // is skipped, apart from creating the navigator.
            restartApp(null);
        }
        else {
            // The first screen is chosen only when the back stack is empty, as on a fresh start;
            // after a rotation the restored stack is kept as it is.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                // Besides clearing fragments, the override below also empties subscriptionChanges.
                popAllFragments();

                // When the app settings have not been downloaded, SettingsFragment is shown as the
                // root instead of any content.
                if (ro.dornevik.main.EVAppController.getInstance().getAppSettings().getAppSettingsDownloaded() && !"https://service.example/api/v2.0".isEmpty()) {

                    Bundle extras = getIntent().getExtras();

                    // Priority order: a push payload under "push_action" wins, then a deep link
                    // under "deep_link_action", and otherwise the home screen opens with a cleared
                    // back stack.
                    if (extras != null && extras.getSerializable("push_action") != null) {
                        Target target = (Target) extras.getSerializable("push_action");

                        if (target.getNotificationType() != null) {
                            // The resource is requested by notification type and id before
                            // navigating, and only when the payload carries a notification type.
                            ResourceRequests.requestResource(target.getNotificationType(), target.getId());
                        }

                        handlePushAction(target);
                    }
                    else if(extras != null && extras.getParcelable("deep_link_action") != null){
                        BranchUniversalObject universalObject = extras.getParcelable("deep_link_action");
                        HashMap<String, String> metaData = universalObject.getMetadata();

                        // The link is handled inside the app when a city is selected and either
                        // exactly one city exists or the link's "city" metadata equals the
                        // selected city's name ignoring case, e.g. "abc" matches "ABC". Otherwise
                        // the link's "$desktop_url" opens as a root web page titled by
                        // "$og_title".
                        if(ro.dornevik.main.EVAppController.getInstance().getAppSettings().getSelectedCity() != null &&
                                (ro.dornevik.main.EVAppController.getInstance().getAppSettings().getCities().length == 1 ||
                                        (metaData.get("city") != null && metaData.get("city").compareToIgnoreCase(ro.dornevik.main.EVAppController.getInstance().getAppSettings().getSelectedCity().getName()) == 0)))
                        {
                            // A Target built from the link's metadata map is routed exactly like a
                            // push payload.
                            Target target = new Target(metaData);
                            handlePushAction(target);
                        }
                        else {
                            Fragment deepLinkFragment = new ExternalLinksWebFragment(metaData.get("$og_title"), metaData.get("$desktop_url"));
                            showFragment(deepLinkFragment, true);
                        }
                    }
                    else {
                        openContent(ResourceTypes.ResourceType.HOME, null, null, null, null, true);
                    }
                } else {
                    Fragment settingsFragment = createFragmentWithArgs(ResourceTypes.ResourceType.SETTINGS, null, null, null, null);
                    showFragment(settingsFragment, true);
                }
            }

            // getIdentifier returns 0 when the platform has no "action_bar_title" id, and then the
            // title tint is skipped. The view may also be absent, hence the null check.
            int actionBarTextView = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
            if (actionBarTextView > 0) {
                TextView title = (TextView) findViewById(actionBarTextView);
                if (title != null) {
                    int titleColor = getResources().getColor(R.color.nav_bar_items_color);
                    title.setTextColor(titleColor);
                }
            }


            // Both corner icons are the rendered bitmaps produced by createActionIcon from the
            // AppDefaults button configs.
            Drawable topLeftIcon = createActionIcon(AppDefaults.ActionButtonIcons.topLeft());
            Drawable topRightIcon = createActionIcon(AppDefaults.ActionButtonIcons.topRight());
            actionBar = new ActionBarController(getSupportActionBar(), topLeftIcon, topRightIcon,
                    getResources().getColor(R.color.nav_bar_bg_color),
                    getResources().getColor(R.color.nav_bar_items_color),
                    getResources().getColor(R.color.nav_bar_items_color),
                    getResources().getColor(R.color.nav_bar_items_color)
            );
        }
        // Runs on both branches, so the navigator exists even when a restart was triggered.
        navigator = new Navigator();
    }

    /**
     * Renders an EVActionBarButton off-screen into a BitmapDrawable. Its height is the theme's
     * actionBarSize and its width is whatever the view measures itself to need.
     */
    public Drawable createActionIcon(EVActionBarButton.Config config){
        TypedValue tv = new TypedValue();
        getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
        // Reads the size through the resolved resource id, so the theme attribute has to point at
        // a dimension resource.
        int actionBarHeight = (int)getResources().getDimensionPixelSize(tv.resourceId);

        EVActionBarButton view = new EVActionBarButton(this);
        view.apply(config);
        view.setDrawingCacheEnabled(true);
        // The width is UNSPECIFIED so the button picks its own width; the height is EXACTLY the
        // action bar height. The layout call then gives the view those bounds, which
        // buildDrawingCache needs.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(actionBarHeight, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), actionBarHeight);
        view.buildDrawingCache(true);
        // The bitmap is taken before the drawing cache is disabled, because disabling it releases
        // the cache.
        Bitmap b = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return new BitmapDrawable(getResources(), b);
    }

    /**
     * Maps a resource type to a new, argument-free fragment through one if/else chain. It returns
     * null for types with no branch, and for login-gated types when the user is not allowed, in
     * which case it shows a popup instead. title is read only for BOARDS and LATEST_REVIEWS, and
     * apiUrl only for USER and ADAPTIVE_MAP. Arguments set here are merged later by
     * createFragmentWithArgs.
     */
    protected Fragment createFragment(ResourceTypes.ResourceType contentType, String title, String apiUrl){
        Fragment fragment = null;
        if(contentType == ResourceTypes.ResourceType.OFFERS){
            fragment = new OffersListFragment();
        }
        else if(contentType == ResourceTypes.ResourceType.EVENTS){
            fragment = new EventsListFragment();
        }
        else if(contentType == ResourceTypes.ResourceType.PLACES || contentType == ResourceTypes.ResourceType.PLACE_CATEGORIES || contentType == ResourceTypes.ResourceType.TAXIS || contentType == ResourceTypes.ResourceType.SERVICES){
            fragment = new ro.dornevik.main.controllers.place.PlacesListFragment();
        }
        else if(contentType == ResourceTypes.ResourceType.PAGE_DESTINATIONS) {
            fragment = new DestinationListFragment();
        }
        else if(contentType == ResourceTypes.ResourceType.PAGE_GROUP_DESTINATION_CATEGORY){
            fragment = new DestinationListFragment();
        }
        else if (contentType == ResourceTypes.ResourceType.DAILY_MENUS) {
            fragment = new DailyMenusFragment();
        }
        else if (contentType == ResourceTypes.ResourceType.TOUR_ROUTES) {
            fragment = new ro.dornevik.main.controllers.places.PlacesListFragment();
        }
        else if (contentType == ResourceTypes.ResourceType.WEBCAMS) {
            fragment = new WebcamListFragment();
        }
        else if (contentType == ResourceTypes.ResourceType.ARTICLES) {
            fragment = new ArticleListFragment();
        }
        else if (contentType == ResourceTypes.ResourceType.BUS_ROUTES) {
            fragment = new BusRoutesFragment();
        }
        else if(contentType == ResourceTypes.ResourceType.EVENT_GROUP){
            fragment = new EventDetailsFragment();
        }
        else if(contentType == ResourceTypes.ResourceType.PLACE || contentType == ResourceTypes.ResourceType.SERVICE || contentType == ResourceTypes.ResourceType.TAXI){
            fragment = new PlaceFragment2();
        }
        else if(contentType == ResourceTypes.ResourceType.PAGE_DESTINATION) {
            fragment = new PlaceFragment();
        }
        else if(contentType == ResourceTypes.ResourceType.PLACE_GROUP){
            fragment = new PlaceGroupFragment();
        }
        else if(contentType == ResourceTypes.ResourceType.BRAND){
            fragment = new BrandFragment();
        }
        else if(contentType == ResourceTypes.ResourceType.OFFER){
            fragment = new OfferFragment();
        }
        else if(contentType == ResourceTypes.ResourceType.NOTIFICATIONS){
            fragment = new NotificationsFragment();
        }
        else if (contentType == ResourceTypes.ResourceType.DAILY_MENU) {
            fragment = new DailyMenuFragment();
        }
        else if (contentType == ResourceTypes.ResourceType.TOUR_ROUTE) {
            fragment = new TourRouteFragment();
        }
        else if (contentType == ResourceTypes.ResourceType.WEBCAM) {
            fragment = new WebcamDetailFragment();
        }
        else if (contentType == ResourceTypes.ResourceType.ARTICLE) {
            fragment = new ArticleFragment();
        }
        else if (contentType == ResourceTypes.ResourceType.BUS_ROUTE) {
            fragment = new BusRouteMapFragment();
        }
        else if(contentType == ResourceTypes.ResourceType.PLACE_MENU) {
            fragment = new MenuPriceListFragment();
        }
        else if(contentType == ResourceTypes.ResourceType.PLACE_PRICE_LIST) {
            fragment = new MenuPriceListFragment();
        }
        else if(contentType == ResourceTypes.ResourceType.ADD_CONTENT_EVENT){
            fragment = new AddEventFragment();
        }
        else if(contentType == ResourceTypes.ResourceType.ADD_CONTENT_PLACE) {
            fragment = new AddPlaceFragment();
        }
        else if(contentType == ResourceTypes.ResourceType.NEW_INCIDENT) {
            // NEW_INCIDENT needs a logged-in user with a confirmed phone. Logged out, the login
            // popup shows and null is returned. Logged in but unconfirmed, an SMS validation popup
            // is posted and null is still returned.
            if(!ro.dornevik.main.EVAppController.getInstance().getSessionManager().isLoggedIn()){

                View actionBarView = getActionBarView();
                if (!isFinishing() && actionBarView != null) {
                    showLoginPopup(actionBarView);
                }
            }
            else if(ro.dornevik.main.EVAppController.getInstance().getSessionManager().getPhoneConfirmed()) {
                fragment = new IncidentNewFragment();
            }
            else{
                final View actionBar = getActionBarView();
                if(actionBar == null){
                    // Without the content-frame view there is no anchor for the popup, so nothing
                    // is shown.
                    return null;
                }
                // Posting to the view defers the popup until the view's message queue runs, after
                // the current navigation call has returned.
                actionBar.post(new Runnable() {
                    @Override
                    public void run() {
                        if(!isFinishing()) {
                            SmsValidationPopup popup = new SmsValidationPopup(EVMainActivity.this, new InfoField(ResourceTypes.ResourceType.NEW_INCIDENT, null, null));
                            popup.showAtBottom(actionBar);
                        }
                    }
                });
            }
        }
        else if(contentType == ResourceTypes.ResourceType.USER_PROFILE_COLLECTIONS){
            // This branch and the next three build identical profile arguments from the session's
            // user id, name and picture. When logged out they return null without any popup.
            if(!isFinishing()) {
                SessionManager sessionManager = ro.dornevik.main.EVAppController.getInstance().getSessionManager();
                if (sessionManager.isLoggedIn()) {
                    Bundle args = new Bundle();
                    args.putBoolean("has_limited_user_data", true);
                    args.putString("user_id", sessionManager.getFacebookUserId());
                    args.putString("user_name", sessionManager.getUserName());
                    args.putString("user_avatar", sessionManager.getUserPicture());

                    fragment = new ProfileFragment();
                    fragment.setArguments(args);
                }
            }
        }
        else if(contentType == ResourceTypes.ResourceType.USER_PROFILE_FOLLOWS){
            if(!isFinishing()) {
                SessionManager sessionManager = ro.dornevik.main.EVAppController.getInstance().getSessionManager();
                if (sessionManager.isLoggedIn()) {
                    Bundle args = new Bundle();
                    args.putBoolean("has_limited_user_data", true);
                    args.putString("user_id", sessionManager.getFacebookUserId());
                    args.putString("user_name", sessionManager.getUserName());
                    args.putString("user_avatar", sessionManager.getUserPicture());

                    fragment = new ProfileFragment();
                    fragment.setArguments(args);
                }
            }
        }
        else if(contentType == ResourceTypes.ResourceType.USER_PROFILE_OFFERS || contentType == ResourceTypes.ResourceType.USER_PROFILE_EVENTS || contentType == ResourceTypes.ResourceType.USER_PROFILE_JOBS) {
            if(!isFinishing()) {
                SessionManager sessionManager = ro.dornevik.main.EVAppController.getInstance().getSessionManager();
                if (sessionManager.isLoggedIn()) {
                    Bundle args = new Bundle();
                    args.putBoolean("has_limited_user_data", true);
                    args.putString("user_id", sessionManager.getFacebookUserId());
                    args.putString("user_name", sessionManager.getUserName());
                    args.putString("user_avatar", sessionManager.getUserPicture());

                    fragment = new ProfileFragment();
                    fragment.setArguments(args);
                }
            }
        }
        else if (contentType == ResourceTypes.ResourceType.USER_SECTION) {
            if(!isFinishing()) {
                SessionManager sessionManager = ro.dornevik.main.EVAppController.getInstance().getSessionManager();
                if (sessionManager.isLoggedIn()) {
                    Bundle args = new Bundle();
                    args.putBoolean("has_limited_user_data", true);
                    args.putString("user_id", sessionManager.getFacebookUserId());
                    args.putString("user_name", sessionManager.getUserName());
                    args.putString("user_avatar", sessionManager.getUserPicture());

                    fragment = new ProfileFragment();
                    fragment.setArguments(args);
                }
            }
        }
        else if (contentType == ResourceTypes.ResourceType.USER) {
            // A null apiUrl means the current user. Logged out, the login popup shows and nothing
            // opens; logged in, the session's user id is used, so USER with a given id "x" opens
            // that user's profile and with null opens the user's own.
            if(apiUrl == null){
                if(!ro.dornevik.main.EVAppController.getInstance().getSessionManager().isLoggedIn()) {
                    View actionBarView = getActionBarView();
                    if (!isFinishing() && actionBarView != null) {
                        showLoginPopup(actionBarView);
                    }
                    return null;
                }
                apiUrl = ro.dornevik.main.EVAppController.getInstance().getSessionManager().getFacebookUserId();
            }
            Bundle args = new Bundle();
            args.putBoolean("has_limited_user_data", true);
            // Only "user_id" is set here; these keys differ from the ones createFragmentWithArgs
            // adds, so both sets survive the merge.
            args.putString("user_id", apiUrl);

            fragment = new ProfileFragment();
            fragment.setArguments(args);
        }
        else if(contentType == ResourceTypes.ResourceType.BOARD){
            fragment = new BoardDetailFragment();
        }
        else if (contentType == ResourceTypes.ResourceType.BOARDS) {
            fragment = BoardListFragment.newInstance(title);

        }
        else if (contentType == ResourceTypes.ResourceType.PLACES_PARKING) {
            fragment = new ParkingMapFragment();
        }
        else if (contentType == ResourceTypes.ResourceType.LATEST_REVIEWS){
            fragment = RatingsListFragment.newInstance(title);
        }
        else if(contentType == ResourceTypes.ResourceType.ADAPTIVE_MAP){
            fragment = AdaptiveMapFragment.newInstance(apiUrl);
        }
        else if (contentType == ResourceTypes.ResourceType.INCIDENTS) {
            fragment = new IncidentsMapFragment();
        }
        else if (contentType == ResourceTypes.ResourceType.USER_INCIDENTS) {
            fragment = new LiveIncidentsMapFragment();
        }
        else if (contentType == ResourceTypes.ResourceType.INCIDENT) {
            fragment = new IncidentDetailFragment();
        }
        else if (contentType == ResourceTypes.ResourceType.CITY_CARD) {
            fragment = new CityCardFragment();
        }
        else if(contentType == ResourceTypes.ResourceType.LOGOUT){
            if(!isFinishing()) {
                // LOGOUT produces no fragment, so showFragment only slides the menu closed while
                // the session manager handles the prompt.
                ro.dornevik.main.EVAppController.getInstance().getSessionManager().promptLogoutIfLoggedIn(this);
            }
        }

        return fragment;
    }

    /**
     * Builds the fragment and shows it. A null result from a gated or unmapped type leaves the
     * current content in place, but the menu still closes.
     */
    public void openContent(ResourceTypes.ResourceType contentType, String filter, String apiUrl, String title, Bundle bundledArguments, boolean clearBackStack){
        Fragment fragment = createFragmentWithArgs(contentType, filter, apiUrl, title, bundledArguments);
        showFragment(fragment, clearBackStack);
    }

    public void showFragment(Fragment fragment, boolean clearBackStack){
        // The menu closes 50 ms later on every call, even when the fragment is null or the login
        // check blocks it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                slidingMenuHelper.getSlidingMenu().showContent();
            }
        }, 50);
        if(fragment != null) {
            // Add-event and add-place screens require login. When logged in, they are pushed
            // without clearing the back stack even if clearBackStack was true; when logged out,
            // only the login popup shows.
            if ((fragment instanceof AddEventFragment) || (fragment instanceof AddPlaceFragment)) {
                if (ro.dornevik.main.EVAppController.getInstance().getSessionManager().isLoggedIn()) {
                    replaceFragment(fragment, false);
                } else if (!isFinishing()) {
                    showLoginPopup(getActionBarView());
                }
            }
            else {
                replaceFragment(fragment, clearBackStack);
            }
        }
    }


    /**
     * Clears the whole stack first when the new fragment is the explore class or is requested as
     * root. It then swaps the content frame and records one back stack entry named after the
     * fragment's class, which navigateBack relies on when it compares entry names.
     */
    private void replaceFragment(Fragment newFragment, boolean rootFragment){
        if (newFragment.getClass() == ro.dornevik.main.AppDefaults.getExploreFragmentClass() || rootFragment) {
            popAllFragments();
        }

        FragmentManager fragmentManager=getSupportFragmentManager();
        // Flushes pending transactions, such as the pops from popAllFragments, so findFragmentById
        // sees the committed state before the removal.
        fragmentManager.executePendingTransactions();
        Fragment existingFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (existingFragment != null) {
            fragmentTransaction.remove(existingFragment);
        }
        fragmentTransaction.replace(R.id.content_frame, newFragment,
                newFragment.getClass().getName());
        fragmentTransaction.addToBackStack(newFragment.getClass().getName());
        fragmentTransaction.commit();
    }

    /**
     * Routes an InfoField. A signup modal opens as a web popup, a YouTube link opens the
     * standalone player, and anything else goes through openContent. For syncable types the value
     * is passed as the filter; for other types it is passed as the item id, and only HOME clears
     * the back stack.
     */
    public void handleAction(final InfoField info){
        if (info.getContentType() == ResourceTypes.ResourceType.WEBPAGE_MODAL_SIGNUP){
            final View actionBar = getActionBarContainer();
            // The popup is anchored to the action bar container but posted through the
            // content-frame view, so it is built after the current call returns.
            if(!isFinishing() && actionBar != null) {
                getActionBarView().post(new Runnable() {
                    @Override
                    public void run() {
                        WebPagePopup popup = new WebPagePopup(info.getValue(), EVMainActivity.this);
                        popup.show(actionBar);
                    }
                });
            }
        }
        else if (info.getContentType() == ResourceTypes.ResourceType.YOUTUBE_VIDEO) {
            // The player needs the YouTube API service to report SUCCESS; the intent carries the
            // key from the googleCloudConsole string resource and the id extracted from the link.
            String videoId = YoutubeUtils.extractVideoId(info.getValue());

            if (YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(getApplicationContext()).equals(YouTubeInitializationResult.SUCCESS)) {
                Intent intent = YouTubeStandalonePlayer.createVideoIntent(this, getResources().getString(R.string.googleCloudConsole), videoId);
                startActivity(intent);
            } else {
                KeyboardUtils.showAlert("Error","You need to install or update Youtube before playing videos",this);
            }


        }
        else {
            // e.g. a syncable type with value "v" opens with filter "v" and no id, while a
            // non-syncable type opens with id "v" and no filter.
            if(ResourceTypes.isSyncable(info.getContentType())) {
                openContent(info.getContentType(), info.getValue(), null, info.getTitle(), null, false);
            }
            else {
                boolean isHomeContent = info.getContentType() == ResourceTypes.ResourceType.HOME;
                openContent(info.getContentType(), null, info.getValue(), info.getTitle(), null, isHomeContent);
            }
        }
    }

    /**
     * Same routing as handleAction, but for a Target from a push or deep link; a null target is
     * ignored. A filters string travels as "places_list_filters" in the argument bundle, and that
     * bundle is passed only for syncable types.
     */
    public void handlePushAction(final Target target){
        if(target == null) return;
        Bundle bundDestinationFilters = null;

        if (target.getFilters() != null) {
            bundDestinationFilters = new Bundle();
            bundDestinationFilters.putString("places_list_filters", target.getFilters());
        }

        if (target.getContentType() == ResourceTypes.ResourceType.WEBPAGE_MODAL_SIGNUP){
            final View actionBar = getActionBarContainer();
            if(!isFinishing() && actionBar != null) {
                getActionBarView().post(new Runnable() {
                    @Override
                    public void run() {
                        WebPagePopup popup = new WebPagePopup(target.getFilter(), EVMainActivity.this);
                        popup.show(actionBar);
                    }
                });
            }
        }
        else {
            if(ResourceTypes.isSyncable(target.getContentType())) {
                openContent(target.getContentType(), target.getFilter(), null, target.getName(), bundDestinationFilters, false);
            }
            else {
                boolean isHomeContent = target.getContentType() == ResourceTypes.ResourceType.HOME;
                openContent(target.getContentType(), null, target.getFilter(), target.getName(), null, isHomeContent);
            }
        }
    }

    /**
     * Starts the splash screen with CLEAR_TOP and NEW_TASK, forwards any extras, fades between the
     * screens, and finishes this activity so the splash screen rebuilds state from scratch.
     */
    public void restartApp(Bundle extras) {
        Intent i = new Intent(getBaseContext(), EVSplashscreenActivity.class);

        if (extras != null) {
            i.putExtras(extras);
        }

        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /**
     * The intro reports that it shows here: the running version is recorded as the last one whose
     * intro was shown, so only items of later versions show again.
     */
    public void onIntroShown() {
        ro.dornevik.main.EVAppController.getInstance().getUserSession().setLastVersionWithShownIntro(ScreenInfo.getAppVersionCode(this));
    }

    /**
     * Returns the held menu fragment, or null when initContent did not create one.
     */
    public Fragment getMenuFragment() {
        if(menuFragment == null){
            return null;
        }

        return menuFragment;
    }

    /**
     * Sliding is allowed only when the API version is not NONE and enabled is true. The call does
     * nothing before initContent has created the helper.
     */
    public void setMenuEnabled(boolean enabled){
        if(slidingMenuHelper == null){
            return;
        }

        slidingMenuHelper.getSlidingMenu().setSlidingEnabled((ro.dornevik.main.AppDefaults.defaultVersion != AppSettings.ApiVersion.NONE) && enabled);
    }

    /**
     * The helper is created and its onCreate runs before setContentView, because the
     * setContentView override registers the content view with the helper. The menu frame layout
     * becomes the view behind the content, and sliding starts enabled unless the API version is
     * NONE.
     */
    @Override
    protected void initContent(Bundle savedInstanceState)
    {
        slidingMenuHelper = new SlidingActivityHelper(this);
        slidingMenuHelper.onCreate(savedInstanceState);

        View sidebarFrame = getLayoutInflater().inflate(R.layout.menu_frame, null);
        slidingMenuHelper.setBehindContentView(sidebarFrame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        slidingMenuHelper.getSlidingMenu().setSlidingEnabled(ro.dornevik.main.AppDefaults.defaultVersion != AppSettings.ApiVersion.NONE);
        setupSlidingMenuListeners();

        setContentView(R.layout.responsive_content_frame);

        if (menuFragment == null){
            // R.id.menu_frame lives in the behind view, so it resolves through the findViewById
            // override falling back to the helper. If it is absent, no menu fragment is created.
            if(findViewById(R.id.menu_frame) != null) {
                menuFragment = createFragmentWithArgs(ResourceTypes.ResourceType.LEFT_MENU, null, null, null, null);

                if(menuFragment != null) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.menu_frame, menuFragment, "mMenu")
                            .commit();
                }
            }
        }
    }

    /**
     * Searches the activity's content first and then the sliding menu's views, so ids inside the
     * behind menu frame resolve through the activity as well.
     */
    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        if (v != null)
            return v;
        return slidingMenuHelper.findViewById(id);
    }

    /**
     * Returns null whenever the back stack is empty, even if a fragment occupies the content
     * frame.
     */
    public Fragment getContentFragment() {
        if(getSupportFragmentManager().getBackStackEntryCount() == 0) {
            return null;
        }
        return getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Content fragments implement this to intercept back navigation; returning true stops the
     * default pop or toggle.
     */
    public interface BackHandler{
        public boolean handleBack();
    }

    /**
     * fromBackPress is true for the hardware back key and false for the action bar home button,
     * and navigateBack treats the two differently at the root.
     */
    public void handleBackNavigation(Boolean fromBackPress){
        Fragment contentFragment = getContentFragment();
        boolean consumed = false;
        if(contentFragment != null && contentFragment.isAdded()) {
            if(contentFragment instanceof BackHandler) {
                consumed = ((BackHandler)contentFragment).handleBack();
            }
        }
        if(!consumed){
            navigateBack(fromBackPress);
        }
    }

    /**
     * Three cases. First, a Settings entry above a Profile entry while logged out returns to a
     * cleared home screen. Second, at depth one or less from the home button, the menu toggles.
     * Third, the top entry is popped, or at the root a back press runs the exit-toast logic. e.g.
     * a stack [Explore, Profile, Settings] while logged out goes home; [Explore] toggles the menu
     * from the home button but shows the toast on back.
     */
    public void navigateBack(Boolean fromBackPress) {
        FragmentManager fragManager = getSupportFragmentManager();
        if (fragManager == null) return;
        if (fragManager.getBackStackEntryCount() > 1
                && fragManager.getBackStackEntryAt(fragManager.getBackStackEntryCount() - 1).getName().equals(SettingsFragment.class.getName())
                && fragManager.getBackStackEntryAt(fragManager.getBackStackEntryCount() - 2).getName().equals(ProfileFragment.class.getName())
                && !ro.dornevik.main.EVAppController.getInstance().getSessionManager().isLoggedIn()) {
            openContent(ResourceTypes.ResourceType.HOME, null, null, null, null, true);
        } else if (fragManager.getBackStackEntryCount() <= 1 && !fromBackPress) {
            slidingMenuHelper.getSlidingMenu().toggle();
        } else {
            fragManager.executePendingTransactions();
            if (fragManager.getBackStackEntryCount() > 1) {
                if (!isFinishing()) {
                    try {
                        // Any IllegalStateException from the pop is swallowed, so that back press
                        // simply has no effect.
                        fragManager.popBackStack();
                    } catch (IllegalStateException e) {}
                }
            } else if (fromBackPress) {
                handleExitPress();
            }
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Forwards onPostCreate to the helper after the activity's own, as the helper's lifecycle
        // requires.
        slidingMenuHelper.onPostCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int id) {
        // Both single-argument overloads funnel into the two-argument one, so every content view
        // gets registered with the sliding menu helper.
        setContentView(getLayoutInflater().inflate(id, null));
    }

    @Override
    public void setContentView(View v) {
        setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View v, ViewGroup.LayoutParams params) {
        super.setContentView(v, params);
        // Registers the view as the sliding menu's above-content view; this needs initContent to
        // have created the helper already.
        slidingMenuHelper.registerAboveContentView(v, params);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware menu key always toggles the sliding menu and consumes the event; other keys
        // go to the helper first and then to the superclass.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            slidingMenuHelper.toggle();
            return true;
        }
        boolean b = slidingMenuHelper.onKeyUp(keyCode, event);
        if (b) return b;
        return super.onKeyUp(keyCode, event);
    }

    public void toggleSlidingMenu(){
        slidingMenuHelper.getSlidingMenu().toggle();
    }

    /**
     * Runs on every onResume. V1 sets a behind offset, a shadow width and a shadow drawable; any
     * other version sets a fixed behind width. The scroll scale and fade degree are the same for
     * all versions.
     */
    private void configureSlidingMenu() {
        SlidingMenu sm = slidingMenuHelper.getSlidingMenu();

        if (ro.dornevik.main.AppDefaults.defaultVersion == AppSettings.ApiVersion.V1) {
            sm.setBehindOffsetRes(R.dimen.ev_sliding_menu_v1_offset);
            sm.setShadowWidthRes(R.dimen.ev_sliding_menu_v1_shadow_width);
            sm.setShadowDrawable(R.drawable.shadow);
        }
        else {
            sm.setBehindWidthRes(R.dimen.ev_sliding_menu_v2_width);
        }

        sm.setBehindScrollScale(0.25f);
        sm.setFadeDegree(0.25f);
    }

    /**
     * Records a menu tap with the item's filter and the API name of its type, then routes it.
     * Every normal menu entry opens as a root screen with a cleared back stack.
     */
    public void onLeftMenuItemClicked(final EVLeftMenuItem item){
        TrackingHelper.trackAction(TrackingTypes.ScreenCategory.MENU, TrackingTypes.ClickAction.TAP, item.getFilter(), ResourceTypes.toApiName(item.getContentType()));
        final ResourceTypes.ResourceType contentType = item.getContentType();
        if (contentType == ResourceTypes.ResourceType.WEBPAGE_MODAL_SIGNUP){
            final View actionBar = getActionBarView();
            if(!isFinishing() && actionBar != null) {
                getActionBarView().post(new Runnable() {
                    @Override
                    public void run() {
                        WebPagePopup popup = new WebPagePopup(item.getFilter(), EVMainActivity.this);
                        popup.show(actionBar);
                    }
                });
            }
        }
        else if (contentType == ResourceTypes.ResourceType.USER_SECTION) {
            // The user section opens the collections profile when logged in; when logged out, it
            // shows the login popup instead.
            if(ro.dornevik.main.EVAppController.getInstance().getSessionManager().isLoggedIn()) {
                if(!isFinishing()) {
                    openContent(ResourceTypes.ResourceType.USER_PROFILE_COLLECTIONS, null, null, null, null, true);
                }
            }
            else {
                View actionBar = getActionBarView();
                if (!isFinishing() && actionBar != null) {
                    showLoginPopup(actionBar);
                }
            }
        }
        else {
            Bundle destinationFilters = null;

            // Place filters travel as "places_list_filters" only for the PLACES type, and only
            // when the item has filters.
            if (contentType == ResourceTypes.ResourceType.PLACES && item.getFilters() != null) {
                destinationFilters = new Bundle();
                destinationFilters.putString("places_list_filters", item.getFilters());
            }

            if(ResourceTypes.isSyncable(contentType)) {
                openContent(contentType, item.getFilter(), null, item.getName(), destinationFilters, true);
            }
            else{
                openContent(contentType, null, item.getFilter(), item.getName(), null, true);
            }
        }
    }

    /**
     * Opening the menu hides the map wrapper and closing the menu shows it again; both helpers act
     * only on devices below Jelly Bean, and only when a map wrapper view exists.
     */
    private void setupSlidingMenuListeners(){
        slidingMenuHelper.getSlidingMenu().setOnOpenListener(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                hideMapWrapper();
            }
        });

        slidingMenuHelper.getSlidingMenu().setOnClosedListener(new SlidingMenu.OnClosedListener() {
            @Override
            public void onClosed() {
                showMapWrapper();
            }
        });
    }

    private void showMapWrapper(){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN && findViewById(R.id.map_wrapper) != null){
            findViewById(R.id.map_wrapper).setVisibility(View.VISIBLE);
        }
    }

    private void hideMapWrapper(){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN && findViewById(R.id.map_wrapper) != null){
            findViewById(R.id.map_wrapper).setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys written here are the same ones read back in onCreate. The helper saves its own
        // state after the activity's.
        outState.putLong("app_stop_time", appStopTime);
        outState.putSerializable("user_subscription_changes", subscriptionChanges);
        outState.putString("pendingPermissionGrantPhoneNo", pendingPhoneNo);
        super.onSaveInstanceState(outState);
        slidingMenuHelper.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button runs the same back logic as the back key, except that at the root it
        // toggles the menu; super still runs afterwards.
        if (item.getItemId() == android.R.id.home) {
            handleBackNavigation(false);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View getActionBarView(){
        // The content frame serves as the anchor view for popups and for posting deferred work.
        return findViewById(R.id.content_frame);
    }

    /**
     * Drops every earlier snapshot whose id compares equal with ==, then appends the new one, so
     * the latest change per id sits last. The index only advances when nothing was removed,
     * because a removal shifts the later entries down. e.g. ids [5, 7, 5] plus a new 5 become [7,
     * 5].
     */
    public void addSubscriptionChange(UserProfile.UserSnapshot user){
        int index = 0;
        while (index < subscriptionChanges.size()){
            UserProfile.UserSnapshot u = subscriptionChanges.get(index);
            if (u.getId() == user.getId())
                subscriptionChanges.remove(u);
            else
                index ++;
        }

        subscriptionChanges.add(user);
    }

    public ArrayList<UserProfile.UserSnapshot> getSubscriptionChanges(){
        // Returns the list itself, so callers that modify it change this activity's state.
        return subscriptionChanges;
    }

    public void clearSubscriptionChanges(){
        subscriptionChanges.clear();
    }

    @Override
    public void popAllFragments() {
        // Subscription changes are dropped whenever the stack is cleared, so they only live as
        // long as the current navigation stack.
        super.popAllFragments();
        clearSubscriptionChanges();
    }

    public void showLoginPopup(View actionBar){
        // The popup is built on a later pass of the content frame's queue with an empty completion
        // callback; the passed view is not used as an anchor.
        getActionBarView().post(new Runnable() {
            @Override
            public void run() {
                LoginPopup loginPopup = new LoginPopup(EVMainActivity.this, false, new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                loginPopup.show();
            }
        });
    }

    @Override
    protected void onStop() {
        // Stores the current wall-clock time in milliseconds, which onResume compares against.
        Time now = new Time();
        now.setToNow();
        appStopTime = now.toMillis(false);

        super.onStop();
    }

    @Override
    protected void onResume() {
        // Refreshes the action bar icon and the menu geometry, then decides between a restart and
        // a settings check. An appStopTime of 0 means there has been no recorded stop, so the
        // checks run directly.
        super.onResume();
        updateActionBar();
        configureSlidingMenu();

        if(appStopTime != 0){
            Time now = new Time();
            now.setToNow();
            long currentTime = now.toMillis(false);

            // restart through the splash screen after more than three hours in the background
            if(currentTime - appStopTime > 10800000L){
                Bundle extras = new Bundle();
                // The restart passes "just_check_menu" to the splash screen in its extras.
                extras.putBoolean("just_check_menu", true);
                restartApp(extras);
            }
            else {
                runStartupChecks();
            }
        }
        else {
            runStartupChecks();
        }
    }

    /**
     * Ignored until the action bar exists. The shared title view is installed each time and its
     * text is capitalized through StringHelper, e.g. "events" shows as "Events" if StringHelper
     * upper-cases the first letter; a null title clears the text.
     */
    public void setActionBarTitle(CharSequence title, boolean rightSidePadding){
        if(actionBar == null) {
            return;
        }

        if(titleView == null){
            titleView = new EVActionBarTitleView(this);
        }

        titleView.setRightSidePadding(rightSidePadding);
        actionBar.setCustomView(titleView);
        titleView.getTitle().setText(title == null ? null : StringHelper.capitalize(title.toString()));
    }

    @Override
    public void setDisplayHomeAsUp(boolean homeAsUp) {
        if(actionBar == null) {
            return;
        }

        // Switches the action bar to its alternate icon mode when homeAsUp is true.
        actionBar.setAlternate(homeAsUp);
    }

    @Override
    public void setLayoutResource(int resId) {
        if(actionBar == null) {
            return;
        }

        actionBar.setCustomLayout(resId);
    }

    @Override
    public void setCustomTitle(View view) {
        if(actionBar == null) {
            return;
        }

        actionBar.setCustomView(view);
    }

    @Override
    public void onLoginStateChanged() {
        if(actionBar == null){
            return;
        }

        // Any login state change hides the action bar, if it has been built.
        actionBar.hide();
    }

    protected void updateActionBar() {
        if (actionBar == null) {
            return;
        }

        // Shows the default icon at the root and the alternate icon on deeper screens; the back
        // stack listener calls this after every change.
        if (isRootFragment()) {
            actionBar.showDefaultIcon();
        }
        else {
            actionBar.showAlternateIcon();
        }
    }

    public boolean isRootFragment() {
        // The root screen is itself one back stack entry, so one entry (or zero) counts as root
        // and two or more means nested.
        return (getSupportFragmentManager().getBackStackEntryCount() < 2);
    }

    protected void handleExitPress() {
        if(isFinishing()){
            return;
        }

        // The first back press at the root shows a long toast. A second press while that toast is
        // still visible cancels it and finishes the activity.
        if (exitToast != null && exitToast.getView().isShown()) {
            if (exitToast != null && exitToast.getView().isShown()) {
                exitToast.cancel();
            }

            finish();
        } else {
            exitToast = Toast.makeText(this, getResources().getString(R.string.press_back_again_to_exit), Toast.LENGTH_LONG);
            exitToast.show();
        }
    }

    /**
     * Builds a fragment with its standard arguments. SETTINGS, HOME, the left menu variants,
     * WEBPAGE and WEBPAGE_FULLSCREEN return early without the argument bundle. Every other type
     * gets "item_filter", "item_id", "title" and "content_type" from the parameters, merged with
     * any arguments createFragment set itself.
     */
    public Fragment createFragmentWithArgs(ResourceTypes.ResourceType contentType, String filter, String apiUrl, String title, Bundle args){

        if (contentType == ResourceTypes.ResourceType.SETTINGS) {
            return new SettingsFragment();
        }
        if (contentType == ResourceTypes.ResourceType.HOME) {
            return (Fragment) AppDefaults.createExploreFragment();
        }
        // With no cached menu, or with ApiVersion NONE, LEFT_MENU falls through to
        // createFragment, which has no branch for it and yields null, so no menu fragment is
        // added.
        if (contentType == ResourceTypes.ResourceType.LEFT_MENU) {
            if ((ro.dornevik.main.EVAppController.getInstance().getUserSession().getLeftMenu() != null) && (AppDefaults.defaultVersion != AppSettings.ApiVersion.NONE)) {
                if(AppDefaults.defaultVersion == AppSettings.ApiVersion.V1) {
                    return new LeftMenuFragment();
                }
                if(AppDefaults.defaultVersion == AppSettings.ApiVersion.V2){
                    return new LeftMenuFragment2();
                }
            }
        } else {
            if (contentType == ResourceTypes.ResourceType.WEBPAGE) {
                return new ExternalLinksWebFragment(title, apiUrl);
            }
            if(contentType == ResourceTypes.ResourceType.WEBPAGE_FULLSCREEN){
                // A full-screen web page needs login; when logged out it shows the login popup and
                // returns null, so nothing opens.
                if(ro.dornevik.main.EVAppController.getInstance().getSessionManager().isLoggedIn()){
                    return new WebPageFragment(apiUrl);
                }
                showLoginPopup(getActionBarView());
                return null;
            }
        }

        // A caller-supplied bundle is filled in place rather than copied.
        if (args == null) {
            args = new Bundle();
        }
        args.putString("item_filter", filter);
        args.putString("item_id", apiUrl);
        args.putString("title", title);
        args.putSerializable("content_type", contentType);

        Fragment fragment = createFragment(contentType, title, apiUrl);
        // putAll runs after the standard keys, so on a key clash the fragment's own arguments win.
        if (fragment != null && fragment.getArguments() != null) {
            args.putAll(fragment.getArguments());
        }

        if (fragment != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Asks SettingsUpdater for fresh settings. Changed cities rebuild the menu, and a changed menu
     * or changed app settings redraw the visible explore screen. The loading dialog is hidden only
     * on a successful load; the no-internet and not-found callbacks do nothing.
     */
    protected void runStartupChecks(){
        new SettingsUpdater(new SettingsUpdater.SettingsListener() {
            @Override
            public void onSettingsLoaded(boolean citiesChanged, boolean menuChanged, boolean appSettingsChanged) {
                if(citiesChanged) {
                    refreshMenuFragment();
                }
                if (menuChanged || appSettingsChanged) {
                    refreshVisibleExploreFragment();
                }

                ro.dornevik.main.EVAppController.getInstance().hideLoadingDialog();
            }

            @Override
            public void onNoInternetConnection() {
            }

            @Override
            public void onNotFound(String error) {
            }
        });
    }

    public void refreshMenuFragment(){
        Fragment fragment = getMenuFragment();
        // Only a menu fragment that is currently added is re-shown.
        if(fragment != null && fragment.isAdded()){
            showFragment(fragment);
        }
    }

    public void refreshVisibleExploreFragment(){
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if(fragments != null && !fragments.isEmpty()){
            for(Fragment fragment : fragments){
                // Only a visible explore fragment is re-shown; hidden ones and other classes are
                // left alone.
                if(fragment != null && fragment.getClass() == ro.dornevik.main.AppDefaults.getExploreFragmentClass() && fragment.isVisible()){
                    showFragment(fragment);
                }
            }
        }
    }

    @Override
    public void persistSession(String json){
        super.persistSession(json);
        // After the superclass stores the session, the stored app settings timestamp is set to -1
        // before the fresh settings load. On success the loading dialog is hidden and the activity
        // is recreated on the UI thread; on the other outcomes only the dialog is hidden.
        ro.dornevik.main.EVAppController.getInstance().getUserSession().setAppSettingsTimestamp(-1L);
        new SettingsUpdater(new SettingsUpdater.SettingsListener() {
            @Override
            public void onSettingsLoaded(boolean citiesChanged, boolean menuChanged, boolean appSettingsChanged) {
                ro.dornevik.main.EVAppController.getInstance().hideLoadingDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recreate();
                    }
                });
            }

            @Override
            public void onNotFound(String error) {
                ro.dornevik.main.EVAppController.getInstance().hideLoadingDialog();
            }

            @Override
            public void onNoInternetConnection() {
                ro.dornevik.main.EVAppController.getInstance().hideLoadingDialog();
            }
        });
    }

    @Override
    public void onBackPressed() {
        handleBackNavigation(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are added here; returning true lets any menu built elsewhere be displayed.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Icons are tinted again on every prepare, so their colour follows changes in each item's
        // enabled state.
        tintMenuIcons(menu);

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Every icon except the notifications item is tinted: enabled items get the v1 item colour and
     * disabled items the disabled colour. Items without an icon are skipped.
     */
    private void tintMenuIcons(Menu menu) {
        if (menu == null) {
            return;
        }

        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);

            if(item.getItemId() == R.id.action_notifications){
                continue;
            }

            Drawable icon = item.getIcon();

            if (icon == null) {
                continue;
            }

            item.setIcon(DrawableTinter.tint(icon, getResources().getColor(item.isEnabled() ? R.color.ev_menu_v1_item : R.color.ev_menu_v1_item_disabled)));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View view = getCurrentFocus();
        // The keyboard is hidden when the focused view is not an EditText or the touch falls
        // outside it; touches inside the focused EditText keep it open. The event is always
        // dispatched afterwards.
        if (view != null && (!(view instanceof EditText) || !isTouchInsideView(ev, view))) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Asks for confirmation with the call_yes label followed by the number and "?". Confirming
     * calls at once if CALL_PHONE is granted. Otherwise it records the rationale flag, requests
     * the permission with code 11221 and remembers the number for the result callback.
     */
    public void showCallDialog(final String phoneNo){
        dialog = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.call_yes) + " " + phoneNo + "?")
                .setPositiveButton(getString(R.string.call_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(ContextCompat.checkSelfPermission(EVMainActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                            String number = "tel:" + phoneNo;
                            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(number));
                            startActivity(callIntent);
                            EVMainActivity.this.dialog = null;
                        }
                        else {
                            showCallRationale = ActivityCompat.shouldShowRequestPermissionRationale(EVMainActivity.this, "android.permission.CALL_PHONE");
                            ActivityCompat.requestPermissions(EVMainActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 11221);
                            pendingPhoneNo = phoneNo;
                        }
                    }
                })
                .setNegativeButton(getString(R.string.label_cancel), null)
                .show();
    }

    /**
     * Explains that the permission must be granted in system settings. The positive button opens
     * this app's details page through a package URI; either button dismisses the dialog.
     */
    private void showPhonePermissionSettingsDialog(){
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.request_phone_permission_go_to_settings_hint))
                .setPositiveButton(getString(R.string.request_phone_permission_go_to_settings_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, 6753);
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }

    /**
     * Dismisses any open call dialog and forgets the pending number.
     */
    private void clearPendingCall(){
        if(dialog != null){
            dialog.dismiss();
            dialog = null;
        }
        pendingPhoneNo = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // result of the CALL_PHONE request made in showCallDialog
        if (requestCode == 11221) {
            // On a grant, the remembered number is called and the state is cleared. When the
            // rationale flag was false both before and after the request, the system will not
            // prompt again, so the settings dialog opens and the pending number is kept. Any other
            // denial, or an empty result array, clears the state.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                String number = "tel:" + pendingPhoneNo;
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(number)));
                clearPendingCall();
            }
            else if(!showCallRationale && !ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.CALL_PHONE")) {
                showPhonePermissionSettingsDialog();
            }
            else{
                clearPendingCall();
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
