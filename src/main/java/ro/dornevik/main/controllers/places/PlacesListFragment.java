/*
 * Shows a paged list of places parsed from API responses and opens a place when its row is tapped.
 * Each page's JSON is parsed by PlacesParser and appended to the shared items list, and
 * updateActionBar refreshes the adapter. onContentReady builds the adapter over that list, wires
 * clicks and scrolling, and then reveals the content.
 */
package ro.dornevik.main.controllers.places;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import net.dornevik.android.explorero.R;

import org.json.JSONObject;

import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.adapters.TourRoutesAdapter;
import ro.dornevik.main.controllers.PagedListFragment;
import ro.dornevik.main.helpers.parsers.PlacesParser;
import ro.dornevik.main.helpers.tracking.TrackingHelper;
import ro.dornevik.main.helpers.tracking.TrackingTypes;
import ro.dornevik.main.models.api.Place2;

public class PlacesListFragment extends PagedListFragment {

    private ListView listView;
    private TourRoutesAdapter adapter = null;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_places_list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // listView must be assigned here, since onContentReady dereferences it to set the adapter
        // and listeners.
        listView = (ListView) contentView.findViewById(R.id.dornevik_list_view);
        setPageBackgroundColor(getResources().getColor(R.color.ev_pages_main_background));

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void onContentReady() {
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // The adapter is built over the shared items list itself, so later appends in showItems
        // appear after notifyDataSetChanged.
        adapter = new TourRoutesAdapter(activity.getApplicationContext(), items, hasMore);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final EVMainActivity mainActivity = (EVMainActivity) getActivity();
                if (mainActivity == null || mainActivity.isFinishing()) {
                    return;
                }
                // Rows at or beyond items.size() have no backing item and are ignored, as are
                // items that are not Place2.
                if (position < items.size()) {
                    Object action = items.get(position);
                    if (action != null && action instanceof Place2) {
                        Place2 place = (Place2) action;
                        mainActivity.handleAction(place.getAction());
                        TrackingHelper.trackAction(TrackingTypes.ScreenCategory.PROFILE, TrackingTypes.ClickAction.TAP, place.getId(), null);
                    }
                }
            }
        });

        listView.setOnScrollListener(inflateContentStub(7));
        showContent();
    }

    @Override
    protected void showItems(JSONObject response, int page) {
        PlacesParser parser = new PlacesParser(response);
        // Each page is appended, not replaced, so the list grows page by page.
        items.addAll(parser.getItems());
    }

    @Override
    protected void updateActionBar() {
        // Redraws the list after showItems has appended a page.
        adapter.notifyDataSetChanged();
    }
}
