/*
 * Shows a paged two-column grid of offers with either a filter bar or an active/past toggle above
 * it. Each page response is parsed into offers appended to items, and the first response carrying
 * a "filter_bar" object also builds the FilterSet. onLoaderFinished copies that set into the bar
 * and into listUrl's filter/sort text, and filter or toggle changes rerun the loaders with the
 * updated listUrl. The timestamp and filter set are kept in the saved-instance bundle so a
 * recreated fragment queries with the same values.
 */
package ro.dornevik.main.controllers.offers;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

import net.dornevik.android.explorero.R;

import org.json.JSONObject;

import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.offers.LoadMoreAdapter;
import ro.dornevik.main.controllers.PagedListFragment;
import ro.dornevik.main.controllers.popups.FilterPopup;
import ro.dornevik.main.helpers.api.ApiQuery;
import ro.dornevik.main.helpers.date.SmartDate;
import ro.dornevik.main.helpers.parsers.OffersParser;
import ro.dornevik.main.models.api.Offer;
import ro.dornevik.main.models.filter.FilterGroup;
import ro.dornevik.main.models.filter.FilterSet;
import ro.dornevik.main.views.filters.FilterBar;
import ro.dornevik.main.views.offers.OffersFilterView;

public class OffersListFragment extends PagedListFragment {
    private RecyclerView recyclerView;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> listAdapter = null;
    /*
        Controlled elements
     */
    private OffersFilterView viewToggle;
    private FilterBar filterBar;
    /**
     * Null until restored from state or built from the first response carrying "filter_bar".
     */
    private FilterSet filterSet;
    /**
     * Time in seconds from SmartDate.nowInSeconds, taken when the fragment is first created and
     * passed to listUrl in onCreate.
     */
    private long timestamp;

    /**
     * No-op until a filter set exists; otherwise the bar shows the set's displayable filters and
     * listUrl gets its URL text, so the next load uses the current selection.
     */
    private void onLoaderFinished() {
        if (filterSet == null) {
            return;
        }
        if (filterBar != null) {
            filterBar.setFilters(filterSet.getFiltersToDisplay());
        }
        listUrl.setFilterSort(filterSet.getFiltersUrlText());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            timestamp = SmartDate.nowInSeconds();
        } else {
            // A bundle missing the key falls back to the current time.
            timestamp = savedInstanceState.getLong("timestamp", SmartDate.nowInSeconds());
            // The set is stored under the key "filterBar", matching onSaveInstanceState.
            filterSet = (FilterSet) savedInstanceState.getSerializable("filterBar");
        }
        String titleFromArguments = getTitleFromArguments();
        // A title passed in the arguments wins; only an absent or empty one is replaced by the
        // default offers title.
        if (titleFromArguments == null || titleFromArguments.isEmpty()) {
            setTitle(getResources().getString(R.string.offers_title));
        }
        listUrl.setTimestamp(this.timestamp);
    }

    @Override
    public void setupRetryButtons() {
        super.setupRetryButtons();
        // Only the field is renewed here; it is the value onSaveInstanceState writes.
        timestamp = SmartDate.nowInSeconds();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("filterBar", filterSet);
        outState.putLong("timestamp", timestamp);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        recyclerView = (RecyclerView) contentView.findViewById(R.id.dornevik_list_view);
        // Lists scoped to a profile network or to an item get the active/past toggle; the general
        // list gets the filter bar instead, and onLoaderFinished at once applies any filter set
        // restored from state.
        if (listUrl.getForProfileNetwork() != null || this.itemId != null) {
            setupViewToggle();
        } else {
            inflateTabsStub(R.layout.filters_bar);
            setupFilterBar();
            onLoaderFinished();
        }
        setPageBackgroundColor(getResources().getColor(R.color.ev_pages_main_background));
        super.onActivityCreated(savedInstanceState);
    }

    private void setupFilterBar() {
        final View.OnClickListener filterClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EVMainActivity activity = (EVMainActivity) OffersListFragment.this.getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // The popup is built in a runnable posted to the action bar view, so the finishing
                // check is repeated when that runnable actually runs.
                activity.getActionBarView().post(new Runnable() {
                    @Override
                    public void run() {
                        if (activity.isFinishing()) {
                            return;
                        }
                        FilterPopup popup = new FilterPopup(filterSet.getFilters(), OffersListFragment.this.getContext(), new FilterPopup.OnApplyListener() {
                            @Override
                            public void onApply(ArrayList<FilterGroup> selectedFilters) {
                                // Applying replaces the selected groups, refreshes the bar and URL
                                // through onLoaderFinished, then reloads the list.
                                OffersListFragment.this.filterSet.setFilters(selectedFilters);
                                OffersListFragment.this.onLoaderFinished();
                                OffersListFragment.this.runLoaders();
                            }
                        });
                        popup.showAtBottom(activity.getActionBarView());
                    }
                });
            }
        };
        this.filterBar = new FilterBar(getTabsView(), filterClickListener, null);
        // The top bar is visible only when a filter set exists and holds at least one group.
        if (this.filterSet != null && !this.filterSet.getFilters().isEmpty()) {
            this.filterBar.showTopBar();
        } else {
            this.filterBar.hideTopBar();
        }
    }

    @Override
    protected void onContentReady() {
        // Null or empty items show the no-item page and leave the grid's previous adapter in
        // place.
        if (items == null || items.size() == 0) {
            showNoItemFound();
            return;
        }
        this.listAdapter = new LoadMoreAdapter(getContext(), items, hasMore, createItemListener());
        recyclerView.setAdapter(listAdapter);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Only view type 1 spans both columns; with type 0 items at positions 0 and 1 and
                // a type 1 item at 2, the first row holds two cells and position 2 fills the next
                // row alone.
                if (listAdapter.getItemViewType(position) != 1) {
                    return 1;
                }
                return 2;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // Old scroll listeners are removed first, so rebuilding the content after a reload leaves
        // one endless-scroll listener rather than several.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(createEndlessScrollListener(layoutManager));
        showContent();
    }

    private LoadMoreAdapter.ItemClickListener createItemListener() {
        return new LoadMoreAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes the shared items list; entries that are not Offer objects
                // are ignored.
                Object object = items.get(position);
                if (object instanceof Offer) {
                    EVMainActivity activity = (EVMainActivity) OffersListFragment.this.getActivity();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    activity.handleAction(((Offer) object).getAction());
                }
            }
        };
    }

    @Override
    protected void showItems(JSONObject response, int page) {
        // Filters are read only while no set exists, so later pages or reloads do not replace a
        // restored or user-edited selection.
        if (this.filterSet == null) {
            final JSONObject filterBarJson = response.optJSONObject("filter_bar");
            final Activity activity = getActivity();
            if (filterBarJson != null && activity != null && !activity.isFinishing()) {
                // The set is created and the bar updated inside a UI-thread runnable, as this
                // touches views; filterSet therefore stays null until that runnable has run.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        filterSet = new FilterSet(filterBarJson);
                        if (filterBar != null) {
                            if (!filterSet.getFilters().isEmpty()) {
                                onLoaderFinished();
                                filterBar.showTopBar();
                            } else {
                                filterBar.hideTopBar();
                            }
                        }
                    }
                });
            }
        }

        OffersParser parser = new OffersParser(response);
        // Offers are appended, so each page adds to those already in items.
        items.addAll(parser.getOffers());
    }

    private void setupViewToggle() {
        inflateTabsStub(R.layout.fragment_offers_filters);
        this.viewToggle = new OffersFilterView(getTabsView());
        // The toggle starts from listUrl's current scope: ACTIVE shows active, any other value
        // shows past.
        if (listUrl.getTimeScope() == ApiQuery.TimeScope.ACTIVE) {
            this.viewToggle.showActive();
        } else {
            this.viewToggle.showPast();
        }
        this.viewToggle.getPastFilter().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button sets the scope on listUrl, updates the toggle, then reloads with the
                // new scope.
                listUrl.setTimeScope(ApiQuery.TimeScope.PAST);
                viewToggle.showPast();
                runLoaders();
            }
        });
        this.viewToggle.getActiveFilter().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listUrl.setTimeScope(ApiQuery.TimeScope.ACTIVE);
                viewToggle.showActive();
                runLoaders();
            }
        });
    }

    @Override
    protected void updateActionBar() {
        this.listAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_offers_grid;
    }
}
