/*
 * Shows a paged list of webcam places in a grid and opens one on tap. The paging base class hands
 * each JSON page to showItems, which parses places and appends them to the shared items list.
 * onContentReady builds the adapter over that list and wires the click and scroll listeners, and
 * updateActionBar tells the adapter the list changed.
 */
package ro.dornevik.main.controllers.webcam;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import net.dornevik.android.explorero.R;

import org.json.JSONObject;

import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.adapters.WebcamsListAdapter;
import ro.dornevik.main.controllers.PagedListFragment;
import ro.dornevik.main.helpers.parsers.PlacesParser;
import ro.dornevik.main.models.api.Place2;

public class WebcamListFragment extends PagedListFragment {

    private WebcamsListAdapter adapter = null;
    /**
     * Looked up in onActivityCreated before the base class call, so it is ready for
     * onContentReady.
     */
    private GridView gridView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        gridView = (GridView) contentView.findViewById(R.id.gridView);

        setPageBackgroundColor(getResources().getColor(R.color.ev_pages_main_background));

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_webcams;
    }

    @Override
    protected void onContentReady() {

        final Activity activity = this.getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // A new adapter is built on every call, bound to the application context, so it holds no
        // reference to the activity.
        adapter = new WebcamsListAdapter(activity.getApplicationContext(), items, hasMore);
        gridView.setAdapter(adapter);
        // The click listener reads positions from the same items list the adapter shows.
        gridView.setOnItemClickListener(onLoaderFinished());
        gridView.setOnScrollListener(inflateContentStub(7));

        showContent();
    }

    private AdapterView.OnItemClickListener onLoaderFinished() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map directly into items; entries that are not Place2 are ignored.
                final Object item = items.get(position);
                if (item instanceof Place2) {
                    // The host activity must be an EVMainActivity, or this cast throws.
                    EVMainActivity activity = (EVMainActivity) WebcamListFragment.this.getActivity();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }

                    activity.handleAction(((Place2) item).getAction());
                }
            }
        };
    }

    @Override
    protected void showItems(JSONObject json, int cacheHash) {
        PlacesParser parser = new PlacesParser(json);
        // Appends rather than replaces, so each page adds to the ones already loaded.
        items.addAll(parser.getItems());
    }

    @Override
    protected void updateActionBar() {
        adapter.notifyDataSetChanged();
    }
}
