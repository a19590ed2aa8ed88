/*
 * Shows the ratings of a place or an article as a paged list, newest first, and switches between
 * loading, list, error and empty views. onCreateView binds the views and shows the loader, and
 * onActivityCreated then loads page 1 or reuses a list already in memory. Each successful response
 * updates nextPageNumber, totalPages and the hasMorePages flag, which the adapter shares, and
 * either replaces or extends ratings. The scroll listener requests later pages near the end of the
 * list. Rating dialogs end in resetAndReload, which starts again from page 1, and every view
 * change runs on the UI thread.
 */
package ro.dornevik.main.controllers.ratings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import net.dornevik.android.explorero.R;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.EVOfflineActivity;
import ro.dornevik.main.controllers.SimpleContentFragment;
import ro.dornevik.main.controllers.profile.ProfileFragment;
import ro.dornevik.main.helpers.RatingDialogHelper;
import ro.dornevik.main.helpers.api.ApiQuery;
import ro.dornevik.main.helpers.api.ApiRequest;
import ro.dornevik.main.helpers.parsers.RatingsParser;
import ro.dornevik.main.models.api.Article;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.models.api.Review;
import ro.dornevik.main.models.api.UserProfile;
import ro.dornevik.main.ui.adapters.placedetails.RatingsAdapter;

public class RatingsFragment extends Fragment {

    /**
     * Prefetch margin: the next page is requested once the last visible row is within this many
     * rows of the end.
     */
    private static final int EXTRA_SPACE_FOR_COMMENT = 4;
    private ListView listView;
    private RatingsAdapter adapter;
    /**
     * Either a Place2 or an Article; any other value makes loadPage return without sending a
     * request.
     */
    private Object item;
    /**
     * Not saved in instance state, so after recreation it is null and onActivityCreated loads from
     * page 1 again.
     */
    private ArrayList<Review> ratings;

    private RelativeLayout loadingScreen;
    private View error404View;
    private View noInternetView;
    private View noItemFoundView;
    private SimpleContentFragment listener;

    /**
     * The page the next request asks for; it moves forward only after a successful response.
     */
    private int nextPageNumber = 1;
    /**
     * Read from "total_pages" in each response. It starts at 1 so that the first page counts as
     * available.
     */
    private int totalPages = 1;
    /**
     * Set by the scroll listener before a request so that further scroll events do not start the
     * same page twice; cleared after a successful response.
     */
    private boolean loadingInProgress = false;
    /**
     * Handed to the adapter as the same object, so updates here are seen without creating a new
     * adapter.
     */
    private AtomicBoolean hasMorePages = new AtomicBoolean();

    public RatingsFragment() {

    }

    /**
     * item and listener are only set through this constructor. After recreation, item comes back
     * from the saved bundle and listener stays null.
     */
    @SuppressLint("ValidFragment")
    public RatingsFragment(Object item, SimpleContentFragment listener) {
        this.item = item;
        this.listener = listener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored only when the item is a Place2 or an Article.
        if (item instanceof Place2) {
            outState.putSerializable("item_data", (Place2) item);
        } else if (item instanceof Article) {
            outState.putSerializable("item_data", (Article) item);
        }

        // Paging position is saved so that a recreated fragment keeps counting from the same page.
        outState.putInt("next_page_nr", nextPageNumber);
        outState.putInt("no_of_pages", totalPages);

        hasMorePages.set(nextPageNumber <= totalPages);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // getInt returns 0 for a missing key, so a bundle without these entries leaves both
            // counters at 0.
            item = savedInstanceState.getSerializable("item_data");

            nextPageNumber = savedInstanceState.getInt("next_page_nr");
            totalPages = savedInstanceState.getInt("no_of_pages");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ratings_layout, container, false);

        listView = (ListView) view.findViewById(R.id.ratings_list_view);
        loadingScreen = (RelativeLayout) view.findViewById(R.id.loading_screen);

        // Tints the indeterminate spinner with the primary color.
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.loading_screen_progress_bar);
        progressBar.getIndeterminateDrawable().setColorFilter(
                getResources().getColor(R.color.primary_color),
                PorterDuff.Mode.SRC_ATOP);

        loadingScreen = (RelativeLayout) view.findViewById(R.id.loading_screen);
        loadingScreen.setBackgroundColor(getResources().getColor(R.color.ev_error_page_bg));
        error404View = view.findViewById(R.id.error_404);
        noInternetView = view.findViewById(R.id.error_no_internet);
        noItemFoundView = view.findViewById(R.id.error_no_item_found);
        // Requires the error views found just above to be non-null.
        bindErrorButtons();

        // The loader stays up until the first response or error picks another view.
        showLoading();

        return view;
    }

    /**
     * configure error message actions
     */
    private void bindErrorButtons() {
        // Every retry button reloads nextPageNumber, which is still the page that failed because
        // it only advances on success.
        error404View.findViewById(R.id.button_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoading();
                loadPage(nextPageNumber);
            }
        });

        // Only the single retry button is shown in the no-internet view; the offline button
        // wrapper is hidden.
        View singleRetryButton = noInternetView.findViewById(R.id.button_retry_single);
        singleRetryButton.setVisibility(View.VISIBLE);
        noInternetView.findViewById(R.id.buttons_offline_wrapper).setVisibility(View.GONE);

        singleRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoading();
                loadPage(nextPageNumber);
            }
        });

        noInternetView.findViewById(R.id.button_retry_offline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoading();
                loadPage(nextPageNumber);
            }
        });

        noInternetView.findViewById(R.id.button_offline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity mainActivity = getActivity();
                if (mainActivity == null || mainActivity.isFinishing()) {
                    return;
                }
                Intent intent = new Intent(mainActivity.getBaseContext(), EVOfflineActivity.class);
                // Starts the offline activity in a fresh task with the old task cleared, then
                // finishes this activity with a fade.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                mainActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                mainActivity.finish();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A list still in memory, for example when only the view was rebuilt, is shown again
        // without a request.
        if (ratings == null) {
            nextPageNumber = 1;
            loadPage(nextPageNumber);
        } else {
            setupAdapter();
        }
    }

    /**
     * load a ratings page
     *
     * @param page the page number to load
     */
    private void loadPage(final int page) {
        ApiQuery query = null;
        if (item instanceof Article) {
            query = ApiQuery.articleRatings(String.valueOf(((Article) item).getId()), false);
        } else if (item instanceof Place2) {
            query = ApiQuery.profileRatings(((Place2) item).getId(), false);
        } else {
            // Neither a place nor an article, so there is nothing to query.
            return;
        }

        query.setPageNr(page);
        // Newest ratings first, by creation time.
        query.setSorting(ApiQuery.SortOrder.CREATED_AT, ApiQuery.SortDirection.DESC);

        ApiRequest.Builder.get(query.signedUrl())
                .authenticate()
                .setCallback(new ApiRequest.ApiCallback() {
                    @Override
                    public void onResponse(final JSONObject object, final boolean isEmpty) {
                        // An empty response shows the no-item view; showEmpty switches to the UI
                        // thread itself.
                        if (isEmpty) {
                            showEmpty();
                        } else {

                            Activity mainActivity = getActivity();
                            if (mainActivity == null || mainActivity.isFinishing()) {
                                return;
                            }

                            // View and paging state are updated only on the UI thread, and only
                            // while the activity is alive.
                            mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    totalPages = object.optInt("total_pages");
                                    // For page 1 of 3, nextPageNumber becomes 2 and hasMorePages
                                    // is true. After page 3 it becomes 4, which is more than 3, so
                                    // it is false.
                                    nextPageNumber++;

                                    hasMorePages.set(nextPageNumber <= totalPages);

                                    // Page 1 replaces the list, and any later page is appended to
                                    // it.
                                    if (page == 1) {
                                        setRatings(object);
                                    } else {
                                        appendRatings(object);
                                    }

                                    loadingInProgress = false;
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(String error) {
                        Activity mainActivity = getActivity();
                        if (mainActivity == null) {
                            return;
                        }
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showNotFound();
                            }
                        });
                    }

                    @Override
                    public void onNetworkFailure() {
                        Activity mainActivity = getActivity();
                        if (mainActivity == null) {
                            return;
                        }
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showNoInternet();
                            }
                        });
                    }
                })
                .build()
                .start();
    }

    /**
     * Sets the comments data array for the display adapter for the first page
     *
     * @param object the JSON comments object
     */
    private void setRatings(JSONObject object) {
        // Takes the "ratings" array of the response; the parsed list replaces ratings and the
        // adapter is rebuilt over it.
        JSONArray data = object.optJSONArray("ratings");
        RatingsParser parser = new RatingsParser(data);

        ratings = parser.getRatings();
        setupAdapter();
    }

    /**
     * the method creates and sets the adapter for the comments list view
     */
    private void setupAdapter() {
        Activity mainActivity = getActivity();
        if (mainActivity == null || mainActivity.isFinishing()) {
            return;
        }

        // Finds the first review marked as the current user's own. It stays null when there is
        // none or no list yet, and is handed to the add-rating dialog.
        Review userReview = null;
        if (ratings != null) {
            for (Review rating : ratings) {
                if (rating.getCurrentUsersComment()) {
                    userReview = rating;
                    break;
                }
            }
        }

        final Review finalUserReview = userReview;
        RatingsAdapter.RatingsListener listener = new RatingsAdapter.RatingsListener() {

            @Override
            public void onManagerSelected(UserProfile manager) {
                // Opens the manager's profile, passing it under the "user" argument, unless the
                // activity is gone or finishing.
                Bundle bundle = new Bundle();
                bundle.putSerializable("user", manager);

                Fragment profileFragment = new ProfileFragment();
                profileFragment.setArguments(bundle);
                EVMainActivity act = (EVMainActivity) getActivity();
                if (act == null || act.isFinishing()) {
                    return;
                }

                act.showFragment(profileFragment, false);
            }

            @Override
            public void onAddRating() {
                // Submitting shows the loader, and finishing reloads the list from page 1.
                RatingDialogHelper.openRatingFromFragment(item, RatingsFragment.this, finalUserReview, new RatingDialogHelper.RatingCallback() {
                    @Override
                    public void onSubmit() {
                        showLoading();
                    }

                    @Override
                    public void onFinish() {
                        resetAndReload();
                    }
                });
            }

            @Override
            public void onRatingClick(Review review) {
                // Tapping or long-pressing a rating only works for a place, because both helpers
                // need the place id.
                if (item instanceof Place2) {
                    EVMainActivity mainActivity = (EVMainActivity) getActivity();
                    if (mainActivity == null || mainActivity.isFinishing()) {
                        return;
                    }

                    RatingDialogHelper.startRatingTask(mainActivity, review, ((Place2) item).getId(), new Runnable() {
                        @Override
                        public void run() {
                            resetAndReload();
                        }
                    });
                }
            }

            @Override
            public void onRatingLongClick(Review review) {
                if (item instanceof Place2) {
                    RatingDialogHelper.confirmDeleteRating(getContext(), review, ((Place2) item).getId(), new Runnable() {
                        @Override
                        public void run() {
                            resetAndReload();
                        }
                    });
                }
            }
        };

        // The adapter gets the shared hasMorePages flag along with the list and the item.
        adapter = new RatingsAdapter(mainActivity.getBaseContext(), listener, ratings, item, hasMorePages);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(createScrollListener());

        showList();
    }


    /**
     * Clears the list and reloads page 1 when the activity is alive. The action bar update at the
     * end runs in either case.
     */
    private void resetAndReload() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            // do not update the ui
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoading();

                    ratings.clear();
                    nextPageNumber = 1;
                    // This uses the old totalPages, before the reset below: with 3 pages it sets
                    // the flag to true while page 1 loads.
                    hasMorePages.set(nextPageNumber <= totalPages);

                    if (adapter != null) {
                        // Refreshes the adapter so that the cleared list does not leave old rows
                        // on screen.
                        adapter.notifyDataSetChanged();
                    }

                    totalPages = 1;
                    // Page 1 goes through setRatings, which replaces the list and rebuilds the
                    // adapter.
                    loadPage(nextPageNumber);
                }
            });
        }

        if (listener != null) {
            listener.updateActionBar();
        }
    }
    private AbsListView.OnScrollListener createScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // totalPages >= nextPageNumber gives the same test as hasMorePages.
                    if (firstVisibleItem + visibleItemCount >= totalItemCount - EXTRA_SPACE_FOR_COMMENT && !loadingInProgress && totalPages >= nextPageNumber) {
                        loadingInProgress = true;
                        loadPage(nextPageNumber);
                    }
            }
        };
    }

    /**
     * update the ratings list with the latest page data
     *
     * @param data the JSON data
     */
    private void appendRatings(JSONObject data) {
        JSONArray array = data.optJSONArray("ratings");
        RatingsParser parser = new RatingsParser(array);
        // Extends the list in place, so the adapter built for page 1 must already exist.
        ratings.addAll(parser.getRatings());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();

        EVMainActivity act = (EVMainActivity) getActivity();
        if (act == null) {
            return;
        }

        // Sets the title and up navigation only while attached to an activity.
        act.setActionBarTitle(getString(R.string.comments), true);
        act.setDisplayHomeAsUp(true);
        act.setMenuEnabled(true);
    }


    //region helpers

    private void showLoading() {
        // Each show helper leaves exactly one of the five views visible.
        listView.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.VISIBLE);
        error404View.setVisibility(View.GONE);
        noInternetView.setVisibility(View.GONE);
        noItemFoundView.setVisibility(View.GONE);
    }

    private void showList() {
        listView.setVisibility(View.VISIBLE);
        loadingScreen.setVisibility(View.GONE);
        error404View.setVisibility(View.GONE);
        noInternetView.setVisibility(View.GONE);
        noItemFoundView.setVisibility(View.GONE);
    }

    protected void showNotFound() {
        listView.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.GONE);
        error404View.setVisibility(View.VISIBLE);
        noInternetView.setVisibility(View.GONE);
        noItemFoundView.setVisibility(View.GONE);
    }

    protected void showNoInternet() {
        listView.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.GONE);
        error404View.setVisibility(View.GONE);
        noInternetView.setVisibility(View.VISIBLE);
        noItemFoundView.setVisibility(View.GONE);
    }

    private void showEmpty() {
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Unlike the other helpers, this one switches to the UI thread itself, because it is
        // called directly from the network callback.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listView.setVisibility(View.GONE);
                loadingScreen.setVisibility(View.GONE);
                error404View.setVisibility(View.GONE);
                noInternetView.setVisibility(View.GONE);
                noItemFoundView.setVisibility(View.VISIBLE);
            }
        });
    }
    //endregion helpers

}
