/*
 * Shows a paged list of places and promotions fetched from the API, with a filter and sort bar
 * and, in profile mode, a second paged stream of location tags. One mutable ApiQuery is reused for
 * every request: onLoaderFinished writes the chosen sort and filters into it, and each loader sets
 * the page number and outside-tag flag just before building the signed URL. The first page is
 * registered as a loader in onActivityCreated, later pages are requested by the scroll listener,
 * and applying a filter or sort resets all state through runLoaders. Network callbacks hand their
 * results to the UI thread with runOnUiThread, where the page cursors, the shared item lists and
 * the AtomicBoolean flags held by the adapter are updated. The loading flag keeps the scroll
 * listener from starting a second page while one is in flight.
 */
package ro.dornevik.main.controllers.place;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import net.dornevik.android.explorero.R;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.AppDefaults;
import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.adapters2.DestinationAdapter2;
import ro.dornevik.main.controllers.BaseContentFragment;
import ro.dornevik.main.controllers.ExternalLinksWebFragment;
import ro.dornevik.main.controllers.popups.FilterPopup;
import ro.dornevik.main.controllers.popups.LocationTagPicker;
import ro.dornevik.main.helpers.ResourceTypes;
import ro.dornevik.main.helpers.api.ApiQuery;
import ro.dornevik.main.helpers.api.ApiRequest;
import ro.dornevik.main.helpers.parsers.PlacesParser;
import ro.dornevik.main.models.api.InfoField;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.models.api.Promotion;
import ro.dornevik.main.models.filter.FilterGroup;
import ro.dornevik.main.models.filter.FilterSet;
import ro.dornevik.main.models.filter.SortOption;
import ro.dornevik.main.toolbox.recycler_view.ICLinearLayoutManager;
import ro.dornevik.main.views.EVActionBarButton;
import ro.dornevik.main.views.filters.FilterBar;

public class PlacesListFragment extends BaseContentFragment {
    private ListView listView;

    private FilterSet filterBar;
    private FilterBar filterBarView;

    /**
     * Stays null until onContentReady finds at least one item. updateActionBar dereferences it, so
     * the page-append callbacks depend on onContentReady having built it first.
     */
    private DestinationAdapter2 adapter = null;
    /**
     * Filled only from the "featured_places" array of page 1; it is cleared before each refill
     * rather than appended to.
     */
    private ArrayList<Place2> featuredPlaces = new ArrayList<>();
    private ICLinearLayoutManager.ScrollPosition scrollState;
    /**
     * The most recent paging or reload request, kept so cancelLoaders can cancel it. The
     * first-page request made in onActivityCreated goes through addLoader instead and is not
     * stored here.
     */
    private ApiRequest currentRequest;
    /**
     * Set when the arguments carry "for_profile_network". It lets paging move on to location tags
     * once place pages run out, and in runLoaders it sends an empty response down the non-empty
     * branch.
     */
    private boolean forProfile;

    /**
     * pageNr is the last page loaded, counted from 1, and pageCount comes from the response's
     * "total_pages". More place pages remain while pageNr < pageCount.
     */
    protected int pageNr;
    protected int pageCount;

    // Location tags fields
    protected int locationTagsPageNr;
    /**
     * Cursor for the location-tag stream, paired with locationTagsPageNr above. It follows the
     * same rule: more tag pages remain while the page number is below the count.
     */
    protected int locationTagsPageCount;

    /**
     * Saved to and restored from the bundle under "list_url", so the chosen sort, filters and
     * profile network survive recreation.
     */
    protected ApiQuery listRequest;

    /**
     * Holds Place2 and Promotion objects mixed together; saveList casts every element to one of
     * these two types.
     */
    protected ArrayList<Object> items;

    protected ArrayList<Object> locationTags;

    protected boolean hasQuery;

    /**
     * The flag objects themselves are handed to the adapter, so later set() calls change what the
     * adapter reads without rebuilding it.
     */
    protected AtomicBoolean hasMore, hasMoreLocationTags;
    /**
     * Set to true before each request and back to false in the callbacks. While it is true, the
     * scroll listener starts no new page.
     */
    private boolean loading;
    /**
     * Once true, onActivityCreated rebuilds the list from restored items instead of requesting the
     * first page again.
     */
    private boolean contentDownloaded;

    /**
     * The collections and flags are created here so they exist before onCreate either resets them
     * or overwrites them from the saved bundle.
     */
    public PlacesListFragment() {
        scrollState = new ICLinearLayoutManager.ScrollPosition();
        items = new ArrayList<>();
        locationTags = new ArrayList<>();

        hasMore = new AtomicBoolean();
        hasMoreLocationTags = new AtomicBoolean();

        loading = false;
    }

    /**
     * Copies the selected sort and the filters from filterBar into listRequest and into the bar
     * view. GPS mode and order sort are reset first so a sort chosen earlier does not linger. Only
     * the first selected option is used. It does nothing while filterBar is null, for example
     * before any response has supplied a "filter_bar".
     */
    private void onLoaderFinished() {
        if (filterBar == null) {
            return;
        }

        listRequest.setGpsMode(ApiQuery.GpsMode.NONE);
        listRequest.setOrderSort((String) null);
        SortOption selectedSort = null;
        for (SortOption opt : filterBar.getSorts()) {
            if (opt.isSelected()) {
                // The scope "closest", matched without regard to case, switches the query to
                // distance mode instead of sending an order parameter.
                if (opt.getScope().compareToIgnoreCase("closest") == 0) {
                    listRequest.setGpsMode(ApiQuery.GpsMode.BY_DISTANCE);
                } else {
                    try {
                        // Other scopes are URL-encoded; for example "price asc" becomes
                        // "price+asc". UTF-8 is guaranteed on every Java platform, and if encoding
                        // failed the order sort would simply stay null.
                        listRequest.setOrderSort(URLEncoder.encode(opt.getScope(), "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                selectedSort = opt;
                break;
            }
        }

        if (filterBarView != null) {
            filterBarView.setFilters(filterBar.getFiltersToDisplay());
            filterBarView.setSort(selectedSort);
        }
        // Filters are applied after the sort, whatever the sort outcome, including when no option
        // is selected.
        listRequest.setFilterSort(filterBar.getFiltersUrlText());
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_places_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);


        forProfile = false;

        // On a fresh start both cursors are 0 with counts of 1. The hasMore value set on the next
        // lines is overwritten later, where 0 < 1 makes it true.
        if (savedInstanceState == null) {
            pageNr = 0;
            this.locationTagsPageNr = 0;
            pageCount = 1;
            locationTagsPageCount = 1;

            listRequest = new ApiQuery(contentType, itemFilter, itemId);
            hasMore.set(false);

            // A query counts as present exactly when an item filter was supplied.
            hasQuery = itemFilter != null;
            contentDownloaded = false;
        } else {
            // Restores the values written by onSaveInstanceState under the same keys.
            pageNr = savedInstanceState.getInt("page_nr");
            pageCount = savedInstanceState.getInt("no_of_pages");
            listRequest = (ApiQuery) savedInstanceState.getSerializable("list_url");

            locationTagsPageNr = savedInstanceState.getInt("location_tags_page_nr");
            locationTagsPageCount = savedInstanceState.getInt("location_tags_no_of_pages");

            contentDownloaded = savedInstanceState.getBoolean("content_downloaded");

            // Items come back from the keys "array_of_objects_item_0" up to size minus 1, as
            // written by saveList. When the saved size is 0 the empty list made by the constructor
            // is kept.
            int n = savedInstanceState.getInt("array_of_objects_size");
            if (n > 0) {
                items = new ArrayList<>();
                String key = null;
                for (int i = 0; i < n; i++) {
                    key = "array_of_objects_item_" + i;
                    items.add(savedInstanceState.getSerializable(key));
                }
            }

            n = savedInstanceState.getInt("location_tags_array_of_objects_size");
            if (n > 0) {
                locationTags = new ArrayList<>();
                String key = null;
                for (int i = 0; i < n; i++) {
                    key = "location_tags_array_of_objects_item_" + i;
                    locationTags.add(savedInstanceState.getSerializable(key));
                }
            }

            filterBar = (FilterSet) savedInstanceState.getSerializable("filterBar");
            featuredPlaces = (ArrayList<Place2>) savedInstanceState.getSerializable("featuredPlaces");
        }

        // Applied after both branches, so a restored query also gets the profile network and
        // forProfile is set again, since it is not saved in the bundle.
        if (getArguments() != null && getArguments().getString("for_profile_network") != null) {
            listRequest.setForProfileNetwork(getArguments().getString("for_profile_network"));
            forProfile = true;
        }

        listRequest.setDornevikAds(true);
        listRequest.setAdMobAds(true);

        // Example: a fresh start gives 0 < 1, so hasMore is true. A restored state with pageNr 3
        // and pageCount 3 gives false.
        hasMore.set(pageNr < pageCount);
        hasMoreLocationTags.set(locationTagsPageNr < locationTagsPageCount);

        String ofType = listRequest.getOfType();
        if (ofType != null) {
            String[] arr = ofType.split("\\|");
            Arrays.sort(arr);
            StringBuilder sb = new StringBuilder("");
            for (int i = 0; i < arr.length; i++) {
                if (i != 0) {
                    sb.append("|");
                }
                sb.append(arr[i]);
            }

            String sortedOfType = sb.toString();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (items != null) {
            saveList(outState, items, "array_of_objects");
        }
        if (locationTags != null) {
            saveList(outState, locationTags, "location_tags_array_of_objects");
            outState.putInt("location_tags_array_of_objects_size", locationTags.size());
        }
        outState.putInt("page_nr", pageNr);

        outState.putInt("location_tags_page_nr", locationTagsPageNr);

        outState.putInt("no_of_pages", pageCount);
        outState.putInt("location_tags_no_of_pages", locationTagsPageCount);
        outState.putSerializable("list_url", listRequest);
        outState.putSerializable("filterBar", filterBar);
        outState.putSerializable("featuredPlaces", featuredPlaces);
        outState.putBoolean("content_downloaded", contentDownloaded);
    }

    /**
     * Writes the count under baseName + "_size" and each element under baseName + "_item_" + i.
     * Example: two items with base "array_of_objects" produce "array_of_objects_size" = 2 plus
     * "_item_0" and "_item_1". Any element that is not a Promotion is cast to Place2, so any other
     * type would throw ClassCastException.
     */
    protected void saveList(Bundle b, ArrayList<Object> list, String baseName) {
        b.putInt(baseName + "_size", list.size());
        for (int i = 0; i < list.size(); ++i) {
            Object d = list.get(i);
            if (d instanceof Promotion) {
                b.putSerializable(baseName + "_item_" + i, (Promotion) d);
            } else {
                b.putSerializable(baseName + "_item_" + i, (Place2) d);
            }
        }
    }

    protected AbsListView.OnScrollListener createScrollListener(final int itemsCondition) {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads when the last visible position is within itemsCondition of the end.
                // Example: with itemsCondition 10 and 50 items, first visible 35 and 6 visible
                // gives 41 >= 40, so it loads. The zero-total check keeps an empty list from
                // triggering a load.
                if ((firstVisibleItem + visibleItemCount) >= (totalItemCount - itemsCondition) && totalItemCount != 0) {
                    if (loading == false) {
                        // Place pages take priority. Location tags are requested only in profile
                        // mode, after pageNr has reached pageCount.
                        if (pageNr < pageCount) {
                            loadNextPage();
                        } else if (forProfile) {
                            if (locationTagsPageNr < locationTagsPageCount) {
                                loadNextLocationTagsPage();
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Requests page pageNr + 1 with the outside-tag flag off. pageNr is advanced only in the
     * UI-thread success path, so after an error or network failure the cursor is unchanged and a
     * later scroll asks for the same page again.
     */
    private void loadNextPage() {
        loading = true;

        listRequest.setOutsideTag(false);
        listRequest.setPageNr(pageNr + 1);
        currentRequest = ApiRequest.Builder.get(listRequest.signedUrl())
                .authenticate()
                .setCallback(new ApiRequest.ApiCallback() {
                    @Override
                    public void onResponse(final JSONObject object, boolean isEmpty) {
                        if (isEmpty) {
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // An empty page ends paging by moving the cursor to the
                                        // count. pageCount itself is not updated from later
                                        // responses; it keeps the value set by the first page.
                                        pageNr = pageCount;
                                        hasMore.set(false);
                                        updateActionBar();
                                        loading = false;
                                    }
                                });
                            }
                        } else {
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ++pageNr;
                                        hasMore.set(pageNr < pageCount);
                                        appendItems(object, pageNr);
                                        updateActionBar();
                                        loading = false;
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {
                        showErrorPage();
                        loading = false;
                    }

                    @Override
                    public void onNetworkFailure() {
                        showNoInternetPage();
                        loading = false;
                    }
                }).build();
        currentRequest.start();
    }

    /**
     * Mirrors loadNextPage for the location-tag stream with the outside-tag flag on. Unlike place
     * paging, it takes "total_pages" from every response.
     */
    private void loadNextLocationTagsPage() {
        loading = true;

        listRequest.setOutsideTag(true);
        listRequest.setPageNr(locationTagsPageNr + 1);
        currentRequest = ApiRequest.Builder.get(listRequest.signedUrl())
                .authenticate()
                .setCallback(new ApiRequest.ApiCallback() {
                    @Override
                    public void onResponse(final JSONObject object, boolean isEmpty) {
                        if (isEmpty) {
                            // Runs on the callback's thread, before the UI-thread block that
                            // follows.
                            locationTagsPageNr = locationTagsPageCount;
                            if (items.size() == 0) {
                                Activity activity = getActivity();
                                if (activity != null) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showNoItemFound();

                                            // With no places at all, this closes both streams.
                                            // Example: if count and number are both 2 after the
                                            // line above, the pre-increment makes the number 3 and
                                            // the count 2, so hasMoreLocationTags is false.
                                            // Setting pageCount to pageNr - 1 leaves pageNr above
                                            // it, so the scroll listener stops requesting place
                                            // pages too.
                                            locationTagsPageCount = ++locationTagsPageNr - 1;
                                            hasMoreLocationTags.set(locationTagsPageNr < locationTagsPageCount);

                                            pageCount = pageNr - 1;
                                            hasMore.set(false);

                                            onContentReady();
                                        }
                                    });
                                }
                            }
                        } else {
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        locationTagsPageCount = object.optInt("total_pages");
                                        ++locationTagsPageNr;
                                        hasMoreLocationTags.set(locationTagsPageNr < locationTagsPageCount);
                                        appendLocationTags(object, locationTagsPageNr);
                                        updateActionBar();
                                        loading = false;
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {
                        showErrorPage();
                        loading = false;
                    }

                    @Override
                    public void onNetworkFailure() {
                        showNoInternetPage();
                        loading = false;
                    }
                }).build();
        currentRequest.start();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.places_list, menu);
        MenuItem item = menu.findItem(R.id.action_show_on_map);

        // The map action is hidden for filters that contain both "taxi" and "company", and for the
        // place-category list. Otherwise it opens a map fragment built from the same filter and
        // content type.
        if ((itemFilter != null && itemFilter.contains("taxi") && itemFilter.contains("company"))
                || (contentType == ResourceTypes.ResourceType.PLACE_CATEGORIES)) {
            item.setVisible(false);
        } else {
            item.setVisible(true);
            final EVActionBarButton button = (EVActionBarButton) MenuItemCompat.getActionView(item);
            button.apply(AppDefaults.ActionButtonIcons.mapIcon());
            button.setAction(new Runnable() {
                @Override
                public void run() {
                    EVMainActivity activity = (EVMainActivity) getActivity();
                    if (activity == null || activity.isFinishing()) return;
                    activity.showFragment(AppDefaults.createListMapFragment(itemFilter, contentType), false);
                }
            });
        }


        // Logged-in users get a web fragment with the suggestion URL; anyone else gets the login
        // popup anchored to this button.
        final EVActionBarButton suggestButton = (EVActionBarButton) MenuItemCompat.getActionView(menu.findItem(R.id.action_suggest));
        suggestButton.apply(AppDefaults.ActionButtonIcons.suggestIcon());
        suggestButton.setAction(new Runnable() {
            @Override
            public void run() {
                EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity == null || activity.isFinishing()) return;
                if (EVAppController.getInstance().getSessionManager().isLoggedIn()) {
                    activity.showFragment(new ExternalLinksWebFragment(
                            activity.getString(R.string.action_bar_button_user_lists_suggest),
                            EVAppController.getInstance().getAppSettings().getUserListsSuggestionsUrl(activity)
                    ), false);
                } else {
                    activity.showLoginPopup(suggestButton);
                }
            }
        });
        // The suggest item is hidden after its action is wired, so it stays invisible in this
        // menu.
        menu.findItem(R.id.action_suggest).setVisible(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The tabs stub must be inflated and the bar set up before onLoaderFinished, which pushes
        // restored filters and sort into filterBarView.
        inflateTabsStub(R.layout.filters_bar);
        setupFilterBar();
        onLoaderFinished();

        listView = (ListView) contentView.findViewById(R.id.dornevik_list_view);
        setPageBackgroundColor(getResources().getColor(R.color.ev_pages_main_background));

        // Restored content is shown without any network call.
        if (contentDownloaded) {
            onContentReady();
        } else {
            // The first page is requested as page 1 with the outside-tag flag off. pageCount keeps
            // its value from onCreate until a response arrives.
            pageNr = 1;

            listRequest.setOutsideTag(false);
            ApiRequest request = ApiRequest.Builder.get(listRequest.signedUrl())
                    .authenticate()
                    .setCallback(new ApiRequest.ApiCallback() {
                        @Override
                        public void onResponse(final JSONObject object, boolean isEmpty) {
                            if (isEmpty) {
                                Activity activity = getActivity();
                                if (activity != null) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            appendItems(object, pageNr);
                                            showContent();
                                            showNoItemFound();
                                            hasMore.set(pageNr < pageCount);
                                        }
                                    });
                                }
                                pageCount = 0;
                            } else {
                                Activity activity = getActivity();
                                if (activity != null) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showContent();
                                            // "total_pages" becomes the place page count. optInt
                                            // yields 0 when the field is absent, which makes
                                            // hasMore false.
                                            pageCount = object.optInt("total_pages");
                                            appendItems(object, pageNr);
                                            hasMore.set(pageNr < pageCount);
                                        }
                                    });
                                }
                            }
                            contentDownloaded = true;
                        }

                        @Override
                        public void onError(String error) {
                            showErrorPage();
                            loading = false;
                        }

                        @Override
                        public void onNetworkFailure() {
                            showNoInternetPage();
                            loading = false;
                        }
                    })
                    .build();

            // Registered as a loader rather than started directly, so it is handled by the base
            // class's loader handling and cancelLoaders. A retry attaches the fragment again, so
            // the request that failed is dropped first.
            clearLoaders();
            addLoader(request);
        }

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Builds the filter bar view with two click handlers. Each posts to the action bar view and
     * checks isFinishing again inside the Runnable, because the activity can finish between the
     * post and the run. Applying a popup writes the choice into filterBar, rebuilds the query with
     * onLoaderFinished and reloads everything with runLoaders.
     */
    private void setupFilterBar() {
        View.OnClickListener
                onFiltersClicked = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity == null || activity.isFinishing()) return;

                activity.getActionBarView().post(new Runnable() {
                    @Override
                    public void run() {
                        if (activity.isFinishing()) {
                            return;
                        }
                        new FilterPopup(filterBar.getFilters(), getContext(), new FilterPopup.OnApplyListener() {
                            @Override
                            public void onApply(ArrayList<FilterGroup> filters) {
                                filterBar.setFilters(filters);

                                onLoaderFinished();
                                runLoaders();
                            }
                        }
                        ).showAtBottom(activity.getActionBarView());
                    }
                });
            }
        };

        View.OnClickListener
                onSortClicked = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity == null || activity.isFinishing()) return;
                activity.getActionBarView().post(new Runnable() {
                    @Override
                    public void run() {
                        Context context;
                        // The picker needs a context, so nothing is shown once the fragment is
                        // detached.
                        if ((context = getContext()) == null) return;

                        new LocationTagPicker(filterBar.getSorts(), context, new LocationTagPicker.OrderListener() {
                            @Override
                            public void onOrderApplied(ArrayList<SortOption> sorts) {
                                filterBar.setSorts(sorts);

                                onLoaderFinished();
                                runLoaders();
                            }
                        }).showAtBottom(getView());
                    }
                });
            }
        };

        filterBarView = new FilterBar(getTabsView(), onFiltersClicked, onSortClicked);

        // The top bar is shown only when both filters and sorts are present. On a fresh start
        // filterBar is null, so the bar stays hidden until appendItems builds it from a response.
        if (filterBar != null && !filterBar.getFilters().isEmpty() && !filterBar.getSorts().isEmpty()) {
            filterBarView.showTopBar();
        } else {
            filterBarView.hideTopBar();
        }
    }

    /**
     * Builds the adapter and installs the paging scroll listener. With no items it shows the
     * no-item page and returns early, so no adapter or scroll listener is set.
     */
    @Override
    protected void onContentReady() {
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) return;

        if (items.size() == 0) {
            showNoItemFound();
            return;
        }

        // The adapter receives the shared items, featured places, location tags and both flag
        // objects. All three click callbacks go to activity.handleAction, and place clicks and
        // profile clicks both use place.getAction().
        adapter = new DestinationAdapter2(activity.getApplicationContext(), items, hasMore, itemFilter, featuredPlaces, locationTags, hasMoreLocationTags, scrollState, new DestinationAdapter2.DestinationListener() {
            @Override
            public void onPlaceClicked(Place2 place) {
                EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity == null || activity.isFinishing()) return;

                activity.handleAction(place.getAction());
            }

            @Override
            public void onAdClicked(InfoField action) {
                EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity == null || activity.isFinishing()) return;

                activity.handleAction(action);
            }

            @Override
            public void onPlaceProfileClicked(Place2 place) {
                EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity == null || activity.isFinishing()) return;
                activity.handleAction(place.getAction());
            }
        });
        listView.setAdapter(adapter);
        // Ten items from the end is the point at which the next page is requested.
        listView.setOnScrollListener(createScrollListener(10));
        showContent();
    }

    protected void appendLocationTags(JSONObject object, int pageNumber) {
        PlacesParser parser = new PlacesParser(object);

        // The caller refreshes the list afterwards through updateActionBar.
        locationTags.addAll(parser.getItems());
    }

    // add to list from a page
    protected void appendItems(JSONObject object, int pageNumber) {
        // filterBar is built only once, from the first response that carries "filter_bar", and on
        // the UI thread because it also updates the bar view.
        if (filterBar == null) {
            final JSONObject filterBarJson = object.optJSONObject("filter_bar");
            final Activity activity = getActivity();
            if (filterBarJson != null && activity != null && !activity.isFinishing()) activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    filterBar = new FilterSet(filterBarJson);
                    // When the query already holds a cached distance, "closest" becomes the only
                    // selected sort. onLoaderFinished then switches the query to distance mode,
                    // but only when both filters and sorts are present.
                    if (listRequest.hasCachedDistance()) {      // select the distance sort if available
                        for (SortOption o : filterBar.getSorts()) {
                            o.setSelected(o.getScope().compareToIgnoreCase("closest") == 0);
                        }
                    }

                    if (filterBarView != null) {
                        if (!filterBar.getFilters().isEmpty() && !filterBar.getSorts().isEmpty()) {
                            onLoaderFinished();

                            filterBarView.showTopBar();
                        } else {
                            filterBarView.hideTopBar();
                        }
                    }

                }
            });
        }

        // Featured places are read only from page 1 and replace the previous set; entries that are
        // null or not Place2 are skipped.
        if (pageNumber == 1) {
            JSONArray featured = object.optJSONArray("featured_places");
            if (featured != null) {
                featuredPlaces.clear();
                ArrayList<Object> featured_objs = new PlacesParser(featured).getItems();
                if (featured_objs != null) for (Object obj : featured_objs) {
                    if (obj != null && obj instanceof Place2) {
                        featuredPlaces.add((Place2) obj);
                    }
                }
            }
        }
        PlacesParser parser = new PlacesParser(object);
        // Items from every page are appended, never replaced; a reload clears the list first in
        // setupRetryButtons.
        items.addAll(parser.getItems());
    }

    /**
     * Only refreshes the adapter's views, and adapter must already be non-null.
     */
    protected void updateActionBar() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Resets all paging state before a reload: it cancels pending requests and clears the lists in
     * place rather than replacing them, so they remain the same list objects given to the adapter.
     * pageNr becomes 1 for the next request, and tag numbers 1 and 1 mean no more tag pages until
     * runLoaders sets them again.
     */
    public void setupRetryButtons() {
        cancelLoaders();

        pageNr = 1;
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }

        if (locationTags == null) {
            locationTags = new ArrayList<>();
        } else {
            locationTags.clear();
        }

        locationTagsPageNr = 1;
        locationTagsPageCount = 1;

        loading = false;
        contentDownloaded = false;
    }

    /**
     * Extends the base cancellation with currentRequest, which holds requests started directly
     * rather than registered through addLoader.
     */
    @Override
    protected void cancelLoaders() {
        super.cancelLoaders();
        if (currentRequest != null) {
            currentRequest.cancel();
        }
    }

    /**
     * Full reload after a filter or sort change. It requests page 1, since setupRetryButtons has
     * just reset pageNr, while the loading screen is shown and loading is true. Setting the tag
     * cursor to 0 with a count of 1 lets profile paging start again from tag page 1.
     */
    protected void runLoaders() {
        setupRetryButtons();
        showLoadingScreen();
        loading = true;

        listRequest.setOutsideTag(false);
        listRequest.setPageNr(pageNr);

        hasMoreLocationTags.set(true);

        locationTagsPageCount = 1;
        locationTagsPageNr = 0;

        currentRequest = ApiRequest.Builder.get(listRequest.signedUrl())
                .authenticate()
                .setCallback(new ApiRequest.ApiCallback() {
                    @Override
                    public void onResponse(final JSONObject object, boolean isEmpty) {
                        // Outside profile mode an empty result zeroes the place cursors.
                        // onContentReady then sees no items and shows the no-item page.
                        if (isEmpty && !forProfile) {
                            pageCount = 0;
                            pageNr = 0;
                            hasMore.set(false);
                            final EVMainActivity activity = (EVMainActivity) getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onContentReady();
                                    }
                                });
                            }
                            appendItems(new JSONObject(), pageNr);
                        } else {
                            final EVMainActivity activity = (EVMainActivity) getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // In profile mode an empty response also comes here. If
                                        // "total_pages" is absent, optInt yields 0, so 1 < 0
                                        // leaves hasMore false.
                                        pageCount = object.optInt("total_pages");
                                        pageNr = 1;
                                        hasMore.set(pageNr < pageCount);
                                        appendItems(object, pageNr);
                                        loading = false;

                                        onContentReady();
                                    }
                                });
                            }
                        }
                        loading = false;
                        contentDownloaded = true;
                    }

                    @Override
                    public void onError(String error) {
                        showErrorPage();
                        loading = false;
                    }

                    @Override
                    public void onNetworkFailure() {
                        showNoInternetPage();
                        loading = false;
                    }
                }).build();

        currentRequest.start();
    }
}
