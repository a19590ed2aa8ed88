/*
 * Lists the events saved in the user session and lets the user open one or go back. The saved
 * events are read again each time the view is created, so the list reflects the session at that
 * moment. Taps are routed by host activity: EVOfflineActivity's disconnected handler opens the
 * event, while EVMainActivity's opens it as a secondary fragment.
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
import ro.dornevik.main.events.EventsAdapter;
import ro.dornevik.main.models.api.Event2;

public class OfflineEventsFragment extends Fragment {

    /**
     * A snapshot of the saved events taken in onCreateView; the adapter is built from this array.
     */
    private Event2[] events;

    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_offline_events, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        ImageView backButton = (ImageView) view.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                if (activity instanceof EVOfflineActivity) {
                    EVOfflineActivity offline = (EVOfflineActivity) activity;
                    offline.handleDisconnected().onBackClicked();
                } else if (activity instanceof EVMainActivity) {
                    activity.onBackPressed();
                }
            }
        });

        // Read before the activity check; the length test below requires a non-null array.
        events = EVAppController.getInstance().getUserSession().getSavedEvents();

        Activity activity = getActivity();
        // With no live activity, neither an adapter nor a layout manager is attached, and the list
        // stays empty.
        if (activity == null || activity.isFinishing()) {

        } else if (events.length == 0) {

            // With no saved events, the adapter is cleared, but a layout manager is still
            // attached, the same as in the non-empty branch.
            recyclerView.setAdapter(null);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

        } else {

            EventsAdapter.EventClickListener clickListener = new EventsAdapter.EventClickListener() {
                @Override
                public void onEventClick(Event2 event) {

                    // The activity is checked at tap time because a tap can arrive after the
                    // fragment detaches; hosts other than the two known activities ignore the tap.
                    Activity activity = getActivity();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }

                    if (activity instanceof EVOfflineActivity) {
                        EVOfflineActivity offline = (EVOfflineActivity) activity;
                        offline.handleDisconnected().onEventClicked(event);
                    } else if (activity instanceof EVMainActivity) {
                        EVMainActivity main = (EVMainActivity) activity;
                        main.handleDisconnected().openSecondaryFragment(event);
                    }
                }
            };

            EventsAdapter adapter = new EventsAdapter(getContext(), clickListener, events);
            recyclerView.setAdapter(adapter);

            LinearLayoutManager layout = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layout);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        Activity activity = getActivity();
        // Only when hosted by EVMainActivity, refreshes its login-state handling and enables its
        // menu on every resume.
        if (activity != null && !activity.isFinishing() && activity instanceof EVMainActivity) {
            EVMainActivity main = (EVMainActivity) activity;
            main.onLoginStateChanged();
            main.setMenuEnabled(true);
        }
    }
}
