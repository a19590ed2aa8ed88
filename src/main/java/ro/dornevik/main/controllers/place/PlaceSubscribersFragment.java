/*
 * Shows the users subscribed to one place as a two-column grid, loaded page by page from the
 * place's subscribers endpoint. The screen switches between loading, list, empty, error and
 * offline views. loadPage starts each request; its callbacks move to the UI thread, advance
 * nextPage, take totalPages from the response, and then either build the list from page 1 or
 * append later pages. A scroll listener requests the next page near the bottom. A session state
 * change cancels the current request, bumps requestGeneration so late responses are dropped, and
 * restarts from page 1. Follow and unfollow taps update users in place and record snapshots on the
 * activity, which are reapplied when the list is restored.
 */
package ro.dornevik.main.controllers.place;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.EVOfflineActivity;
import ro.dornevik.main.adapters.SubscribersAdapter;
import ro.dornevik.main.controllers.unfollow.UnfollowBottomSheet;
import ro.dornevik.main.helpers.ResourceTypes;
import ro.dornevik.main.helpers.SessionManager;
import ro.dornevik.main.helpers.SubscriptionRequests;
import ro.dornevik.main.helpers.api.ApiRequest;
import ro.dornevik.main.helpers.api.UrlBuilder;
import ro.dornevik.main.helpers.parsers.SubscribersParser;
import ro.dornevik.main.models.api.UserProfile;
import ro.dornevik.main.views.subscribers.EVSubscribersActionBarView;
import ro.dornevik.main.views.subscribers.EVSubscribersListItemView;

public class PlaceSubscribersFragment extends Fragment implements UnfollowBottomSheet.UnfollowListener {
    /**
     * These argument keys must both be present: loadPage builds the URL from the id and onResume
     * shows the name as the subtitle, and neither checks getArguments() for null.
     */
    public static String PLACE_ID_ARG = "place_id";
    public static String PLACE_NAME_ARG = "place_name";

    private RecyclerView recyclerView;
    private RelativeLayout loadingScreen;
    private View noItemView;
    private View error404View;
    private View noInternetView;

    private EVSubscribersActionBarView actionBarView;

    private ApiRequest request;

    private ArrayList<UserProfile> subscribers;
    private SubscribersAdapter adapter;

    /**
     * nextPage is the page the next request asks for, and totalPages is the count last reported by
     * the server. More pages remain while nextPage <= totalPages.
     */
    private int nextPage = 1, totalPages = 1;
    /**
     * Set by the scroll listener before it requests a page and cleared by a response of the
     * current generation, so repeated scroll events do not request the same page twice.
     */
    private boolean loadingMore = false;
    /**
     * Passed to the adapter in setupList and set after each response to whether more pages remain.
     * It is only ever set, never reassigned.
     */
    private AtomicBoolean loading = new AtomicBoolean();
    /**
     * Bumped on a session reset; responses to requests sent before it are dropped.
     */
    private int requestGeneration = 0;

    private SessionManager.SessionListener eventListener = new SessionManager.SessionListener() {
        @Override
        public void onStateChanged(int newState, SessionManager sessionManager, boolean forced) {
            // Until a first request has been built there is nothing to cancel or restart, so state
            // changes are ignored.
            if (request == null) return;
            // The view change and the paging reset are both posted to the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The request is cancelled and the generation bumped before the counters
                    // reset. A response already queued for the old request then fails the
                    // generation check in loadPage and cannot advance nextPage past the restarted
                    // page 1.
                    showLoading();
                    request.cancel();
                    requestGeneration++;

                    subscribers = null;
                    nextPage = 1;
                    totalPages = 1;
                    loadingMore = false;
                    // loading is forced true for the restart; the page-1 response then sets it
                    // from the real page count.
                    loading.set(true);

                    loadPage(nextPage);
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            subscribers = (ArrayList<UserProfile>) savedInstanceState.getSerializable("subscribers_array");
            totalPages = savedInstanceState.getInt("no_of_pages");
            nextPage = savedInstanceState.getInt("next_page_nr");
            // Restored counters let onActivityCreated rebuild the grid without a request, and
            // loading is recomputed from them. For example, nextPage 3 with totalPages 5 gives
            // true, while nextPage 6 with totalPages 5 gives false.
            loading.set(nextPage <= totalPages);
        }
        // Registered here and removed in onDestroy, so the listener's lifetime matches the
        // fragment's.
        EVAppController.getInstance().getSessionManager().addListener(eventListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EVAppController.getInstance().getSessionManager().removeListener(eventListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("subscribers_array", subscribers);
        outState.putInt("next_page_nr", nextPage);
        outState.putInt("no_of_pages", totalPages);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_place_subscribers, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.subscribers_recycler_view);
        loadingScreen = (RelativeLayout) view.findViewById(R.id.loading_screen);

        // change pb color
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.loading_screen_progress_bar);
        // Tints the spinner with the primary colour.
        progressBar.getIndeterminateDrawable()
                .setColorFilter(this.getResources().getColor(R.color.primary_color), PorterDuff.Mode.SRC_ATOP);

        loadingScreen = (RelativeLayout) view.findViewById(R.id.loading_screen);
        loadingScreen.setBackgroundColor(getResources().getColor(R.color.ev_error_page_bg));

        noItemView = view.findViewById(R.id.error_no_item_found);

        error404View = view.findViewById(R.id.error_404);
        noInternetView = view.findViewById(R.id.error_no_internet);

        // Every new view starts on the loading screen. onActivityCreated then either requests a
        // page or shows the restored list.
        showLoading();

        bindButtons();
        return view;
    }

    private void bindButtons() {

        // Every retry button shows the loading screen and requests nextPage again. That is the
        // page that failed, since nextPage only advances when a response arrives.
        error404View.findViewById(R.id.button_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadPage(nextPage);
            }
        });

        // button listeners
        View button = noInternetView.findViewById(R.id.button_retry_single);
        // The single retry button is shown and the wrapper holding the offline buttons is hidden.
        // Listeners are still bound to the two buttons inside that wrapper.
        button.setVisibility(View.VISIBLE);
        View buttons_offline_wrapper = noInternetView.findViewById(R.id.buttons_offline_wrapper);
        buttons_offline_wrapper.setVisibility(View.GONE);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showLoading();
                loadPage(nextPage);
            }
        });

        button = noInternetView.findViewById(R.id.button_retry_offline);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showLoading();
                loadPage(nextPage);
            }
        });

        button = noInternetView.findViewById(R.id.button_offline);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    // Launching the offline activity
                    Intent intent = new Intent(activity.getBaseContext(), EVOfflineActivity.class);

                    // Starts the offline activity in a new, cleared task with a fade, then
                    // finishes the current activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                    activity.finish();
                }
            }
        });
    }


    /**
     * Each of the five show methods makes exactly one of the grid, loading screen, 404 page,
     * no-internet page and empty view visible, and hides the other four.
     */
    private void showLoading() {
        recyclerView.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.VISIBLE);
        error404View.setVisibility(View.GONE);
        noInternetView.setVisibility(View.GONE);
        noItemView.setVisibility(View.GONE);
    }

    private void showEmpty() {
        recyclerView.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.GONE);
        error404View.setVisibility(View.GONE);
        noInternetView.setVisibility(View.GONE);
        noItemView.setVisibility(View.VISIBLE);
    }

    private void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        loadingScreen.setVisibility(View.GONE);
        error404View.setVisibility(View.GONE);
        noInternetView.setVisibility(View.GONE);
        noItemView.setVisibility(View.GONE);
    }

    protected void show404() {

        recyclerView.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.GONE);
        error404View.setVisibility(View.VISIBLE);
        noInternetView.setVisibility(View.GONE);
        noItemView.setVisibility(View.GONE);
    }

    protected void showNoInternet() {
        recyclerView.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.GONE);
        error404View.setVisibility(View.GONE);
        noInternetView.setVisibility(View.VISIBLE);
        noItemView.setVisibility(View.GONE);
    }


    @Override
    public void onResume() {
        super.onResume();
        EVMainActivity activity = (EVMainActivity) getActivity();
        if (activity != null && !activity.isFinishing()) {
            if (actionBarView == null) {
                actionBarView = new EVSubscribersActionBarView(activity);
            }
            // The title comes from a string resource and the subtitle from the place name
            // argument. The action bar view is created once and reused on later resumes.
            actionBarView.setTitleAndSubtitle(getTitle(), getArguments().getString(PLACE_NAME_ARG));
            activity.setCustomTitle(actionBarView);
            activity.setDisplayHomeAsUp(true);
            activity.setMenuEnabled(true);
        }
    }

    private String getTitle() {
        return getResources().getString(R.string.place_subscribers_title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On a fresh start subscribers is null, so page nextPage (initially 1) is requested. When
        // restored, the activity's recorded follow changes are applied first so the rebuilt grid
        // shows current follow states.
        if (subscribers == null) {
            loadPage(nextPage);
        } else {
            updateSubscribedState();
            setupList();
        }
    }

    /**
     * Each recorded snapshot updates every loaded user with the same id. Snapshots are applied in
     * the order the activity returns them, so a later snapshot overwrites an earlier one for the
     * same user.
     */
    private void updateSubscribedState() {
        final EVMainActivity activity = (EVMainActivity) getActivity();
        if (activity != null && !activity.isFinishing()) {
            for (UserProfile.UserSnapshot snapshot : activity.getSubscriptionChanges()) {
                for (UserProfile user : subscribers) {
                    if (snapshot.getId() == user.getId()) {
                        user.updateFrom(snapshot);
                    }
                }
            }
        }
    }

    private void loadPage(final int page) {
        // load
        String url = "places/" + getArguments().getString(PLACE_ID_ARG)
                + "/subscribers.json"
                + "?page=" + page;
        // Captures the generation at send time; the UI-thread check compares it with the current
        // one so responses from before a session reset are ignored.
        final int generation = requestGeneration;

        request = ApiRequest.Builder
                .get(UrlBuilder.getInstance().buildUrl(url))
                .authenticate()
                .setCallback(new ApiRequest.ApiCallback() {
                    @Override
                    public void onResponse(final JSONObject response, final boolean isCache) {
                        final Activity activity = getActivity();
                        // Responses arriving after the fragment is detached or the activity is
                        // finishing are dropped before any state changes.
                        if (activity == null || activity.isFinishing()) return;

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (generation != requestGeneration) return;
                                // nextPage advances and loadingMore clears before the cache check,
                                // so a cached response also counts as a loaded page. Example: page
                                // 1 reports total_pages 3, so nextPage becomes 2 and loading is
                                // true; after page 3, nextPage becomes 4 > 3 and loading is false.
                                // A missing total_pages reads as 0, which sets loading false and
                                // stops further requests.
                                nextPage++;
                                loadingMore = false;

                                totalPages = response.optInt("total_pages");
                                loading.set(nextPage <= totalPages);

                                // A cached response shows the empty view instead of its content.
                                if (isCache) {
                                    showEmpty();
                                    return;
                                }

                                // Page 1 replaces the list and rebuilds the adapter; later pages
                                // append to the existing list.
                                if (page == 1) {
                                    showFirstPage(response);
                                } else {
                                    appendPage(response);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(String errorMessage) {
                        final Activity activity = getActivity();
                        if (activity == null) return;

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                show404();
                            }
                        });
                    }

                    @Override
                    public void onNetworkFailure() {
                        final Activity activity = getActivity();
                        if (activity == null) return;

                        activity.runOnUiThread(new Runnable() {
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

    private void showFirstPage(JSONObject response) {
        SubscribersParser subscribersParser = new SubscribersParser(response);
        subscribers = subscribersParser.getSubscribers();
        setupList();
    }

    private void setupList() {
        // The adapter receives the subscribers list itself and the shared loading flag, so
        // appendPage only needs notifyDataSetChanged.
        adapter = new SubscribersAdapter(subscribers, loading, getContext(), createItemListener());
        recyclerView.setAdapter(adapter);

        // Two spans, vertical. View type 0 takes one span, so two such items share a row; any
        // other type fills a row alone.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2, 1, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getItemViewType(position) == 0 ? 1 : 2;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // setupList runs again on every page-1 load, for example after a session reset. Old scroll
        // listeners are removed so that each run does not add another one bound to an earlier
        // layout manager.
        recyclerView.clearOnScrollListeners();

        recyclerView.addOnScrollListener(createScrollListener(layoutManager));
        showList();
    }

    private EVSubscribersListItemView.ListItemListener createItemListener() {
        return new EVSubscribersListItemView.ListItemListener() {
            @Override
            public void onOpen(UserProfile user) {
                EVMainActivity activity = (EVMainActivity) PlaceSubscribersFragment.this.getActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.handleAction(user.getAction());
                }
            }

            @Override
            public void onFollowClick(final UserProfile user) {
                SessionManager sessionManager = EVAppController.getInstance().getSessionManager();
                final Boolean isLoggedIn = sessionManager.isLoggedIn();

                // A logged-out user gets the login popup instead of a follow change.
                if (!isLoggedIn) {

                    final EVMainActivity activity = (EVMainActivity) PlaceSubscribersFragment.this
                            .getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        activity.showLoginPopup(activity.getActionBarView());
                    }
                    return;
                }

                // Users without subscription info cannot be followed or unfollowed from here.
                if (user.getSubscription() == null) return;

                // An already-followed user opens the unfollow bottom sheet, which targets this
                // fragment so onUnfollow receives the result. Otherwise the follow is sent, local
                // state and the follower count are updated right after the call, and a snapshot is
                // recorded for later restores.
                if (user.getSubscription().getIsSubscribed()) {
                    final EVMainActivity activity = (EVMainActivity) PlaceSubscribersFragment.this.getActivity();
                    if (activity == null || activity.isFinishing()) return;

                    UnfollowBottomSheet bottomSheet = UnfollowBottomSheet.newInstance(user);
                    bottomSheet.setTargetFragment(PlaceSubscribersFragment.this, 300);
                    bottomSheet.show(activity.getSupportFragmentManager(), bottomSheet.getTag());
                } else {
                    SubscriptionRequests.updateSubscription(String.valueOf(user.getId()), ResourceTypes.ResourceType.USER_SECTION, true, true);
                    user.getSubscription().setIsSubscribed(true);
                    user.incrementFollowersCount();
                    adapter.notifyDataSetChanged();
                    EVMainActivity activity = (EVMainActivity) PlaceSubscribersFragment.this.getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        activity.addSubscriptionChange(new UserProfile.UserSnapshot(user));
                    }
                }

            }
        };
    }

    private RecyclerView.OnScrollListener createScrollListener(final GridLayoutManager layoutManager) {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Loads when the last fully visible position is within four of the end. For
                // example, with 20 items a last position of 16 or more triggers a request for
                // nextPage, provided no load is running and nextPage <= totalPages.
                if (layoutManager.findLastCompletelyVisibleItemPosition() >= layoutManager.getItemCount() - 4 &&
                        !loadingMore && totalPages >= nextPage) {
                    loadingMore = true;
                    loadPage(nextPage);
                }
            }
        };
    }

    /**
     * Relies on page 1 having created the list. New users go into the same list the adapter was
     * given, so a refresh is enough.
     */
    private void appendPage(JSONObject response) {
        SubscribersParser subscribersParser = new SubscribersParser(response);
        ArrayList<UserProfile> newSubscribers = subscribersParser.getSubscribers();
        subscribers.addAll(newSubscribers);

        adapter.notifyDataSetChanged();
        showList();
    }

    @Override
    public void onUnfollow(final UserProfile user) {
        // The delete request is sent at once. The local change is posted to the main looper: the
        // user is marked unsubscribed, the follower count drops, the list refreshes, and a
        // snapshot is recorded just as for a follow.
        SubscriptionRequests.deleteResource(String.valueOf(user.getId()), ResourceTypes.ResourceType.USER_SECTION);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (user != null) {
                    user.getSubscription().setIsSubscribed(false);
                    user.decrementFollowersCount();
                    adapter.notifyDataSetChanged();
                    EVMainActivity activity = (EVMainActivity) getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        activity.addSubscriptionChange(new UserProfile.UserSnapshot(user));
                    }
                }
            }
        });
    }
}
