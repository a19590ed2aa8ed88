/*
 * Shows the reviews from the ratings/all.json endpoint as a paged list, fetching page 1 first and
 * later pages as the user scrolls near the end. loadPage sends an authenticated GET. Its callback
 * updates nextPage, totalPages, loading and hasMore on the UI thread, then replaces the list for
 * page 1 or appends to it for later pages. The list and paging counters survive recreation through
 * the saved state bundle. Five views share the screen, and each show method makes exactly one of
 * them visible.
 */
package ro.dornevik.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import net.dornevik.android.explorero.R;

import org.json.JSONObject;

import ro.dornevik.main.adapters.LatestReviewsAdapter;
import ro.dornevik.main.helpers.api.ApiRequest;
import ro.dornevik.main.helpers.api.UrlBuilder;
import ro.dornevik.main.helpers.parsers.RatingsParser;
import ro.dornevik.main.models.api.Review;

public class RatingsListFragment extends Fragment {

    private View error404View;
    private View noInternetView;
    private View noItemsView;
    private RecyclerView recyclerView;
    /**
     * Shared by reference with the adapter, so appending here plus notifyDataSetChanged shows new
     * rows. Null until the first page parses.
     */
    private ArrayList<Review> ratings;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    private RelativeLayout loadingScreen;

    /**
     * nextPage is the next page to request and only advances on success, so retries reload the
     * page that failed. Example: after pages 1 and 2 succeed, nextPage is 3.
     */
    private int nextPage = 1;
    private int totalPages = 1;
    /**
     * Keeps the scroll listener from starting a second request while one is in flight; cleared on
     * success.
     */
    private boolean loading = false;

    /**
     * Stores the title in the arguments because onResume reads it from there; a fragment built
     * without this factory has no arguments to read.
     */
    public static RatingsListFragment newInstance(String title) {
        RatingsListFragment f = new RatingsListFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match those read in onCreate. ratings is still null if no page has loaded, and
        // it restores as null, so onActivityCreated fetches again.
        outState.putSerializable("ratings", ratings);
        outState.putInt("next_page_nr", nextPage);
        outState.putInt("no_of_pages", totalPages);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            ratings = (ArrayList<Review>) savedInstanceState.getSerializable("ratings");
            nextPage = savedInstanceState.getInt("next_page_nr");
            totalPages = savedInstanceState.getInt("no_of_pages");
            // hasMore is not saved, so it is recomputed here. Example: nextPage 3 with 2 total
            // pages gives false.
            hasMore.set(nextPage <= totalPages);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_latest_reviews, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.loading_screen_progress_bar);
        // SRC_ATOP keeps the spinner's shape and replaces its color with the primary color.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.primary_color), PorterDuff.Mode.SRC_ATOP);

        loadingScreen = (RelativeLayout) view.findViewById(R.id.loading_screen);

        error404View = view.findViewById(R.id.error_404);
        noInternetView = view.findViewById(R.id.error_no_internet);
        noItemsView = view.findViewById(R.id.error_no_item_found);
        setupErrorViews();

        showLoading();

        return view;
    }

    private void setupErrorViews() {
        error404View.findViewById(R.id.button_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                // Retries nextPage, which still points at the failed page because it only
                // increments on success.
                loadPage(nextPage);
            }
        });
        View retrySingle = noInternetView.findViewById(R.id.button_retry_single);
        // The no-internet layout shows its single retry button and hides the offline buttons
        // wrapper.
        retrySingle.setVisibility(View.VISIBLE);
        noInternetView.findViewById(R.id.buttons_offline_wrapper).setVisibility(View.GONE);
        retrySingle.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadPage(nextPage);
                    }
                }
        );
        noInternetView.findViewById(R.id.button_retry_offline).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadPage(nextPage);
                    }
                }
        );
        noInternetView.findViewById(R.id.button_offline).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity a = getActivity();
                        if (a != null && !a.isFinishing()) {
                            Intent i = new Intent(a.getBaseContext(), EVOfflineActivity.class);
                            // CLEAR_TOP closes activities above EVOfflineActivity if it is already
                            // in the task, and finish() then removes this screen's activity so
                            // Back does not return to it.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            a.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            a.finish();
                        }
                    }
                }
        );
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // No restored list means no page has parsed yet, so request nextPage; otherwise rebuild
        // the adapter from the restored list without a network call.
        if (ratings == null) {
            loadPage(nextPage);
        } else {
            setupRecyclerView();
        }
    }

    private void loadPage(final int page) {
        loading = true;
        String resource = "ratings/all.json" + "?page=" + page;

        // Only the first page swaps in the loading view; later pages load while the list stays
        // visible.
        if (page == 1) {
            showLoading();
        }

        ApiRequest.Builder
                .get(UrlBuilder.getInstance().buildUrl(resource))
                .authenticate()
                .setCallback(new ApiRequest.ApiCallback() {
                    @Override
                    public void onResponse(final JSONObject object, final boolean modified) {
                        if (modified) {
                            // A true modified flag shows the no-items view and leaves the paging
                            // fields untouched.
                            showNoItems();
                        } else {
                            // The cast requires the host to be an EVMainActivity; a detached or
                            // finishing activity drops the response.
                            EVMainActivity a = (EVMainActivity) RatingsListFragment.this.getActivity();
                            if (a != null && !a.isFinishing()) {
                                a.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // optInt gives 0 when total_pages is missing, which makes
                                        // hasMore false. Example: page 1 of 3 moves nextPage to 2
                                        // and hasMore stays true; after page 3, nextPage is 4 and
                                        // hasMore turns false.
                                        totalPages = object.optInt("total_pages");
                                        nextPage++;
                                        loading = false;
                                        hasMore.set(nextPage <= totalPages);
                                        // Page 1 builds the adapter; later pages only append,
                                        // which relies on the adapter applyRatings created.
                                        if (page == 1) {
                                            applyRatings(object);
                                        } else {
                                            appendRatings(object);
                                        }
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {
                        Activity a = RatingsListFragment.this.getActivity();
                        if (a != null) {
                            a.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Any error string shows the 404 view and hides the list, even
                                    // when the failed request was a later page.
                                    showNotFound();
                                }
                            });
                        }
                    }

                    @Override
                    public void onNetworkFailure() {
                        Activity a = RatingsListFragment.this.getActivity();
                        if (a != null) {
                            a.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showNoInternet();
                                }
                            });
                        }
                    }
                })
                .build()
                .start();
    }

    private void applyRatings(final JSONObject object) {
        ratings = new RatingsParser(object.optJSONArray("ratings")).getRatings();

        setupRecyclerView();
    }

    private void setupRecyclerView() {
        // hasMore goes to the adapter by reference, so later set calls reach it without
        // rebuilding. A review click passes the review's place action to the main activity.
        adapter = new LatestReviewsAdapter(getContext(), ratings, hasMore, new LatestReviewsAdapter.OnReviewClickListener() {
            @Override
            public void onReviewClick(Review review) {
                EVMainActivity a = (EVMainActivity) getActivity();
                if (a != null && !a.isFinishing()) {
                    a.handleAction(review.getPlace().getAction());
                }
            }
        });
        recyclerView.setAdapter(adapter);

        // One span, with every item spanning 1, makes this grid a single column.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 1);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);

        recyclerView.addOnScrollListener(createPagingListener(gridLayoutManager));

        showList();
    }

    /**
     * Fires when the last fully visible position is within four of the end: with 20 items,
     * reaching position 16 triggers a load. totalPages >= nextPage is the same test that hasMore
     * holds.
     */
    private RecyclerView.OnScrollListener createPagingListener(final GridLayoutManager manager) {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Request the next page when the list nears its end and more pages remain
                if (manager.findLastCompletelyVisibleItemPosition() >= manager.getItemCount() - 4 && !loading && totalPages >= nextPage) {
                    // Set before loadPage runs, so further onScrolled callbacks cannot start a
                    // second request.
                    loading = true;
                    loadPage(nextPage);
                }
            }
        };
    }

    private void appendRatings(final JSONObject object) {
        ArrayList<Review> newRatings = new RatingsParser(object.optJSONArray("ratings")).getRatings();
        // Adds to the list the adapter already holds; showList brings the list back if another
        // view was showing.
        ratings.addAll(newRatings);
        adapter.notifyDataSetChanged();
        showList();
    }

    @Override
    public void onResume() {
        super.onResume();

        EVMainActivity a = (EVMainActivity) getActivity();
        if (a != null && !a.isFinishing()) {
            // Reads the title from newInstance's arguments on every resume and turns the activity
            // menu back on.
            a.setActionBarTitle(getArguments().getString("title"), true);
            a.setMenuEnabled(true);
        }
    }

    private void showLoading() {
        recyclerView.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.VISIBLE);
        error404View.setVisibility(View.GONE);
        noInternetView.setVisibility(View.GONE);
        noItemsView.setVisibility(View.GONE);
    }

    private void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        loadingScreen.setVisibility(View.GONE);
        error404View.setVisibility(View.GONE);
        noInternetView.setVisibility(View.GONE);
        noItemsView.setVisibility(View.GONE);
    }

    protected void showNotFound() {
        recyclerView.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.GONE);
        error404View.setVisibility(View.VISIBLE);
        noInternetView.setVisibility(View.GONE);
        noItemsView.setVisibility(View.GONE);
    }

    protected void showNoInternet() {
        recyclerView.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.GONE);
        error404View.setVisibility(View.GONE);
        noInternetView.setVisibility(View.VISIBLE);
        noItemsView.setVisibility(View.GONE);
    }

    /**
     * Unlike the other show methods, this one posts itself to the UI thread because the response
     * callback calls it directly. It does nothing once the activity is gone or finishing.
     */
    private void showNoItems() {
        Activity a = getActivity();
        if (a != null && !a.isFinishing()) {
            a.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recyclerView.setVisibility(View.GONE);
                    loadingScreen.setVisibility(View.GONE);
                    error404View.setVisibility(View.GONE);
                    noInternetView.setVisibility(View.GONE);
                    noItemsView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Starts false. Callers change it with set instead of replacing it, because the adapter keeps
     * this same instance.
     */
    private AtomicBoolean hasMore = new AtomicBoolean();
}
