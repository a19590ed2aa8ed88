/*
 * Extends the base content page with a paged list loaded from the API. onCreate builds an ApiQuery
 * from the arguments, or restores the page counters, the query and the items from saved state.
 * onActivityCreated queues a page 1 request as a base loader, and scroll listeners built here call
 * loadNextPage as the end of the list nears. currentPage, totalPages and isLoadingPage are the
 * shared state that decides whether another page is requested, and hasMore mirrors currentPage <
 * totalPages for subclasses. Subclasses turn each response into rows through showItems.
 */
package ro.dornevik.main.controllers;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.helpers.ResourceTypes;
import ro.dornevik.main.helpers.api.ApiQuery;
import ro.dornevik.main.helpers.api.ApiRequest;
import ro.dornevik.main.models.api.Event;
import ro.dornevik.main.models.api.Event2;
import ro.dornevik.main.models.api.Offer;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.models.api.Promotion;

/**
 * Subclasses append rows to items in showItems and attach one of the scroll listeners to their
 * list.
 */
public abstract class PagedListFragment extends BaseContentFragment {

    /**
     * Rows shown so far; saved item by item in onSaveInstanceState and restored in onCreate.
     */
    protected ArrayList<Object> items = new ArrayList<>();
    /**
     * Atomic because it is set both from request callbacks and from UI-thread runnables.
     */
    protected AtomicBoolean hasMore = new AtomicBoolean();
    protected ApiQuery listUrl;
    /**
     * Last page appended, 0 before any page has loaded; a next-page request asks for currentPage +
     * 1.
     */
    protected int currentPage;
    /**
     * Page count from the response field "total_pages"; it is 0 when that field is missing or
     * after a cached response, which stops further paging.
     */
    protected int totalPages;
    /**
     * The most recent list request, kept so cancelLoaders can cancel it.
     */
    private ApiRequest currentRequest;
    /**
     * True while a page request is running, so scroll events do not start a second request.
     */
    private boolean isLoadingPage = false;
    private boolean firstLoad = true;
    /**
     * When true, a cached response also shows the no-item-found page.
     */
    private boolean showNoItemFound = true;

    public void setShowNoItemFound(boolean showNoItemFound) {
        this.showNoItemFound = showNoItemFound;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // After recreation items is non-empty, so restored items and the saved page are kept
        // without a reload. EVENT_GROUP pages queue no request here.
        if ((items.size() == 0 || !firstLoad) && contentType != ResourceTypes.ResourceType.EVENT_GROUP) {
            currentPage = 1;
            // Queued before super.onActivityCreated, so the base runLoaders starts it and calls
            // onContentReady when it finishes.
            addLoader(ApiRequest.Builder.get(listUrl.signedUrl())
                    .authenticate()
                    .setCallback(new ApiRequest.ApiCallback() {
                        @Override
                        public void onResponse(final JSONObject response, boolean isCachedRequest) {

                            // A cached response shows its items together with the no-item-found
                            // page, or only the items when that page is turned off. totalPages is
                            // then 0, so the scroll listeners never ask for page 2.
                            if (isCachedRequest) {
                                if (showNoItemFound) {
                                    Activity activity = getActivity();
                                    if (activity != null) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showItems(response, currentPage);
                                                showNoItemFound();
                                                hasMore.set(currentPage < totalPages);
                                            }
                                        });
                                    }
                                } else {
                                    showItems(response, currentPage);
                                }

                                totalPages = 0;
                            } else {
                                // On a reload, the list is emptied and paging is reset to page 1
                                // before the fresh items are added.
                                if (!firstLoad) {
                                    setupRetryButtons();
                                }
                                showContent();
                                // Example: total_pages 3 at page 1 sets hasMore to true; optInt
                                // yields 0 when the field is missing, which makes hasMore false.
                                totalPages = response.optInt("total_pages");
                                showItems(response, currentPage);
                                hasMore.set(currentPage < totalPages);
                            }
                        }

                        @Override
                        public void onError(String error) {
                            showErrorPage();
                        }

                        @Override
                        public void onNetworkFailure() {
                            showNoInternetPage();
                        }
                    })
                    .build());
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (items != null) {
            // Items are written as a count plus one entry per index, under the "array_of_objects"
            // prefix.
            saveItems(outState, items, "array_of_objects");
        }

        outState.putInt("page_nr", currentPage);
        outState.putInt("no_of_pages", totalPages);
        outState.putSerializable("list_url", listUrl);
        outState.putBoolean("show_no_item_found_automatically", showNoItemFound);
    }

    /**
     * Promotion rows are stored whatever the content type. Other rows are cast to the model class
     * for the content type, so a row of a different class makes the cast throw ClassCastException.
     */
    protected void saveItems(Bundle outState, ArrayList<Object> arrayList, String keyName) {
        outState.putInt(keyName + "_size", arrayList.size());
        for (int i = 0; i < arrayList.size(); ++i) {
            Object object = arrayList.get(i);
            if (object instanceof Promotion) {
                outState.putSerializable(keyName + "_item_" + i, (Promotion) object);
            } else if (contentType == ResourceTypes.ResourceType.EVENTS || contentType == ResourceTypes.ResourceType.EVENT_GROUP) {
                outState.putSerializable(keyName + "_item_" + i, (Event2) object);
            } else if (contentType == ResourceTypes.ResourceType.PLACES || contentType == ResourceTypes.ResourceType.TAXIS || contentType == ResourceTypes.ResourceType.PAGE_DESTINATIONS) {
                outState.putSerializable(keyName + "_item_" + i, (Place2) object);
            } else if (contentType == ResourceTypes.ResourceType.DAILY_MENUS) {
                outState.putSerializable(keyName + "_item_" + i, (Event) object);
            } else if (contentType == ResourceTypes.ResourceType.OFFERS) {
                outState.putSerializable(keyName + "_item_" + i, (Offer) object);
            } else if (contentType == ResourceTypes.ResourceType.WEBCAMS) {
                outState.putSerializable(keyName + "_item_" + i, (Place2) object);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super runs first so contentType, itemFilter and itemId are set from the arguments before
        // the query is built.
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            // A fresh fragment starts before page 1, with nothing more to load.
            currentPage = 0;
            listUrl = new ApiQuery(contentType, itemFilter, itemId);
            hasMore.set(false);
        } else {
            currentPage = savedInstanceState.getInt("page_nr");
            totalPages = savedInstanceState.getInt("no_of_pages");
            listUrl = (ApiQuery) savedInstanceState.getSerializable("list_url");
            showNoItemFound = savedInstanceState.getBoolean("show_no_item_found_automatically", true);
            int size = savedInstanceState.getInt("array_of_objects_size");

            // When the saved count is 0, the field's empty list is kept; otherwise the list is
            // rebuilt in saved order.
            if (size > 0) {
                items = new ArrayList<Object>();
                for (int i = 0; i < size; ++i) {
                    items.add(savedInstanceState.getSerializable("array_of_objects_item_" + i));
                }
            }

            // Example: a restored page 2 of 5 gives hasMore true.
            hasMore.set(currentPage < totalPages);
        }
    }

    /**
     * Adds the rows from one response; position is the page number just loaded, or 0 with an empty
     * JSONObject after a cached reload.
     */
    protected abstract void showItems(JSONObject result, int position);

    // Called on the UI thread after a further page has been appended
    protected abstract void updateActionBar();

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Resets paging: cancels running requests, sets page 1, empties items and clears the loading
     * flag. It runs before a full reload and when a fresh response follows a reload.
     */
    public void setupRetryButtons() {
        cancelLoaders();
        currentPage = 1;
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        isLoadingPage = false;
    }

    @Override
    protected void cancelLoaders() {
        super.cancelLoaders();
        if (currentRequest != null) {
            currentRequest.cancel();
        }
    }

    /**
     * Reloads the list from page 1 apart from the base loader queue: it resets state, shows the
     * loading screen and sends a single request.
     */
    protected void runLoaders() {

        setupRetryButtons();
        showLoadingScreen();

        isLoadingPage = true;
        listUrl.setPageNr(currentPage);
        currentRequest = ApiRequest.Builder.get(listUrl.signedUrl())
                .authenticate()
                .setCallback(new ApiRequest.ApiCallback() {
                    @Override
                    public void onResponse(final JSONObject result, boolean isCachedRequest) {
                        // A cached reply clears paging and passes showItems an empty object at
                        // page 0; isLoadingPage stays true, so scrolling requests nothing more.
                        if (isCachedRequest) {
                            hasMore.set(false);
                            totalPages = 0;
                            currentPage = 0;
                            if (showNoItemFound) {
                                final EVMainActivity activity = (EVMainActivity) getActivity();

                                if (activity != null) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showNoItemFound();
                                        }
                                    });
                                }
                            }
                            showItems(new JSONObject(), currentPage);
                        } else {
                            // A fresh reply sets the page count, appends page 1, clears the
                            // loading flag and signals onContentReady on the UI thread.
                            totalPages = result.optInt("total_pages");
                            currentPage = 1;
                            hasMore.set(currentPage < totalPages);
                            showItems(result, currentPage);
                            isLoadingPage = false;

                            final EVMainActivity activity = (EVMainActivity) getActivity();

                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onContentReady();
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {
                        showErrorPage();
                    }

                    @Override
                    public void onNetworkFailure() {
                        showNoInternetPage();
                    }
                })
                .build();
        currentRequest.start();
    }

    /**
     * Loads the next page when the last fully visible row is within 4 of the end, provided no
     * request is running and totalPages > currentPage. For example, with 20 rows, position 16
     * triggers it.
     */
    protected RecyclerView.OnScrollListener createEndlessScrollListener(final GridLayoutManager mGridManager) {
        return new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView loGridView, int horizontalScroll, int verticalScroll) {
                super.onScrolled(loGridView, horizontalScroll, verticalScroll);

                if (mGridManager.findLastCompletelyVisibleItemPosition() >= mGridManager.getItemCount() - 4 && !isLoadingPage) {
                    if (totalPages > currentPage) {
                        loadNextPage();
                    }
                }
            }

        };
    }

    /**
     * Returns a list scroll listener that requests the next page, if one remains, near the end of
     * the list. With threshold 5 and 30 rows, first visible 20 plus 6 visible gives 26 >= 25 and
     * triggers it; a list of 0 rows never triggers.
     */
    protected AbsListView.OnScrollListener inflateContentStub(final int threshold) {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView listView, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem + visibleItemCount >= totalItemCount - threshold && totalItemCount != 0) {
                    if (!isLoadingPage) {
                        if (currentPage < totalPages) {
                            loadNextPage();
                        }
                    }
                }
            }
        };
    }

    private void loadNextPage() {
        // Set before the request so that scroll events start no second request until the response
        // has been handled.
        isLoadingPage = true;
        // Asks for currentPage + 1, but currentPage itself advances only on the UI thread after a
        // successful response.
        listUrl.setPageNr(currentPage + 1);
        currentRequest = ApiRequest.Builder.get(listUrl.signedUrl())
                .authenticate()
                .setCallback(new ApiRequest.ApiCallback() {
                    @Override
                    public void onResponse(final JSONObject result, boolean isLocalFullRefresh) {
                        if (isLocalFullRefresh) {
                            // A local full refresh jumps to the last page so that nothing more is
                            // requested. The loading row goes on the UI thread, where the adapter
                            // counts it.
                            currentPage = totalPages;
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hasMore.set(false);
                                        updateActionBar();
                                    }
                                });
                            }
                        } else {
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // All page state changes here run on the UI thread; after
                                        // isLoadingPage is cleared, scrolling may request the next
                                        // page.
                                        ++currentPage;
                                        hasMore.set(currentPage < totalPages);
                                        showItems(result, currentPage);
                                        updateActionBar();
                                        isLoadingPage = false;
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // On error or network failure isLoadingPage stays true, so scrolling
                        // requests no more pages until setupRetryButtons resets it.
                        showErrorPage();
                    }

                    @Override
                    public void onNetworkFailure() {
                        showNoInternetPage();
                    }
                })
                .build();
        currentRequest.start();
    }
}
