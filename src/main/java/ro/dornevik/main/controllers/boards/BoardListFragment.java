/*
 * Shows a paged list of all boards in a two-column grid, loading pages from
 * "/boards/all.json?page=N" and fetching more as the user scrolls near the end. loadPage does all
 * fetching; it is called for the first page from onActivityCreated, and also by the retry buttons
 * and the scroll listener. Its success callback runs on the UI thread, advances nextPageNr,
 * records the page count and hasMore, and then page 1 replaces the list while later pages are
 * appended. The list and paging counters go into instance state, so a recreated fragment rebuilds
 * its grid without a request. Five show methods decide which of the list, the loading screen and
 * three error views is visible.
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

public class BoardListFragment extends Fragment {
    /**
     * Assigned a BoardsAdapter in setupList; the span lookup asks it for each position's view
     * type.
     */
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private RecyclerView boardList;

    /**
     * Null until the first page is parsed or a saved list is restored; onActivityCreated fetches
     * only while it is null.
     */
    private ArrayList<Board> boards;

    /**
     * The page to request next, advanced only by a successful response, so after a failure it
     * still names the page that failed.
     */
    private int nextPageNr = 1;
    /**
     * Taken from the response's "total_pages".
     */
    private int noOfPages = 1;
    /**
     * Keeps the scroll listener from starting a second request while one is pending; it is cleared
     * only in the success callback, and the retry buttons call loadPage directly.
     */
    private boolean isLoading = false;
    /**
     * Shared with BoardsAdapter by reference and true while pages remain; after page 2 of 3
     * nextPageNr is 3, giving true, and after page 3 it is 4, giving false.
     */
    private AtomicBoolean hasMore = new AtomicBoolean();

    private RelativeLayout loadingScreen;
    private View error404, errorNoInternet, errorNoItems;

    /**
     * The title is read back in onResume for the action bar.
     */
    public static BoardListFragment newInstance(String title) {
        BoardListFragment fragment = new BoardListFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // boards may still be null if state is saved before the first load; it is restored as null
        // and the fetch runs again.
        out.putSerializable("boards", boards);
        out.putInt("next_page_nr", nextPageNr);
        out.putInt("no_of_pages", noOfPages);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
            boards = (ArrayList<Board>) savedInstanceState.getSerializable("boards");

            nextPageNr = savedInstanceState.getInt("next_page_nr");
            noOfPages = savedInstanceState.getInt("no_of_pages");

            // hasMore is not saved but rebuilt from the two restored counters.
            hasMore.set(nextPageNr <= noOfPages);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_boards, container, false);

        boardList = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.loading_screen_progress_bar);
        // Tints the loading spinner with the primary color.
        progressBar.getIndeterminateDrawable().setColorFilter(
                getResources().getColor(R.color.primary_color),
                PorterDuff.Mode.SRC_ATOP
        );

        loadingScreen = (RelativeLayout) rootView.findViewById(R.id.loading_screen);
        error404 = rootView.findViewById(R.id.error_404);
        errorNoInternet = rootView.findViewById(R.id.error_no_internet);
        errorNoItems = rootView.findViewById(R.id.error_no_item_found);

        showLoading();
        setupErrorButtons();

        return rootView;
    }

    private void setupErrorButtons() {
        // Every retry reloads nextPageNr, the page that failed, and shows the loading screen
        // first, since loadPage does that itself only for page 1.
        View.OnClickListener retryClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadPage(nextPageNr);
            }
        };

        error404.findViewById(R.id.button_retry).setOnClickListener(retryClick);

        // The no-internet view shows only its single retry button and hides the wrapper holding
        // the offline-mode buttons, which still get listeners below.
        View singleRetryButton = errorNoInternet.findViewById(R.id.button_retry_single);
        singleRetryButton.setVisibility(RelativeLayout.VISIBLE);
        errorNoInternet.findViewById(R.id.buttons_offline_wrapper).setVisibility(RelativeLayout.GONE);
        singleRetryButton.setOnClickListener(retryClick);

        errorNoInternet.findViewById(R.id.button_retry_offline).setOnClickListener(retryClick);
        errorNoInternet.findViewById(R.id.button_offline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    // Switches to EVOfflineActivity as a new, top-cleared task with a fade, and
                    // finishes the current activity.
                    Intent intent = new Intent(activity.getBaseContext(), EVOfflineActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    activity.finish();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A restored list is shown as is, with no request.
        if(boards == null) {
            loadPage(nextPageNr);
        } else {
            setupList();
        }
    }

    private void loadPage(final int page) {
        isLoading = true;

        // For page 3 the path is "/boards/all.json?page=3".
        StringBuilder url = new StringBuilder(
                "/boards/all.json"
        ).append(
                "?page=" + page
        );

        // Only the first page covers the screen; later pages load behind the visible list.
        if(page == 1) {
            showLoading();
        }

        ApiRequest.Builder builder = ApiRequest.Builder.get(
                UrlBuilder.getInstance().buildUrl(url.toString())
        );
        builder.authenticate().setCallback(new ApiRequest.ApiCallback() {
            @Override
            public void onResponse(final JSONObject response, boolean error) {
                if(error) {
                    // showNoItems posts itself to the UI thread, so it can be called straight from
                    // this callback.
                    showNoItems();
                } else {
                    final EVMainActivity activity = (EVMainActivity) getActivity();
                    if(activity != null && !activity.isFinishing()) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                // optInt gives 0 when "total_pages" is missing, which makes
                                // hasMore false and stops further loads.
                                noOfPages = response.optInt("total_pages");
                                nextPageNr++;
                                isLoading = false;
                                hasMore.set(nextPageNr <= noOfPages);

                                // Page 1 replaces the list with a new adapter; any later page is
                                // appended to the existing list.
                                if(page == 1) {
                                    showBoards(response);
                                } else {
                                    appendBoards(response);
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(String message) {
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showNotFound();
                        }
                    });
                }
            }

            @Override
            public void onNetworkFailure() {
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showNoInternet();
                        }
                    });
                }
            }
        }).build().start();
    }

    private void showBoards(JSONObject response) {
        BoardsParser boardsParser = new BoardsParser(response);
        boards = boardsParser.getBoards();
        setupList();
    }

    /**
     * Runs after the first page and after a restore, creating a new adapter, a new layout manager
     * and a scroll listener.
     */
    private void setupList() {
        adapter = new BoardsAdapter(
                getContext(),
                boards,
                hasMore,
                createItemClickListener()
        );
        boardList.setAdapter(adapter);

        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        // View types 1 and 2 span both columns
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                switch(adapter.getItemViewType(i)) {
                    case 1:
                        return 2;
                    case 2:
                        return 2;
                    default:
                        return 1;
                }
            }
        });
        boardList.setLayoutManager(layoutManager);

        boardList.addOnScrollListener(createScrollListener(layoutManager));

        showList();
    }

    // Loads the next page when the list is scrolled close to its end
    private RecyclerView.OnScrollListener createScrollListener(final GridLayoutManager layoutManager) {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Fires once the last fully visible position is within four of the end; with 20
                // items that means position 16 or later.
                if (layoutManager.findLastCompletelyVisibleItemPosition() >= layoutManager.getItemCount() - 4) {
                    // noOfPages >= nextPageNr is the same test that sets hasMore.
                    if (!isLoading && noOfPages >= nextPageNr) {
                        isLoading = true;
                        loadPage(nextPageNr);
                    }
                }
            }
        };
    }

    private void appendBoards(JSONObject response) {
        BoardsParser boardsParser = new BoardsParser(response);
        ArrayList<Board> newBoards = boardsParser.getBoards();
        // Adds to the same list object that setupList passed to the adapter, then rebinds the
        // grid.
        boards.addAll(newBoards);
        adapter.notifyDataSetChanged();
        showList();
    }

    private BoardsAdapter.OnBoardClickListener createItemClickListener() {
        return new BoardsAdapter.OnBoardClickListener() {
            @Override
            public void onBoardSelected(Board board) {
                EVMainActivity activity = (EVMainActivity) getActivity();
                if(activity != null && !activity.isFinishing()) {
                    // "should_show_user_section" is the key BoardDetailFragment reads from its
                    // arguments and passes to its adapter.
                    Bundle args = new Bundle();
                    args.putBoolean("should_show_user_section", true);
                    activity.openContent(
                            ResourceTypes.ResourceType.BOARD,
                            null,
                            String.valueOf(board.getId()),
                            String.valueOf(board.getName()),
                            args,
                            false
                    );
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        EVMainActivity activity = (EVMainActivity) getActivity();
        if(activity != null && !activity.isFinishing()) {
            // Sets the title from the newInstance argument and re-enables the menu on every
            // resume.
            activity.setActionBarTitle(getArguments().getString("title"), true);
            activity.setMenuEnabled(true);
        }
    }

    /**
     * Each show method makes exactly one of the five views visible and hides the other four.
     */
    private void showLoading() {
        boardList.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.VISIBLE);
        error404.setVisibility(View.GONE);
        errorNoInternet.setVisibility(View.GONE);
        errorNoItems.setVisibility(View.GONE);
    }

    private void showList() {
        boardList.setVisibility(View.VISIBLE);
        loadingScreen.setVisibility(View.GONE);
        error404.setVisibility(View.GONE);
        errorNoInternet.setVisibility(RelativeLayout.GONE);
        errorNoItems.setVisibility(RelativeLayout.GONE);
    }

    protected void showNotFound() {
        boardList.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.GONE);
        error404.setVisibility(View.VISIBLE);
        errorNoInternet.setVisibility(RelativeLayout.GONE);
        errorNoItems.setVisibility(RelativeLayout.GONE);
    }

    protected void showNoInternet() {
        boardList.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.GONE);
        error404.setVisibility(View.GONE);
        errorNoInternet.setVisibility(View.VISIBLE);
        errorNoItems.setVisibility(RelativeLayout.GONE);
    }

    /**
     * Unlike the other show methods, this one posts its view changes to the UI thread itself and
     * does nothing when the activity is gone or finishing.
     */
    private void showNoItems() {
        final Activity activity = getActivity();
        if(activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    boardList.setVisibility(View.GONE);
                    loadingScreen.setVisibility(View.GONE);
                    error404.setVisibility(View.GONE);
                    errorNoInternet.setVisibility(View.GONE);
                    errorNoItems.setVisibility(View.VISIBLE);
                }
            });
        }
    }
}
