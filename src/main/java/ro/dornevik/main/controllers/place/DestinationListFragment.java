/*
 * Shows a paged list of destinations on top of PagedListFragment. The base class drives loading:
 * showItems appends each parsed page to the shared `items` list, and onContentReady builds the
 * adapter once content is available. updateActionBar refreshes that adapter when more pages
 * arrive. Tapping a Place2 row passes the place's action to EVMainActivity.
 */
package ro.dornevik.main.controllers.place;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import net.dornevik.android.explorero.R;

import org.json.JSONObject;

import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.adapters2.PageDestinationsAdapter;
import ro.dornevik.main.controllers.PagedListFragment;
import ro.dornevik.main.helpers.parsers.PlacesParser;
import ro.dornevik.main.models.api.Place2;

public class DestinationListFragment extends PagedListFragment {
	
	private ListView listView;
	/**
	 * Stays null until onContentReady runs. updateActionBar dereferences it, so that call needs
	 * onContentReady to have run first.
	 */
	private PageDestinationsAdapter adapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(false);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_page_destinations_list;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The list view and page background are set up before the base class's onActivityCreated,
		// which is called last.
		this.listView = (ListView)contentView.findViewById(R.id.dornevik_list_view);
		
		this.setPageBackgroundColor(getResources().getColor(R.color.ev_pages_main_background));
		
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void onContentReady() {
        Activity activity = this.getActivity();
        // Without a usable activity no adapter is built and the no-items page is shown.
        if (activity == null || activity.isFinishing()) {
            showNoItemFound();
            return;
        }
        // The adapter shares the same `items` list the parser appends to, so notifyDataSetChanged
        // is enough to show new pages.
        this.adapter = new PageDestinationsAdapter(activity.getApplicationContext(), this.items, this.hasMore);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnScrollListener(this.inflateContentStub(10));
        this.listView.setOnItemClickListener(this.onLoaderFinished());
        showContent();
	}
	
	private AdapterView.OnItemClickListener onLoaderFinished() {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (getActivity() == null) {
					return;
				}
				// Rows at or past items.size() have no backing item and are ignored. With 20
				// items, position 20 returns here.
				if (position >= items.size()) {
					return;
				}
				Object item = items.get(position);
				// Only Place2 entries react to taps. The cast below assumes the host is
				// EVMainActivity.
				if (item instanceof Place2) {
					EVMainActivity activity = (EVMainActivity)getActivity();
					if (activity != null && !activity.isFinishing()) {
						activity.handleAction(((Place2)item).getAction());
					}
				}
			}
		};
	}

	@Override
	protected void showItems(final JSONObject response, final int page) {
		PlacesParser parser = new PlacesParser(response);
		// Items are appended, not replaced, so pages accumulate in order. The page number is not
		// used.
		this.items.addAll(parser.getItems());
	}

	@Override
	protected void updateActionBar() {
		this.adapter.notifyDataSetChanged();
	}

	@Override
	protected boolean isNoItemFoundEnabled() {
		return true;
	}
}
