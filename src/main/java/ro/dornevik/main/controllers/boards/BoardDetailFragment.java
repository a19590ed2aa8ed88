/*
 * Shows one board's items in a two-column grid and lets the board's owner rename it, delete items
 * and share it. onCreate restores the board and the edit and validity flags from saved state. When
 * no board was restored, onActivityCreated registers a fetch by the "item_id" argument, whose
 * callback stores the board and runs onContentReady on the UI thread to build the adapter.
 * onResume builds the title bar once; its listener and the adapter's listener read and write the
 * same board, editMode and dataValid fields, so edits made in the list change the title bar's Done
 * button.
 */
package ro.dornevik.main.controllers.boards;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.concurrent.atomic.AtomicBoolean;

import net.dornevik.android.explorero.R;

import okhttp3.FormBody;

import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.adapters.board.BoardItemsAdapter;
import ro.dornevik.main.controllers.BaseContentFragment;
import ro.dornevik.main.controllers.profile.ProfileFragment;
import ro.dornevik.main.helpers.DeepLinkShare;
import ro.dornevik.main.helpers.ResourceTypes;
import ro.dornevik.main.helpers.api.ApiRequest;
import ro.dornevik.main.helpers.api.UrlBuilder;
import ro.dornevik.main.models.api.Event2;
import ro.dornevik.main.models.api.FavoriteItem;
import ro.dornevik.main.models.api.Offer;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.models.listing.Board;
import ro.dornevik.main.views.board.EVBoardTitleBarView;

public class BoardDetailFragment extends BaseContentFragment {

    /**
     * Null until restored from saved state or filled by the fetch callback; the title-bar
     * callbacks return early while it is null.
     */
    private Board board = null;

    private RecyclerView boardList;
    private EVBoardTitleBarView titleBar;
    private BoardItemsAdapter adapter;
    /**
     * The same AtomicBoolean object is handed to the adapter, so a set() here is seen by the
     * adapter on its next rebind, which is why each set is followed by notifyDataSetChanged.
     */
    private AtomicBoolean editMode = new AtomicBoolean();
    /**
     * False only after onDetailsClicked finds an empty board name; it gates the save in
     * onDoneClicked and starts true for a fresh fragment.
     */
    private AtomicBoolean dataValid = new AtomicBoolean();

    @Override
    public void onResume() {
        super.onResume();
        EVMainActivity activity = (EVMainActivity) getActivity();
        if(activity != null && !activity.isFinishing()) {
            // Built once and kept across resumes, so the listener is created a single time while
            // setCustomTitle runs on every resume.
            if(titleBar == null) {
                titleBar = new EVBoardTitleBarView(
                    activity,
                    new EVBoardTitleBarView.BoardTitleBarListener() {
                        @Override
                        public void onSendClicked() {
                            if (board == null) {
                                return;
                            }

                            Activity activity = getActivity();
                            if(activity == null || activity.isFinishing()) {
                                return;
                            }

                            DeepLinkShare.shareItem(
                                ResourceTypes.ResourceType.BOARD,
                                board,
                                activity,
                                titleBar.getSendButton()
                            );
                        }

                        @Override
                        public void onEditClicked() {
                            if (board == null) {
                                return;
                            }

                            // Enters edit mode and rebinds the rows; the Done button is refreshed
                            // only for the user's own boards.
                            editMode.set(true);
                            if(adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            if(board.isMine()) {
                                titleBar.updateDoneButton(editMode.get(), dataValid.get());
                            }
                        }

                        @Override
                        public void onDoneClicked() {
                            if (board == null) {
                                return;
                            }

                            // Only with a non-empty name: sends the board's current name and
                            // description as form fields in an authenticated PUT that has no
                            // callback, then leaves edit mode locally without waiting for the
                            // reply.
                            if(dataValid.get()) {
                                String url = "/boards/" + board.getId() + ".json";
                                ApiRequest.Builder builder = ApiRequest.Builder.put(
                                        UrlBuilder.getInstance().buildUrl(url),
                                        new FormBody.Builder()
                                                .add("board[name]", board.getName())
                                                .add("board[description]", board.getDescription())
                                                .build()
                                );
                                builder.authenticate().build().start();

                                editMode.set(false);
                                if(adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                if(board.isMine()) {
                                    titleBar.updateDoneButton(editMode.get(), dataValid.get());
                                }
                            }

                            // Runs after the save branch whether or not it was taken.
                            EVAppController.getInstance().getUserSession().setProfileEdited(true);
                        }
                    }
                );
            }

            // On the first resume the fetch may still be pending, so the bar starts as not the
            // user's board; the fetch callback later calls setIsUsersBoard with the real value.
            if(board == null) {
                titleBar.setIsUsersBoard(false);
            } else {
                titleBar.setIsUsersBoard(board.isMine());
                if(board.isMine()) {
                    titleBar.updateDoneButton(editMode.get(), dataValid.get());
                }
            }

            activity.setCustomTitle(titleBar);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        if(board != null) {
            // With a board stored here, onCreate restores it and onActivityCreated skips the
            // network fetch.
            out.putSerializable("item_board", board);
        }
        out.putBoolean("is_in_edit_mode", editMode.get());
        out.putBoolean("is_data_valid", dataValid.get());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
            board = (Board) savedInstanceState.getSerializable("item_board");
            editMode.set(savedInstanceState.getBoolean("is_in_edit_mode"));
            dataValid.set(savedInstanceState.getBoolean("is_data_valid"));
        } else {
            // Fresh start: not editing, and data counted as valid.
            editMode.set(false);
            dataValid.set(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        boardList = (RecyclerView) contentView.findViewById(R.id.board_list);

        // Only without a restored board is the request built and handed to the base class through
        // addLoader, after clearing earlier loaders.
        if(board == null) {
            ApiRequest apiRequest = updateActionBar();
            clearLoaders();
            addLoader(apiRequest);
        } else {
            clearLoaders();
        }

        setPageBackgroundColor(getResources().getColor(R.color.ev_pages_main_background));
        super.onActivityCreated(savedInstanceState);
    }

    private ApiRequest updateActionBar() {
        // For example, an "item_id" of 42 gives "/boards/42.json".
        String url = "/boards/" + getArguments().getString("item_id") + ".json";
        return ApiRequest.Builder.get(UrlBuilder.getInstance().buildUrl(url))
                .authenticate()
                .setCallback(new ApiRequest.ApiCallback() {
                    @Override
                    public void onResponse(JSONObject response, boolean error) {
                        // The error path shows the no-item page and then still reaches the block
                        // below; onContentReady returns early there because board is still null.
                        if(error) {
                            final Activity activity = getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        showNoItemFound();
                                    }
                                });
                            }
                        } else {
                            JSONObject boardJson = response.optJSONObject("board");
                            // Assigned on the callback's thread; the UI thread reads it later,
                            // inside the posted Runnable.
                            board = new Board(boardJson);
                        }

                        final Activity activity = getActivity();
                        // onContentReady and the title-bar update touch views, so they are posted
                        // to the UI thread.
                        if(activity != null && !activity.isFinishing()) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    onContentReady();

                                    if(titleBar != null && board != null) {
                                        titleBar.setIsUsersBoard(board.isMine());
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(String message) {
                        showErrorPage();
                    }

                    @Override
                    public void onNetworkFailure() {
                        showNoInternetPage();
                    }
                })
                .build();
    }

    @Override
    protected void onContentReady() {
        // Reached from the fetch callback's error path with no board, so nothing is built.
        if (board == null) {
            return;
        }

        // The adapter gets the board, the shared editMode flag, the action listener and the
        // "should_show_user_section" argument, which BoardListFragment sets to true.
        adapter = new BoardItemsAdapter(
            getContext(),
            board,
            editMode,
            new BoardItemsAdapter.BoardItemActionListener() {
                @Override
                public void onItemClicked(FavoriteItem item) {
                    EVMainActivity activity = (EVMainActivity) getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        // Each item opens its own action, chosen by the concrete item type; an
                        // item of any other type does nothing.
                        if(item.getItem() instanceof Place2) {
                            activity.handleAction(((Place2) item.getItem()).getAction());
                        } else if(item.getItem() instanceof Event2) {
                            activity.handleAction(((Event2) item.getItem()).getAction());
                        } else if(item.getItem() instanceof Offer) {
                            activity.handleAction(((Offer) item.getItem()).getAction());
                        }
                    }
                }

                @Override
                public void onItemLongClicked(FavoriteItem item) {
                    // Long click deletes an item: an authenticated DELETE on
                    // "/boards/<boardId>/board_items/<itemId>.json" with no callback, after which
                    // the item is removed from the local list at once, without waiting for the
                    // reply.
                    String url = "/boards/" + board.getId() + "/board_items/" + item.getId() + ".json";

                    ApiRequest.Builder builder = ApiRequest.Builder.delete(
                            UrlBuilder.getInstance().buildUrl(url)
                    );
                    builder.authenticate().build().start();

                    board.getBoardItems().remove(item);
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onDetailsClicked() {
                    // Recomputed whenever details are touched: a name of "" gives false, any other
                    // name true, and the result is passed on to the Done button.
                    dataValid.set(!board.getName().isEmpty());

                    if(titleBar != null && board.isMine()) {
                        titleBar.updateDoneButton(editMode.get(), dataValid.get());
                    }
                }

                @Override
                public void onActionClicked() {
                    // Opens the board owner's profile, passing the user as a Serializable under
                    // "user".
                    if (board != null && board.getUser() != null) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("user", board.getUser());

                        Fragment fragment = new ProfileFragment();

                        fragment.setArguments(bundle);

                        EVMainActivity activity = (EVMainActivity) getActivity();
                        if (activity != null && !activity.isFinishing()) {
                            activity.showFragment(fragment, false);
                        }
                    }
                }
            },
            getArguments().getBoolean("should_show_user_section")
        );
        boardList.setAdapter(adapter);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        // The first row spans both columns
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                switch(i) {
                    case 0:
                        return 2;
                    default:
                        return 1;
                }
            }
        });
        boardList.setLayoutManager(layoutManager);

        // The first row spans both columns and later positions take one column each, so items sit
        // two per row under it.
        showContent();
    }

    @Override
    protected int getLayoutResId() {
        // The layout must contain the board_list view that onActivityCreated looks up.
        return R.layout.fragment_board;
    }
}
