/*
 * Shows the places saved in the user session as a vertical list, for offline browsing.
 * onCreateView reads the saved places into `places` and installs the list and back button.
 * onResume reads `places` again and leaves the screen when it is empty. The back button and place
 * taps behave differently for each host: EVOfflineActivity routes them through
 * handleDisconnected(), and EVMainActivity uses onBackPressed or openDetailFragment. Any other
 * host type ignores them.
 */
package ro.dornevik.main.controllers.offline;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.EVOfflineActivity;
import ro.dornevik.main.events.PlaceListAdapter2;
import ro.dornevik.main.helpers.tracking.TrackingHelper;
import ro.dornevik.main.helpers.tracking.TrackingTypes;
import ro.dornevik.main.models.api.Place2;

public class OfflinePlacesFragment extends Fragment {
    private RecyclerView recyclerView;
    /**
     * Snapshot of the saved places taken in onCreateView. onResume dereferences it, so it relies
     * on onCreateView having run first.
     */
    private Place2[] places;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_offline_places, container, false);
        recyclerView = (RecyclerView)view.findViewById(R.id.recycler_view);

        ImageView backBtn = (ImageView)view.findViewById(R.id.back_button);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click can arrive after the fragment has lost its activity or while the
                // activity is finishing, so the handler bails out early.
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                // Each known host has its own back route. Any other activity type ignores the
                // click.
                if (activity instanceof EVOfflineActivity) {
                    ((EVOfflineActivity)activity).handleDisconnected().onBackClicked();
                } else if (activity instanceof EVMainActivity) {
                    activity.onBackPressed();
                }
            }
        });

        EVAppController application = EVAppController.getInstance();
        // Read before the activity check below, so `places` is set even when the method returns
        // early. onResume depends on that.
        places = application.getUserSession().getSavedPlaces();

        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return view;
        }
        // With no saved places the list gets no adapter, only a layout manager. onResume then
        // navigates away.
        if (places.length == 0) {
            recyclerView.setAdapter(null);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        } else {
            // Handles a row tap: opens the place through the host's disconnected handler, then
            // records the tap.
            PlaceListAdapter2.PlaceClickListener listener = new PlaceListAdapter2.PlaceClickListener() {
                @Override
                public void onPlaceClick(final Place2 place) {
                    Activity activity = getActivity();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }

                    if (activity instanceof EVOfflineActivity) {
                        ((EVOfflineActivity)activity).handleDisconnected().onPlaceClicked(place);
                    } else if (activity instanceof EVMainActivity) {
                        ((EVMainActivity)activity).handleDisconnected().openDetailFragment(place);
                    }

                    // Tracking sits outside the host checks, so it runs for every tap that passes
                    // the activity guard, using the PROFILE category and the place id.
                    TrackingHelper.trackAction(TrackingTypes.ScreenCategory.PROFILE, TrackingTypes.ClickAction.TAP, place.getId(), null);
                }
            };
            PlaceListAdapter2 adapter = new PlaceListAdapter2(getContext(), listener, places);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (activity instanceof EVMainActivity) {
            EVMainActivity mainActivity = (EVMainActivity)activity;
            // Each time the fragment returns inside the main activity, the login-dependent UI is
            // refreshed and the menu is re-enabled.
            mainActivity.onLoginStateChanged();
            mainActivity.setMenuEnabled(true);
        }
        // An empty list leaves the screen at once, by the same route as the back button.
        if (places.length == 0) {
            if (activity instanceof EVOfflineActivity) {
                ((EVOfflineActivity)activity).handleDisconnected().onBackClicked();
            } else if (activity instanceof EVMainActivity) {
                activity.onBackPressed();
            }
        }
    }
}
