/*
 * Builds the home screen of the offline activity as a vertical list whose adapter gets a
 * HomeNavigator for taps and a shared hint flag. The flag starts true on first creation and is
 * restored from saved state afterwards. It is handed to the adapter as the same AtomicBoolean
 * instance, so a change made through the adapter is the value that gets saved. HomeNavigator
 * forwards each tap to EVOfflineActivity's disconnected handler and records a tracking action for
 * place and event taps.
 */
package ro.dornevik.main.controllers.offline;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.atomic.AtomicBoolean;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.EVOfflineActivity;
import ro.dornevik.main.events.OfflineHomeAdapter;
import ro.dornevik.main.helpers.tracking.TrackingHelper;
import ro.dornevik.main.helpers.tracking.TrackingTypes;
import ro.dornevik.main.models.api.Event2;
import ro.dornevik.main.models.api.Place2;

public class OfflineHomeFragment extends Fragment {

    private RecyclerView recyclerView;
    private HomeNavigator callbacks;
    /**
     * Shared with OfflineHomeAdapter and written out in onSaveInstanceState; it is non-null from
     * onCreate onward.
     */
    private AtomicBoolean shouldShowHint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            shouldShowHint = new AtomicBoolean(true);
        } else {
            // getBoolean returns false when the key is absent, so a bundle saved without this key
            // turns the hint off.
            Boolean should = savedInstanceState.getBoolean("shouldShowHint");
            shouldShowHint = new AtomicBoolean(should);
        }

        // Created in onCreate so that it already exists when onCreateView passes it to the
        // adapter.
        callbacks = new HomeNavigator();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("shouldShowHint", shouldShowHint.get());
    }

    public static OfflineHomeFragment newInstance() {
        return new OfflineHomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_offline_home, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        // The cast assumes EVOfflineActivity is the host, so a different activity throws
        // ClassCastException here. With no live activity, the view is returned without an adapter
        // or layout manager.
        EVOfflineActivity offline = (EVOfflineActivity) getActivity();
        if (offline == null || offline.isFinishing()) {
            return view;
        }

        OfflineHomeAdapter adapter = new OfflineHomeAdapter(getContext(), callbacks, shouldShowHint);
        recyclerView.setAdapter(adapter);

        LinearLayoutManager manager = new LinearLayoutManager(offline, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);

        return view;
    }

    /**
     * An inner, non-static class so each method can reach the fragment's getActivity(). Each
     * method casts the activity to EVOfflineActivity and returns without action when it is missing
     * or finishing.
     */
    public class HomeNavigator {

        public void onPlaceClick(Place2 place) {
            EVOfflineActivity activity = (EVOfflineActivity) getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // Navigation runs before tracking; place taps are tracked under the profile category
            // with the place id and no organizer.
            activity.handleDisconnected().onPlaceClicked(place);

            TrackingHelper.trackAction(TrackingTypes.ScreenCategory.PROFILE, TrackingTypes.ClickAction.TAP, place.getId(), null);
        }

        public void onEventClick(Event2 event) {
            EVOfflineActivity activity = (EVOfflineActivity) getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            activity.handleDisconnected().onEventClicked(event);

            // The organizer id is sent only when the event has an organizer, otherwise null.
            TrackingHelper.trackAction(TrackingTypes.ScreenCategory.EVENT, TrackingTypes.ClickAction.TAP, event.getId(), (event.getOrganizer() == null) ? null : event.getOrganizer().getId());
        }

        public void onEventsMoreClick() {
            EVOfflineActivity activity = (EVOfflineActivity) getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // Forwards to the disconnected handler's section action without tracking.
            activity.handleDisconnected().onSectionClicked();
        }

        public void onPlacesMoreClick() {
            EVOfflineActivity activity = (EVOfflineActivity) getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            activity.handleDisconnected().onOfflineClicked();
        }

        public void onCategoryMoreClick() {
            EVOfflineActivity activity = (EVOfflineActivity) getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            activity.handleDisconnected().onRetryClicked();
        }
    }
}
