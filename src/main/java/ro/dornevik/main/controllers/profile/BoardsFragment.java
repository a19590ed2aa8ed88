/*
 * Shows a user's saved boards in a two-column grid as a concrete paged profile list. The base
 * fragment fetches pages from getBoardsUrl, and setPage and appendPage parse them into the boards
 * list. createLayoutManager builds a BoardsAdapter over that list together with the base
 * fragment's shared edit-mode and paging flags. The adapter's listener opens a board, shares it,
 * deletes it after confirmation, or opens a popup whose change event clears the list and reloads
 * from page 1. The list is saved and restored with the instance state, so a restored fragment
 * skips the first request.
 */
package ro.dornevik.main.controllers.profile;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

import net.dornevik.android.explorero.R;

import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.profile.adapters.BoardsAdapter;
import ro.dornevik.main.controllers.boards.BoardsPopupController;
import ro.dornevik.main.helpers.BoardFetcher;
import ro.dornevik.main.helpers.DeepLinkShare;
import ro.dornevik.main.helpers.ResourceTypes;
import ro.dornevik.main.helpers.api.UrlBuilder;
import ro.dornevik.main.helpers.parsers.BoardsParser;
import ro.dornevik.main.models.api.UserProfile;
import ro.dornevik.main.models.listing.Board;

public class BoardsFragment extends AbstractProfileFragment {
	/**
	 * Null until page 1 loads or a saved list is restored. The adapter reads this same list, so
	 * changes here appear after a notify.
	 */
	private ArrayList<Board> boards;
	private RecyclerView.Adapter<RecyclerView.ViewHolder> boardsAdapter;

	public static BoardsFragment newInstance(final UserProfile user, String title) {
		if (user == null) {
			// getBoardsUrl and the title logic read the user's id, so a null user is rejected
			// here.
			throw new IllegalArgumentException("cannot instantiate Fragment with missing or null arguments");
		}

		BoardsFragment fragment = new BoardsFragment();
		fragment.setArguments(createArguments(user, title));
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			// Restores the list saved in onSaveInstanceState; a non-empty restored list lets the
			// base fragment show it without loading.
			boards = (ArrayList<Board>) savedInstanceState.getSerializable("boards");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("boards", boards);
	}

	@Override
	protected boolean supportsPaging() {
		return true;
	}

	@Override
	protected void setPage(JSONObject response, boolean isEmptyPage) {
		if (!isEmptyPage) {
			BoardsParser parser = new BoardsParser(response);
			boards = parser.getBoards();
		}
	}

	@Override
	protected void appendPage(RecyclerView recyclerView, JSONObject response, boolean isEmpty) {
		BoardsParser parser = new BoardsParser(response);
		ArrayList<Board> boardList = parser.getBoards();
		// Relies on page 1 having set the list, since later pages are appended to it.
		boards.addAll(boardList);
		boardsAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDataChanged() {
		if (boardsAdapter != null) {
			boardsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected RecyclerView.LayoutManager createLayoutManager(RecyclerView recyclerView) {
		boardsAdapter = new BoardsAdapter(getContext(), getUser(), boards, getEditMode(), getHasMorePages(), createEnterEditModeAction());
		recyclerView.setAdapter(boardsAdapter);

		// Two spans per row. Board cells take one span each, so two boards sit side by side.
		GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// view types 1 and 2 take the full row
				switch (boardsAdapter.getItemViewType(position)) {
					case 1:
						return 2;

					case 2:
						return 2;
				}
				return 1;
			}
		});

		recyclerView.setLayoutManager(gridLayoutManager);
		// Clearing first stops repeated calls, one per page-1 load, from stacking scroll listeners
		// that would each request pages.
		recyclerView.clearOnScrollListeners();

		recyclerView.addOnScrollListener(createScrollListener(gridLayoutManager));

		return gridLayoutManager;
	}

	@Override
	protected boolean isListEmpty() {
		return boards == null || boards.isEmpty();
	}

	private BoardsAdapter.BoardsListener createEnterEditModeAction() {
		return new BoardsAdapter.BoardsListener() {
			@Override
			public void onBoardClick(Board board) {
				EVMainActivity activity = (EVMainActivity) getActivity();
				if (activity != null && !activity.isFinishing()) {
					activity.handleAction(board.getAction());
				}
			}

			@Override
			public void onBoardUnsaveClick(final Board board) {
				new AlertDialog.Builder(getContext())
						.setMessage(R.string.board_delete_popup_message)
						.setNegativeButton(R.string.label_cancel, null)
						.setPositiveButton(R.string.label_delete, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								deleteBoard(board);
							}
						})
						.create()
						.show();
			}

			@Override
			public void onBoardShareClick(Board board, View sender) {
				DeepLinkShare.shareItem(ResourceTypes.ResourceType.BOARD, board, getActivity(), sender);
			}

			@Override
			public void onFindBoardsClick() {
				BoardsPopupController popupController = new BoardsPopupController();
				popupController.setListener(new BoardsPopupController.OnBoardsChangedListener() {
					@Override
					public void onBoardsChanged() {
						Activity activity = getActivity();
						if (activity != null) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Nulling the adapter and list makes isListEmpty true, so
									// resetAndLoad rebuilds the grid from page 1 with a new
									// adapter.
									showLoading();
									boardsAdapter = null;
									boards = null;
									resetAndLoad();
								}
							});
						}
						// Only changes to the signed-in user's own profile set the session's
						// edited flag.
						if (isCurrentUser()) {
							EVAppController.getInstance().getUserSession().setProfileEdited(true);
						}
					}
				});
				popupController.show(getView(), new BoardsPopupController.ActivityProvider() {
					@Override
					public Activity getActivity() {
						Activity activity = BoardsFragment.this.getActivity();
						// Returns null once the fragment is detached or the activity is finishing.
						if (activity == null || activity.isFinishing()) {
							return null;
						}
						return activity;
					}
				}, null, new BoardsPopupController.OnItemAddedListener() {
					@Override
					public void onItemAdded(Object model) {

					}
				});
			}
		};
	}

	private void deleteBoard(Board boardToDelete) {
		BoardFetcher.fetchBoard(boardToDelete);
		boards.remove(boardToDelete);
		// Removing the last board leaves edit mode, and updateTitleView then hides the buttons
		// because the list is empty.
		if (boards.isEmpty()) {
			getEditMode().set(false);
		}
		if (boardsAdapter != null) {
			boardsAdapter.notifyDataSetChanged();
		}
		updateTitleView();
		if (isCurrentUser()) {
			EVAppController.getInstance().getUserSession().setProfileEdited(true);
		}
	}

	@Override
	protected String getBoardsUrl() {
		// Example: a user with id 42 gives /users/42/boards.json, which UrlBuilder turns into the
		// full request URL.
		String boardsUrl = "/users/" + getUser().getId() + "/boards.json";
		return UrlBuilder.getInstance().buildUrl(boardsUrl);
	}
}
