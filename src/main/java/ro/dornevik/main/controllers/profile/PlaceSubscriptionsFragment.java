/*
 * Shows a user's place subscriptions in a two-column grid and lets them be removed in edit mode.
 * The base profile fragment asks getBoardsUrl for the endpoint, passes each response to setPage or
 * appendPage, and checks isListEmpty and onDataChanged. createLayoutManager builds the adapter
 * over the same places list that the page methods and the unsave callback change, so it has to run
 * before appendPage. Each change is then followed by notifyDataSetChanged. Removing a place also
 * lowers the user's subscription count, clamped at zero, and the list is kept across recreation
 * under the "places" key.
 */
package ro.dornevik.main.controllers.profile;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.helpers.ResourceTypes;
import ro.dornevik.main.helpers.SubscriptionRequests;
import ro.dornevik.main.helpers.api.UrlBuilder;
import ro.dornevik.main.helpers.parsers.PlacesParser;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.models.api.UserProfile;
import ro.dornevik.main.profile.adapters.PlacesAdapter;

public class PlaceSubscriptionsFragment extends AbstractProfileFragment {

    /**
     * Created in createLayoutManager and null before that, which is why onDataChanged and the
     * unsave callback test it.
     */
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    /**
     * The same list object is handed to the adapter, so edits here show after
     * notifyDataSetChanged. It stays null until a page is parsed or saved state is restored.
     */
    private ArrayList<Place2> places;

    /**
     * @param user - the user (profile) whose data to display
     * @param sortOrder passed on to the fragment arguments
     * @return the new instance
     */
    public static PlaceSubscriptionsFragment newInstance(UserProfile user, String sortOrder) {
        // A null user is rejected before the fragment is created.
        if (user == null) {
            throw new IllegalArgumentException("cannot instantiate Fragment with missing or null arguments");
        }

        PlaceSubscriptionsFragment fragment = new PlaceSubscriptionsFragment();
        Bundle args = AbstractProfileFragment.createArguments(user, sortOrder);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the list written by onSaveInstanceState; the unchecked cast depends on that
        // value being stored under the same key.
        if (savedInstanceState != null) {
            places = (ArrayList<Place2>) savedInstanceState.getSerializable("places");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("places", places);
    }

    @Override
    protected void setPage(JSONObject data, boolean firstPage) {
        // When firstPage is true, places is left untouched. Otherwise the response replaces the
        // list with a newly parsed one.
        if (firstPage) {
            return;
        }
        PlacesParser parser = new PlacesParser(data);

        places = new ArrayList<>();
        // Non-Place2 items from the parser are skipped.
        for (Object item : parser.getItems()) {
            if (item instanceof Place2) {
                places.add((Place2) item);
            }
        }
    }

    @Override
    protected void onDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected boolean supportsPaging() {
        return true;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager(RecyclerView list) {
        // Unlike the event adapter, this one also receives the profile user, together with the
        // shared places list, the edit-mode and paging holders, and the listener below.
        adapter = new PlacesAdapter(getContext(), getUser(), places, getEditMode(), getHasMorePages(), createEnterEditModeAction());
        list.setAdapter(adapter);

        // Two spans per row, so an item whose view type is not 1 or 2 gets one span and two such
        // items share a row.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view types 1 and 2 take the full row
                switch (adapter.getItemViewType(position)) {
                    case 1:
                        return 2;
                    case 2:
                        return 2;
                    default:
                        return 1;
                }
            }
        });

        list.setLayoutManager(manager);
        // Dropping old scroll listeners first keeps a repeated call from adding a second paging
        // listener.
        list.clearOnScrollListeners();
        list.addOnScrollListener(createScrollListener(manager));

        return manager;
    }

    @Override
    protected boolean isListEmpty() {
        // Null, meaning nothing loaded or restored yet, is reported as empty.
        return places == null || places.isEmpty();
    }

    @Override
    protected void appendPage(RecyclerView recyclerView, JSONObject data, boolean firstPage) {
        // Appends to the existing list, so places must be non-null and the adapter built before a
        // later page arrives.
        for (Object item : new PlacesParser(data).getItems()) {
            if (item instanceof Place2) {
                places.add((Place2) item);
            }
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    protected String getBoardsUrl() {
        // For a user id of 42 this gives "/users/42/subscriptions.json?type=place" before
        // UrlBuilder expands it.
        String query = "/users/" + getUser().getId() + "/subscriptions.json?type=place";
        return UrlBuilder.getInstance().buildUrl(query);
    }

    private PlacesAdapter.PlacesListener createEnterEditModeAction() {
        return new PlacesAdapter.PlacesListener() {
            @Override
            public void onPlaceClick(Place2 place) {
                EVMainActivity mainActivity = (EVMainActivity) getActivity();
                // Does nothing when the activity is detached or finishing; otherwise the place's
                // action goes to the main activity.
                if (mainActivity == null || mainActivity.isFinishing()) {
                    return;
                }
                mainActivity.handleAction(place.getAction());
            }

            @Override
            public void onPlaceUnsaveClick(Place2 place) {
                // The removal is requested with the PLACE resource type, and the place is then
                // taken out of the local list.
                SubscriptionRequests.deleteResource(place.getId(), ResourceTypes.ResourceType.PLACE);

                places.remove(place);
                // Emptying the list turns edit mode off.
                if (places.isEmpty()) {
                    getEditMode().set(false);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                updateTitleView();

                // Only the signed-in user's own profile marks the session as edited.
                if (isCurrentUser()) {
                    EVAppController.getInstance().getUserSession().setProfileEdited(true);
                }

                // update the place count on the user profile
                UserProfile user = getUser();
                if (user != null) {
                    // The count never goes below zero: 3 becomes 2, and 0 stays 0.
                    user.setActiveProfileSubscriptionsCount(user.getActiveProfileSubscriptionsCount() > 0 ? user.getActiveProfileSubscriptionsCount() - 1 : 0);
                }
            }
        };
    }
}
