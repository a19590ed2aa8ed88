/*
 * Drives a paged profile list shown in a RecyclerView and leaves parsing, adapters and layout to
 * subclasses through abstract hooks. Pages are fetched one at a time from the subclass URL with a
 * page query parameter. The first successful page goes to setPage and a fresh layout manager,
 * later pages go to appendPage, and an empty page either shows the no-items view or ends paging.
 * nextPage, totalPages and edit mode are saved across recreation, and the listener from
 * createScrollListener asks for the next page near the end of the list. Network and server
 * failures swap in error views whose retry buttons reload the same page, while the title view
 * offers edit or done only to the signed-in owner of the profile.
 */
package ro.dornevik.main.controllers.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.concurrent.atomic.AtomicBoolean;

import net.dornevik.android.explorero.R;

import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.EVOfflineActivity;
import ro.dornevik.main.helpers.SessionManager;
import ro.dornevik.main.helpers.EVToolbar;
import ro.dornevik.main.helpers.api.ApiRequest;
import ro.dornevik.main.models.api.UserProfile;
import ro.dornevik.main.views.profile.EVProfileDetailsTitleView;

public abstract class AbstractProfileFragment extends Fragment {
    private RecyclerView recyclerView;

    private View noItemView;
    private View error404View;
    private View noInternetView;
    private RelativeLayout loadingScreen;
    private SessionManager.SessionListener dataObserver;

    private EVProfileDetailsTitleView titleView;
    private EVToolbar toolbar;
    /**
     * The edit-mode and has-more-pages flags are shared objects. The getters hand out these same
     * instances, so an adapter holding them sees changes without being told.
     */
    private AtomicBoolean editMode = new AtomicBoolean();
    private AtomicBoolean hasMorePages = new AtomicBoolean();

    private FragmentManager.OnBackStackChangedListener fragmentCallbacks;

    /**
     * True while a page request is in flight. The scroll listener checks it so that fast scrolling
     * does not start a second request.
     */
    private boolean loadingPage;
    /**
     * Number of pages the server reported. nextPage is the 1-based page the next request will
     * fetch, so paging continues while nextPage <= totalPages.
     */
    private int totalPages;
    private int nextPage;

    private ApiRequest request;

    protected static Bundle createArguments(UserProfile user, String title) {
        Bundle extras = new Bundle();
        extras.putSerializable("user", user);
        extras.putSerializable("title", title);
        return extras;
    }

    protected UserProfile getUser() {
        // Returns null when the fragment was created without arguments.
        return getArguments() == null ? null : (UserProfile) getArguments().getSerializable("user");
    }

    protected String getTitle() {
        return getArguments() == null ? null : getArguments().getString("title");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A new fragment, or one restored without list data, starts loading from page 1. A
        // restored non-empty list only gets a new adapter and layout manager and is shown without
        // a request.
        if (isListEmpty()) {
            resetAndLoad();
        } else {
            createLayoutManager(recyclerView);
            showContent();
        }
        updateTitleView();
    }

    protected void updateTitleView() {
        // The edit or done button appears only when the subclass pages, the list has items, and
        // the signed-in user's Facebook id equals the profile's id as a string. Otherwise both
        // buttons are hidden.
        if (!supportsPaging() || isListEmpty()) {
            titleView.hideButtons();
        } else {
            if (EVAppController.getInstance().getSessionManager().isLoggedIn() && EVAppController.getInstance().getSessionManager().getFacebookUserId().equals(String.valueOf(getUser().getId()))) {
                if (editMode.get()) {
                    titleView.showDoneButton(createExitEditModeAction());
                } else {
                    titleView.showEditButton(createEnterEditModeAction());
                }
            } else {
                titleView.hideButtons();
            }
        }
    }

    private Runnable createEnterEditModeAction() {
        return new Runnable() {
            @Override
            public void run() {
                // Each toggle refreshes the title button first, then lets the subclass redraw its
                // items in the new mode.
                editMode.set(true);
                updateTitleView();
                onDataChanged();
            }
        };
    }

    private Runnable createExitEditModeAction() {
        return new Runnable() {
            @Override
            public void run() {
                editMode.set(false);
                updateTitleView();
                onDataChanged();
            }
        };
    }

    protected void resetAndLoad() {
        editMode.set(false);
        // With both counters at 1 the flag becomes true, so the list treats a page as still
        // pending until the first response arrives.
        totalPages = 1;
        nextPage = 1;
        hasMorePages.set(nextPage <= totalPages);
        showLoading();
        updateTitleView();
        loadNextPage();
    }

    private void loadNextPage() {
        loadingPage = true;
        // Cancels any request still in flight, so only the latest page response is applied.
        if (request != null) {
            request.cancel();
        }

        String boardsUrl = getBoardsUrl();
        // Example: a base URL ending in boards.json with nextPage 3 becomes boards.json?page=3,
        // while a URL that already has a query gets &page=3 instead.
        boardsUrl += (boardsUrl.contains("?") ? "&" : "?");
        boardsUrl += "page=" + nextPage;

        request = ApiRequest.Builder.get(boardsUrl)
                .authenticate()
                .setCallback(new ApiRequest.ApiCallback() {
                    @Override
                    public void onResponse(final JSONObject response, final boolean isEmptyPage) {
                        // An empty first page shows the no-items view; an empty later page ends
                        // paging and keeps the earlier pages visible.
                        if (isEmptyPage) {
                            if (nextPage == 1) {
                                showNoItemFound();
                            } else {
                                Activity activity = getActivity();
                                if (activity != null) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Example: an empty response while asking for page 4
                                            // sets totalPages to 3. nextPage 4 now exceeds it, so
                                            // the scroll listener stops requesting.
                                            totalPages = nextPage - 1;
                                            hasMorePages.set(false);
                                            onDataChanged();
                                        }
                                    });
                                }
                            }
                            loadingPage = false;
                        } else {
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Example: a first response with total_pages 3 moves
                                        // nextPage from 1 to 2 and leaves hasMorePages true; after
                                        // page 3 arrives, nextPage is 4 and the flag turns false.
                                        // A missing total_pages reads as 0, which ends paging
                                        // after this page.
                                        totalPages = response.optInt("total_pages");
                                        nextPage++;
                                        hasMorePages.set(nextPage <= totalPages);
                                        // nextPage equals 2 only right after page 1. So page 1
                                        // replaces the list and builds a new adapter, while every
                                        // later page is appended to the existing one.
                                        if (nextPage == 2) {
                                            setPage(response, isEmptyPage);
                                            createLayoutManager(recyclerView);
                                        } else {
                                            appendPage(recyclerView, response, isEmptyPage);
                                        }
                                        loadingPage = false;
                                        showContent();
                                        updateTitleView();
                                    }
                                });
                            }

                        }
                    }

                    @Override
                    public void onNetworkFailure() {
                        // Both failures leave nextPage unchanged, so any retry button requests the
                        // same page again.
                        showErrorView(noInternetView);
                    }

                    @Override
                    public void onError(String error) {
                        showErrorView(error404View);
                    }
                })
                .build()
                .start();
    }

    protected boolean isCurrentUser() {
        UserProfile user = getUser();
        if (user == null) {
            return false;
        }
        return EVAppController.getInstance().getSessionManager().isLoggedIn() &&
                EVAppController.getInstance().getSessionManager().getFacebookUserId().equals(String.valueOf(user.getId()));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without saved state, paging starts at page 1 of 1. Otherwise the saved counters and edit
        // mode are restored, and hasMorePages is derived from them.
        if (savedInstanceState == null) {
            this.editMode.set(false);
            nextPage = 1;
            totalPages = 1;
        } else {
            this.editMode.set(savedInstanceState.getBoolean("is_in_edit_mode"));
            nextPage = savedInstanceState.getInt("next_page_no");
            totalPages = savedInstanceState.getInt("no_of_pages");
        }
        hasMorePages.set(nextPage > totalPages ? false : true);
        loadingPage = false;

        // Rebuilds the title buttons on the UI thread whenever the session state changes, so
        // signing in or out shows or hides editing. It is registered in onResume and removed in
        // onStop.
        dataObserver = new SessionManager.SessionListener() {
            @Override
            public void onStateChanged(int event, SessionManager sender, boolean loading) {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateTitleView();
                        }
                    });
                }
            }
        };
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("is_in_edit_mode", editMode.get());
        outState.putInt("next_page_no", nextPage);
        outState.putInt("no_of_pages", totalPages);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_details, null);

        titleView = new EVProfileDetailsTitleView(getContext());
        titleView.setTitle(getTitle());
        updateTitleView();


        // 5 dp in pixels, for example 10 px on a density-2 screen.
        int padding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                5,
                getResources().getDisplayMetrics()
        );


        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        TypedValue tv = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
        int actionBarHeight = getResources().getDimensionPixelSize(tv.resourceId);
        // Top padding equals the theme's action bar height plus the 5 dp gap, which keeps the
        // first row clear of the toolbar.
        recyclerView.setPadding(0, actionBarHeight + padding, 0, padding);

        toolbar = (EVToolbar) view.findViewById(R.id.toolbar);
        toolbar.setBackButtonColor(getResources().getColor(R.color.nav_bar_items_color));
        toolbar.setBackgroundColor(getResources().getColor(R.color.nav_bar_bg_color));
        toolbar.resetState();
        toolbar.setCustomView(titleView);

        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.loading_screen_progress_bar);
        // SRC_ATOP tints the spinner with the primary color while keeping its shape.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.primary_color), PorterDuff.Mode.SRC_ATOP);

        loadingScreen = (RelativeLayout) view.findViewById(R.id.loading_screen);
        error404View = view.findViewById(R.id.error_404);
        noInternetView = view.findViewById(R.id.error_no_internet);
        noItemView = view.findViewById(R.id.error_no_item_found);

        showLoading();

        setupErrorButtons();

        // Buttons stay hidden until a response or a restored list lets updateTitleView decide.
        titleView.hideButtons();

        return view;
    }

    private void setupErrorButtons() {
        error404View.findViewById(R.id.button_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadNextPage();
            }
        });

        // The no-internet view shows only the single retry button and hides the offline button
        // group, although listeners are set on all of them.
        View singleRetry = noInternetView.findViewById(R.id.button_retry_single);
        singleRetry.setVisibility(View.VISIBLE);
        noInternetView.findViewById(R.id.buttons_offline_wrapper).setVisibility(View.GONE);
        singleRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadNextPage();
            }
        });
        noInternetView.findViewById(R.id.button_retry_offline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadNextPage();
            }
        });
        noInternetView.findViewById(R.id.button_offline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    Intent offlineActivity = new Intent(activity.getBaseContext(), EVOfflineActivity.class);
                    // Clears activities above the offline activity in the task, then finishes the
                    // current activity with a fade transition.
                    offlineActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(offlineActivity);
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    activity.finish();
                }
            }
        });
    }

    protected RecyclerView.OnScrollListener createScrollListener(final LinearLayoutManager layoutManager) {
        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView1, int dx, int dy) {
                super.onScrolled(recyclerView1, dx, dy);
                // Loads ahead when the last visible item is within four of the end. With 20 items,
                // position 16 or later triggers a request if none is running and pages remain.
                if (layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 4) {
                    if (!loadingPage && totalPages >= nextPage) {
                        loadingPage = true;
                        loadNextPage();
                    }
                }
            }
        };
        return scrollListener;
    }

    private FragmentManager.OnBackStackChangedListener createBackStackChangedListener(final EVMainActivity activity) {
        return new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();

        // The cast requires the host to be EVMainActivity. Each resume refreshes the login state
        // and re-enables the menu.
        EVMainActivity activity = (EVMainActivity) getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.onLoginStateChanged();
            activity.setMenuEnabled(true);

            if (toolbar != null) {
                toolbar.attachActivity(activity);
            }

            fragmentCallbacks = createBackStackChangedListener(activity);
            activity.getSupportFragmentManager().addOnBackStackChangedListener(fragmentCallbacks);
        }

        // Paired with removeListener in onStop, so the session manager stops calling into the
        // fragment once it is stopped.
        EVAppController.getInstance().getSessionManager().addListener(dataObserver);
    }

    @Override
    public void onStop() {
        super.onStop();

        EVMainActivity activity = (EVMainActivity) getActivity();
        if (activity != null && !activity.isFinishing()) {
            if (toolbar != null) {
                toolbar.detachActivity(activity);
            }

            if (fragmentCallbacks != null) {
                activity.getSupportFragmentManager().removeOnBackStackChangedListener(fragmentCallbacks);
            }
        }

        EVAppController.getInstance().getSessionManager().removeListener(dataObserver);
    }

    /**
     * Receives page 1 only and replaces the subclass's data with it.
     */
    protected abstract void setPage(JSONObject response, boolean isEmptyPage);

    /**
     * Receives every later page, which is added to the data already shown.
     */
    protected abstract void appendPage(RecyclerView recyclerView, JSONObject response, boolean isEmptyPage);

    /**
     * Called after edit mode or paging state changes, so the subclass can refresh its adapter.
     */
    protected abstract void onDataChanged();

    /**
     * Called after page 1 loads and when a restored list is shown. BoardsFragment's implementation
     * installs a new adapter here and attaches createScrollListener so that paging continues.
     */
    protected abstract RecyclerView.LayoutManager createLayoutManager(RecyclerView recyclerView);

    protected abstract boolean supportsPaging();

    /**
     * Decides whether a fresh fragment loads, and whether the title buttons may appear.
     */
    protected abstract boolean isListEmpty();

    protected abstract String getBoardsUrl();

    protected void showLoading() {
        recyclerView.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.VISIBLE);
        error404View.setVisibility(View.GONE);
        noInternetView.setVisibility(View.GONE);
        noItemView.setVisibility(View.GONE);
    }

    protected void showContent() {
        recyclerView.setVisibility(View.VISIBLE);
        loadingScreen.setVisibility(View.GONE);
        error404View.setVisibility(View.GONE);
        noInternetView.setVisibility(View.GONE);
        noItemView.setVisibility(View.GONE);
    }

    private void showNoItemFound() {
        showMessageView(noItemView);
    }


    private void showErrorView(final View errorView) {
        // Resetting the flag lets the scroll listener or a retry start a new request.
        loadingPage = false;
        showMessageView(errorView);
    }

    /** Hides the list and the loading screen and shows only the given message view. */
    private void showMessageView(final View messageView) {
        // View changes are posted to the UI thread because this is called from request callbacks.
        // Nothing is shown once the activity is gone or finishing.
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recyclerView.setVisibility(View.GONE);
                    loadingScreen.setVisibility(View.GONE);
                    error404View.setVisibility(messageView == error404View ? View.VISIBLE : View.GONE);
                    noInternetView.setVisibility(messageView == noInternetView ? View.VISIBLE : View.GONE);
                    noItemView.setVisibility(messageView == noItemView ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    public AtomicBoolean getHasMorePages() {
        return hasMorePages;
    }

    public AtomicBoolean getEditMode() {
        return editMode;
    }
}
