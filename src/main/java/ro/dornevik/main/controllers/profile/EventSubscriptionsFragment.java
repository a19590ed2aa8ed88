/*
 * Shows a user's event subscriptions in a two-column grid and lets them be removed in edit mode.
 * The base profile fragment drives the flow: it takes the endpoint from getBoardsUrl, hands each
 * response to setPage or appendPage, and checks isListEmpty and onDataChanged. createLayoutManager
 * has to run before appendPage, because it builds the adapter over the same events list that the
 * page methods and the unsave callback change. Each such change is followed by
 * notifyDataSetChanged. The list survives recreation through the saved instance state under the
 * "events" key.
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
import ro.dornevik.main.helpers.parsers.EventsListParser;
import ro.dornevik.main.models.api.Event2;
import ro.dornevik.main.models.api.UserProfile;
import ro.dornevik.main.profile.adapters.EventsAdapter;

public class EventSubscriptionsFragment extends AbstractProfileFragment {

    /**
     * Built in createLayoutManager and null until then, which is why onDataChanged and the unsave
     * callback check it.
     */
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    /**
     * Shared with the adapter, so items added or removed here appear after notifyDataSetChanged.
     * It stays null until a page is parsed or saved state is restored.
     */
    private ArrayList<Event2> events;

    /**
     * @param user - the user (profile) whose data to display
     * @param sortOrder passed on to the fragment arguments
     * @return the new instance
     */
    public static EventSubscriptionsFragment newInstance(UserProfile user, String sortOrder) {
        // A null user is rejected before any fragment is built.
        if (user == null) {
            throw new IllegalArgumentException("cannot instantiate Fragment with missing or null arguments");
        }

        EventSubscriptionsFragment fragment = new EventSubscriptionsFragment();
        Bundle args = AbstractProfileFragment.createArguments(user, sortOrder);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the list written in onSaveInstanceState; on a fresh start it stays null. The
        // cast is unchecked and depends on the value stored under the same key.
        if (savedInstanceState != null) {
            events = (ArrayList<Event2>) savedInstanceState.getSerializable("events");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("events", events);
    }

    @Override
    protected void setPage(JSONObject data, boolean firstPage) {
        // When firstPage is true, events is left as it is. Only otherwise is the response parsed
        // into a new list that replaces the old one.
        if (firstPage) {
            return;
        }

        // The parser can yield items of other types, and only Event2 instances are kept.
        EventsListParser parse = new EventsListParser(data, null);

        events = new ArrayList<>();
        for (Object item : parse.getItems()) {
            if (item instanceof Event2) {
                events.add((Event2) item);
            }
        }
    }

    @Override
    protected void appendPage(RecyclerView recyclerView, JSONObject data, boolean newQuery) {
        // Adds the parsed page to the end of the existing list, so events must already be non-null
        // and the adapter already built.
        for (Object item : new EventsListParser(data, null).getItems()) {
            if (item instanceof Event2) {
                events.add((Event2) item);
            }
        }

        adapter.notifyDataSetChanged();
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
        // The adapter receives this same events list, the edit-mode and has-more-pages holders
        // from the base class, and the listener below.
        adapter = new EventsAdapter(getContext(), events, getEditMode(), getHasMorePages(), createEnterEditModeAction());
        list.setAdapter(adapter);

        // Two spans per row, so ordinary items sit two side by side: a view type 0 item returns 1
        // and fills half a row.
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
        // Earlier scroll listeners are removed first, so calling this again does not stack several
        // paging listeners on one list.
        list.clearOnScrollListeners();
        list.addOnScrollListener(createScrollListener(manager));

        return manager;
    }

    @Override
    protected boolean isListEmpty() {
        // A null list, meaning nothing has been loaded or restored yet, counts as empty.
        return events == null || events.isEmpty();
    }

    @Override
    protected String getBoardsUrl() {
        // For a user id of 42 this gives "/users/42/subscriptions.json?type=event", which
        // UrlBuilder turns into the full request URL.
        String query = "/users/" + getUser().getId() + "/subscriptions.json?type=event";
        return UrlBuilder.getInstance().buildUrl(query);
    }

    private EventsAdapter.EventsListener createEnterEditModeAction() {
        return new EventsAdapter.EventsListener() {
            @Override
            public void onEventClick(Event2 event) {
                // Taps are ignored once the activity is gone or finishing; otherwise the event's
                // own action is handed to the main activity.
                EVMainActivity mainActivity = (EVMainActivity) getActivity();
                if (mainActivity == null || mainActivity.isFinishing()) {
                    return;
                }
                mainActivity.handleAction(event.getAction());
            }

            @Override
            public void onEventUnsaveClick(Event2 event) {
                // The removal is requested with the EVENT_GROUP resource type, and the row is then
                // dropped from the local list.
                SubscriptionRequests.deleteResource(event.getId(), ResourceTypes.ResourceType.EVENT_GROUP);

                events.remove(event);
                // Removing the last event switches edit mode off, so an empty grid is not left in
                // edit mode.
                if (events.isEmpty()) {
                    getEditMode().set(false);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                // Runs after the removal, so the title is rebuilt from the shortened list.
                updateTitleView();

                // The session is marked as edited only when the shown profile belongs to the
                // signed-in user.
                if (isCurrentUser()) {
                    EVAppController.getInstance().getUserSession().setProfileEdited(true);
                }
            }
        };
    }
}
