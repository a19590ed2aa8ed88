/*
 * Runs the home screen: a two-column grid of items from HomeAdapter, a notifications button in the
 * action bar, and a custom title that shows the selected city. The grid is built in
 * onActivityCreated, once onCreateView has stored the RecyclerView. The action bar title is
 * rebuilt on every onResume. When more than one city exists, tapping the title opens a city
 * picker. Picking a city resets some session values, saves the city and relaunches the splash
 * screen. Tapping a grid item or a popup action first checks that the activity is still alive.
 */
package ro.dornevik.main.controllers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.AppDefaults;
import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.EVSplashscreenActivity;
import ro.dornevik.main.home.HomeAdapter;
import ro.dornevik.main.controllers.leftmenu.SelectionRestorer;
import ro.dornevik.main.controllers.popups.CitiesPopup;
import ro.dornevik.main.controllers.popups.NotificationsPopup;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.models.City;
import ro.dornevik.main.models.api.InfoField;
import ro.dornevik.main.views.EVActionBarButton;

public class ExploreFragment extends Fragment {

    /**
     * Requests queued under this class name are cancelled with this tag in onDestroy.
     */
    private final String tag = ExploreFragment.class.getName();
    
    private HomeAdapter adapter;
    private RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu is never called and the notifications button is
        // not added.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.home, menu);
        final MenuItem menuItem = menu.findItem(R.id.action_notifications);

        // The home menu must give action_notifications an EVActionBarButton action view, or this
        // cast throws.
        final EVActionBarButton actionButton = (EVActionBarButton) MenuItemCompat.getActionView(menuItem);
        actionButton.apply(AppDefaults.ActionButtonIcons.notifications());
        // The badge starts at the session's total notification count each time the menu is
        // created.
        actionButton.setNotificationsCount(
                EVAppController.getInstance().getUserSession().getTotalNotificationSize());

        actionButton.setAction(new Runnable() {
            @Override
            public void run() {

                // The activity is checked again at tap time because the menu can outlive the
                // fragment's attachment.
                final EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                //
                // Run the action
                //

                activity.getActionBarView().post(new Runnable() {
                    @Override
                    public void run() {

                        // The popup is anchored to the same action view that was tapped, and it is
                        // built inside a post() on the action bar view, so it runs after the work
                        // already queued there.
                        new NotificationsPopup(MenuItemCompat.getActionView(menuItem), activity);
                        // Only the local badge is zeroed here; the session total is not changed.
                        actionButton.setNotificationsCount(0);
                    }
                });
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_home_v2, container, false);
        // The view is only stored here; its adapter and layout manager are set in
        // setupRecyclerView.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so recyclerView is non-null by the time setupRecyclerView
        // uses it.
        setupRecyclerView();
    }

    @Override
    public void onResume() {

        final EVMainActivity activity = (EVMainActivity) getActivity();
        if (activity != null) {

            final Context context = getActivity();
            final LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated with no parent because the activity places it as the custom action bar
            // title.
            final View customActionBarView = inflater.inflate(R.layout.city_logo_action_bar_layout, null);
            final ImageView cityImage = (ImageView) customActionBarView.findViewById(R.id.city_image);

            final City city = EVAppController.getInstance().getAppSettings().getSelectedCity();
            // A nav-bar image id of 0 counts as none, so the layout's default image is kept.
            if (city != null && city.getNavBarImage() != 0) {
                cityImage.setImageResource(city.getNavBarImage());
            }

            final ImageView cityArrow = (ImageView) customActionBarView.findViewById(R.id.city_arrow);
            cityArrow.setImageDrawable(DrawableTinter.getTintedDrawable(R.drawable.arrow_down, getResources().getColor(R.color.nav_bar_items_color)));
            // With fewer than two cities there is nothing to pick, so the arrow is hidden. For
            // example, 1 city gives GONE and 3 cities give VISIBLE.
            cityArrow.setVisibility(EVAppController.getInstance().getAppSettings().getCities().length < 2 ? View.GONE : View.VISIBLE);

            // The same count rule clears or sets the click listener on the whole title and on the
            // arrow. Each gets its own listener instance.
            customActionBarView.setOnClickListener(EVAppController.getInstance().getAppSettings().getCities().length < 2 ? null : createCityClickListener());
            cityArrow.setOnClickListener(EVAppController.getInstance().getAppSettings().getCities().length < 2 ? null : createCityClickListener());

            activity.setCustomTitle(customActionBarView);

            final Fragment menuFragment = activity.getMenuFragment();
            // Asks the side menu, when it supports SelectionRestorer, to restore its own
            // highlighted entry.
            if (menuFragment != null && menuFragment instanceof SelectionRestorer) {
                ((SelectionRestorer) menuFragment).restoreSelection();
            }

            activity.setDisplayHomeAsUp(true);
            activity.setMenuEnabled(true);
        }

        super.onResume();
    }

    /**
     * Opens CitiesPopup at the bottom of this fragment's view, posted through the action bar view.
     * A pick clears the device-register MD5, sets the settings timestamp and version code to -1,
     * saves the city, then relaunches the splash screen.
     */
    private View.OnClickListener createCityClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                activity.getActionBarView().post(new Runnable() {
                    @Override
                    public void run() {
                        new CitiesPopup(getContext(), null, new CitiesPopup.CityPickListener() {
                            @Override
                            public void onCityPicked(City city) {

                                // These session values are reset before saveCity, and they are
                                // reset even if the activity turns out to be gone below.
                                EVAppController.getInstance().getUserSession().setDeviceRegisterMd5(null);
                                EVAppController.getInstance().getUserSession().setAppSettingsTimestamp(-1L);
                                EVAppController.getInstance().getUserSession().setAppSettingsVersionCode(-1);

                                EVAppController.getInstance().getAppSettings().saveCity(city);

                                // The pick can arrive after the fragment has left its activity, so
                                // the check repeats here.
                                final EVMainActivity activity = (EVMainActivity) getActivity();
                                if (activity == null || activity.isFinishing()) {
                                    return;
                                }

                                final Intent intent = new Intent(activity.getBaseContext(), EVSplashscreenActivity.class);
                                // NEW_TASK with CLEAR_TOP starts the splash screen again, so the
                                // app reloads for the new city.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                final Bundle bundle = new Bundle();
                                // Tells the splash screen to skip the login page on this relaunch.
                                bundle.putBoolean("doNotShowLoginPage", true);
                                intent.putExtras(bundle);

                                activity.startActivity(intent);
                                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            }
                        }).showAtBottom(getView());
                    }
                });
            }
        };
    }

    private HomeAdapter.HomeItemListener createAdapterListener() {
        return new HomeAdapter.HomeItemListener() {
            @Override
            public void onItemClicked(InfoField field) {

                final EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                activity.handleAction(field);
            }
        };
    }

    /**
     * Returns without an adapter when the fragment has no context.
     */
    private void setupRecyclerView() {

        final Context context = getContext();
        if (context == null) {
            return;
        }

        adapter = new HomeAdapter(context, createAdapterListener());
        recyclerView.setAdapter(adapter);

        //
        // Setup span size lookup
        //

        final GridLayoutManager manager = new GridLayoutManager(context, 2);
        // The adapter's lookup decides, for each position, how many of the two columns that item
        // takes.
        manager.setSpanSizeLookup(adapter.getSpanSizeLookup());

        //
        // Set manager
        //

        recyclerView.setLayoutManager(manager);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any pending requests queued under this fragment's tag once the fragment is
        // destroyed.
        EVAppController.getInstance().getRequestQueue().cancelAll(tag);
    }
}
