/*
 * Shows the boards of one place, given by the "place_id" argument, in a two-column grid that loads
 * more pages as the user scrolls. loadBoards requests one page at a time. Its callback either
 * replaces the list for page 1, through showBoards and setupRecycler, or appends to it through
 * appendBoards. nextPageNr, totalPages and loadingPage carry the paging state between that
 * callback and the scroll listener. Five views take turns on screen, switched by the show...State
 * methods, and the list and counters survive recreation so onActivityCreated can rebuild the grid
 * without a request.
 */
package ro.dornevik.main.controllers.boards;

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

import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.EVOfflineActivity;
import ro.dornevik.main.adapters.BoardsAdapter;
import ro.dornevik.main.helpers.ResourceTypes;
import ro.dornevik.main.helpers.api.ApiRequest;
import ro.dornevik.main.helpers.api.UrlBuilder;
import ro.dornevik.main.helpers.parsers.BoardsParser;
import ro.dornevik.main.models.listing.Board;

public class BoardsFragment extends Fragment {

    /**
     * Created in setupRecycler. Later-page callbacks call notifyDataSetChanged on it, and later
     * pages are only requested by the scroll listener that setupRecycler attaches, so it exists by
     * then.
     */
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private RecyclerView recyclerView;
    /**
     * Every loaded board in page order. It is null until page 1 arrives or a saved list is
     * restored, and onActivityCreated uses that null to decide whether to fetch.
     */
    private ArrayList<Board> boards;

    /**
     * Page the next request asks for. It only advances after a non-empty page arrives, so a failed
     * request is retried with the same page.
     */
    private int nextPageNr = 1;
    /**
     * Page count reported by the server, and paging stops once nextPageNr passes it. It starts at
     * 1 so the first page is always allowed.
     */
    private int totalPages = 1;
    /**
     * True while a request is in flight, so the scroll listener does not start a second request
     * for the same page.
     */
    private boolean loadingPage = false;
    /**
     * The adapter gets this same object, so later set() calls here reach it without rebuilding the
     * adapter. It is not saved; onCreate recomputes it from the counters.
     */
    private AtomicBoolean hasMorePages = new AtomicBoolean();

    private RelativeLayout loadingScreen;
    private View error404View;
    private View offlineView;
    private View noItemsView;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("boards", boards);
        outState.putInt("next_page_nr", nextPageNr);
        outState.putInt("no_of_pages", totalPages);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first creation nothing is restored and the defaults, page 1 of 1, apply. Example: a
        // saved next_page_nr of 3 with no_of_pages 2 gives hasMorePages false, so no more pages
        // load.
        if (savedInstanceState != null) {
            boards = (ArrayList<Board>) savedInstanceState.getSerializable("boards");
            nextPageNr = savedInstanceState.getInt("next_page_nr");
            totalPages = savedInstanceState.getInt("no_of_pages");
            hasMorePages.set(nextPageNr <= totalPages);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_boards, container, false);

        recyclerView = (RecyclerView)view.findViewById(R.id.recycler_view);
        ProgressBar loadingBar = (ProgressBar)view.findViewById(R.id.loading_screen_progress_bar);
        // Tints the spinner with the primary color; SRC_ATOP keeps the drawable's shape and
        // replaces its color.
        loadingBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.primary_color), PorterDuff.Mode.SRC_ATOP);

        loadingScreen = (RelativeLayout)view.findViewById(R.id.loading_screen);
        error404View = view.findViewById(R.id.error_404);
        offlineView = view.findViewById(R.id.error_no_internet);
        noItemsView = view.findViewById(R.id.error_no_item_found);

        showLoadingState();
        setupButtons();

        return view;
    }

    /**
     * Every retry button reloads nextPageNr, so after a failed later page that same page is
     * requested again, not page 1.
     */
    private void setupButtons() {
        error404View.findViewById(R.id.button_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingState();
                loadBoards(nextPageNr);
            }
        });

        // The offline view shows its single retry button and hides the buttons_offline_wrapper
        // group.
        View offlineErrorRetry = offlineView.findViewById(R.id.button_retry_single);
        offlineErrorRetry.setVisibility(View.VISIBLE);

        offlineView.findViewById(R.id.buttons_offline_wrapper).setVisibility(View.GONE);
        offlineErrorRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingState();
                loadBoards(nextPageNr);
            }
        });

        offlineView.findViewById(R.id.button_retry_offline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingState();
                loadBoards(nextPageNr);
            }
        });

        offlineView.findViewById(R.id.button_offline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the offline activity with NEW_TASK and CLEAR_TOP, fades between the two,
                // and finishes the current activity.
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                Intent i = new Intent(activity.getBaseContext(), EVOfflineActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                activity.finish();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (boards == null) {
            loadBoards(nextPageNr);
        } else {
            setupRecycler();
        }
    }

    /**
     * Requests one page and routes the result to the views; loadingPage is raised first so the
     * scroll listener stays quiet until the callback clears it. Example: place_id "p" and page 2
     * give /places/p/boards.json?page=2, which UrlBuilder then completes.
     */
    private void loadBoards(final int page) {
        loadingPage = true;

        StringBuilder urlBuilder = new StringBuilder()
                .append("/places/")
                .append(getArguments().getString("place_id"))
                .append("/boards.json")
                .append("?page=").append(page);

        // Only the first page hides the grid behind the loading screen. Later pages load while the
        // boards already loaded stay visible.
        if (page == 1) {
            showLoadingState();
        }

        ApiRequest.Builder.get(UrlBuilder.getInstance().buildUrl(urlBuilder.toString())).authenticate().setCallback(new ApiRequest.ApiCallback() {
            @Override
            public void onResponse(final JSONObject response, final boolean isEmptyResponse) {
                // An empty body for the first page shows the no-items view; for a later page the
                // loaded list stays shown.
                if (isEmptyResponse && page == 1) {
                    showNoItemsState();
                    return;
                }

                // The callback may arrive after the fragment has lost its activity, in which case
                // nothing is touched. Otherwise the views are changed on the UI thread.
                final EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: an empty page 3 sets totalPages to 2, so the scroll check
                        // totalPages < nextPageNr (2 < 3) blocks any further request.
                        if (isEmptyResponse) {
                            // An empty later page ends paging, as the last page does.
                            totalPages = nextPageNr - 1;
                            hasMorePages.set(false);
                            loadingPage = false;
                            adapter.notifyDataSetChanged();
                            showContentState();
                            return;
                        }
                        // optInt yields 0 when total_pages is missing, which turns hasMorePages
                        // false at once. Example: total_pages 5 after page 1 makes nextPageNr 2
                        // and hasMorePages true.
                        totalPages = response.optInt("total_pages");
                        nextPageNr++;
                        loadingPage = false;
                        hasMorePages.set(nextPageNr <= totalPages);
                        // Page 1 builds the adapter and the grid, while later pages only extend
                        // the existing list.
                        if (page == 1) {
                            showBoards(response);
                        } else {
                            appendBoards(response);
                            showContentState();
                        }
                    }
                });
            }

            @Override
            public void onError(String errorMessage) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showErrorState();
                        }
                    });
                }
            }

            @Override
            public void onNetworkFailure() {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showOfflineState();
                        }
                    });
                }
            }
        }).build().start();
    }

    /**
     * Replaces the list with page 1's boards and builds a new adapter around it.
     */
    private void showBoards(JSONObject response) {
        BoardsParser boardsParser = new BoardsParser(response);

        boards = boardsParser.getBoards();
        setupRecycler();
    }

    /**
     * Builds the adapter over the current list and the shared hasMorePages flag, lays it out in
     * two columns, attaches the paging listener and reveals the grid.
     */
    private void setupRecycler() {
        adapter = new BoardsAdapter(getContext(), boards, hasMorePages, createItemClickListener());
        recyclerView.setAdapter(adapter);

        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items of view types 1 and 2 span both columns and every other type takes one;
                // the types come from BoardsAdapter.
                switch (adapter.getItemViewType(position)) {
                    case 1: {
                        return 2;
                    }
                    case 2: {
                        return 2;
                    }
                    default: {
                        return 1;
                    }
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(createScrollListener(layoutManager));

        showContentState();
    }

    /**
     * onScrolled fires on every scroll step, so its two guards allow only one request per page.
     */
    private RecyclerView.OnScrollListener createScrollListener(final GridLayoutManager layoutManager) {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);

                // Load the next page once the list is scrolled near its end
                int lastCompletelyVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();

                // Example: with 20 items a request is allowed once item 16 or later is fully
                // visible; at item 15 the check 15 < 16 returns.
                if (lastCompletelyVisibleItem < layoutManager.getItemCount() - 4) {
                    return;
                }

                // Skips while a request is running, or when nextPageNr is past the last page, as
                // with nextPageNr 4 and totalPages 3.
                if (loadingPage || totalPages < nextPageNr) {
                    return;
                }

                loadingPage = true;

                loadBoards(nextPageNr);
            }
        };
    }

    /**
     * Adds the parsed boards to the end of the list and asks the adapter to redraw everything.
     */
    private void appendBoards(JSONObject response) {
        BoardsParser boardsParser = new BoardsParser(response);

        ArrayList<Board> newBoards = boardsParser.getBoards();
        boards.addAll(newBoards);

        adapter.notifyDataSetChanged();
    }

    private BoardsAdapter.OnBoardClickListener createItemClickListener() {
        return new BoardsAdapter.OnBoardClickListener() {
            @Override
            public void onBoardSelected(Board board) {
                // Opens the board through the main activity, passing its id and name as strings
                // and a bundle whose flag asks for the user section.
                EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                Bundle detailsBundle = new Bundle();
                detailsBundle.putBoolean("should_show_user_section", true);

                activity.openContent(ResourceTypes.ResourceType.BOARD, null, String.valueOf(board.getId()), String.valueOf(board.getName()), detailsBundle, false);
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each time the fragment resumes, sets the title to the hint string followed by the
        // "title" argument and enables the menu.
        EVMainActivity activity = (EVMainActivity)getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        activity.setActionBarTitle(getResources().getString(R.string.place_panels_title_hint) + getArguments().getString("title"), true);
        activity.setMenuEnabled(true);
    }


    /**
     * Each show...State method makes one of the five views visible and hides the other four, so
     * any one call fully decides what is on screen.
     */
    private void showLoadingState() {
        recyclerView.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.VISIBLE);
        error404View.setVisibility(View.GONE);
        offlineView.setVisibility(View.GONE);
        noItemsView.setVisibility(View.GONE);
    }

    private void showContentState() {
        recyclerView.setVisibility(View.VISIBLE);
        loadingScreen.setVisibility(View.GONE);
        error404View.setVisibility(View.GONE);
        offlineView.setVisibility(View.GONE);
        noItemsView.setVisibility(View.GONE);
    }

    protected void showErrorState() {
        recyclerView.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.GONE);
        error404View.setVisibility(View.VISIBLE);
        offlineView.setVisibility(View.GONE);
        noItemsView.setVisibility(View.GONE);
    }

    protected void showOfflineState() {
        recyclerView.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.GONE);
        error404View.setVisibility(View.GONE);
        offlineView.setVisibility(View.VISIBLE);
        noItemsView.setVisibility(View.GONE);
    }

    private void showNoItemsState() {
        // Unlike the other state methods this one posts to the UI thread itself, because the
        // request callback calls it directly.
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recyclerView.setVisibility(View.GONE);
                loadingScreen.setVisibility(View.GONE);
                error404View.setVisibility(View.GONE);
                offlineView.setVisibility(View.GONE);
                noItemsView.setVisibility(View.VISIBLE);
            }
        });
    }
}
