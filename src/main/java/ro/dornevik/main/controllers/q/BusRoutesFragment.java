/*
 * Lists transport routes in a grid, paged through the PagedListFragment base. Each response is
 * parsed into Place2 items and appended to the shared items list. The adapter is built in
 * onContentReady and refreshed in updateActionBar. Tapping a route passes its action to
 * EVMainActivity and tracks the tap.
 */
package ro.dornevik.main.controllers.q;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import net.dornevik.android.explorero.R;

import org.json.JSONObject;

import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.adapters.ProfileListAdapter;
import ro.dornevik.main.controllers.PagedListFragment;
import ro.dornevik.main.helpers.parsers.PlacesParser;
import ro.dornevik.main.helpers.tracking.TrackingHelper;
import ro.dornevik.main.helpers.tracking.TrackingTypes;
import ro.dornevik.main.models.api.Place2;

public class BusRoutesFragment extends PagedListFragment {
    private GridView gridView;

    private ProfileListAdapter adapter = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The grid is looked up before super runs, so gridView is already set for any base-class
        // work that follows.
        gridView = (GridView) contentView.findViewById(R.id.gridView);

        setPageBackgroundColor(getResources().getColor(R.color.ev_pages_main_background));

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_bus_routes;
    }

    @Override
    protected void onContentReady() {
        // Adapter
        Activity activity = getActivity();

        // Skips setup when the fragment is detached or its activity is finishing; the adapter is
        // given the application context rather than the activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        adapter = new ProfileListAdapter(activity.getApplicationContext(), items, hasMore);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(onLoaderFinished());

        gridView.setOnScrollListener(inflateContentStub(10));

        showContent();

    }


    /**
     * Builds the grid's click listener, where position indexes directly into items. Only Place2
     * entries react, by passing their action to handleAction and tracking a TAP on the profile id.
     */
    private AdapterView.OnItemClickListener onLoaderFinished() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                Object item = items.get(position);

                if (item instanceof Place2) {
                    // The host activity must be an EVMainActivity, or the cast fails.
                    EVMainActivity activity = (EVMainActivity) getActivity();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }

                    Place2 profile = (Place2) item;
                    activity.handleAction(profile.getAction());

                    TrackingHelper.trackAction(
                            TrackingTypes.ScreenCategory.PROFILE,
                            TrackingTypes.ClickAction.TAP,
                            profile.getId(),
                            null);
                }
            }
        };
    }

    @Override
    protected void showItems(JSONObject object, int responseAssocId) {
        PlacesParser placesParser = new PlacesParser(object);
        // Each page is appended, so items grows across pages rather than being replaced.
        items.addAll(placesParser.getItems());

    }

    @Override
    protected void updateActionBar() {
        // Refreshes the grid after items changes; the adapter exists only once onContentReady has
        // run.
        adapter.notifyDataSetChanged();
    }
}
