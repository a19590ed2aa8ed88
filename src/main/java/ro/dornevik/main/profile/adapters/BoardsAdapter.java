/*
 * Feeds a RecyclerView with a user's saved boards, one empty-state row when there are none, and an
 * optional loading row at the end. The caller owns the board list and both AtomicBoolean flags and
 * keeps sharing them with this adapter, so changes to them show once the caller notifies the
 * adapter. getItemViewType and getItemCount decide the row layout, onCreateViewHolder maps type
 * codes 0, 1 and 2 to holders, and onBindViewHolder forwards row clicks to the BoardsListener.
 */
package ro.dornevik.main.profile.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import ro.dornevik.main.models.api.UserProfile;
import ro.dornevik.main.models.listing.Board;
import ro.dornevik.main.views.EVLoadingListItem;
import ro.dornevik.main.views.profile.EVProfileBoardListItemView;
import ro.dornevik.main.views.profile.EVProfileNotFoundBoardsView;

public class BoardsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private UserProfile profile;

    private ArrayList<Board> boards;

    /**
     * Both flags are held by reference: shareFlag goes to every board row, and loadingMore is read
     * again on each item count.
     */
    private AtomicBoolean shareFlag;
    private AtomicBoolean loadingMore;

    private BoardsListener listener;


    public BoardsAdapter(Context context, UserProfile profile, ArrayList<Board> boards, AtomicBoolean shareFlag, AtomicBoolean loadingMore, BoardsListener listener) {
        this.context = context;
        this.profile = profile;
        this.boards = boards;
        this.shareFlag = shareFlag;
        this.loadingMore = loadingMore;
        this.listener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Codes match getItemViewType: 0 is a board row, 1 the empty state, and anything else the
        // loading footer.
        if (viewType == 0) {
            return new EVProfileBoardListItemView.BoardItemViewHolder(context);
        } else if (viewType == 1) {
            return new EVProfileNotFoundBoardsView.BoardsHolder(context);
        } else {
            return new EVLoadingListItem.LoadingViewHolder(context);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof EVProfileBoardListItemView.BoardItemViewHolder) {
            // Only board rows index into boards, so position is below boards.size() here; the
            // loading row has no bind branch.
            final Board board = boards.get(position);
            ((EVProfileBoardListItemView.BoardItemViewHolder) holder).getView().bind(board, shareFlag, new EVProfileBoardListItemView.BoardItemListener() {
                @Override
                public void onItemClick() {
                    listener.onBoardClick(board);
                }

                @Override
                public void onRemoveClick() {
                    listener.onBoardUnsaveClick(board);
                }

                @Override
                public void onShareClick() {
                    // Reads the share view from the captured holder when the click happens, so the
                    // listener gets the view this row currently shows.
                    listener.onBoardShareClick(board, ((EVProfileBoardListItemView.BoardItemViewHolder) holder).getView().getShare());
                }
            });
        } else if (holder instanceof EVProfileNotFoundBoardsView.BoardsHolder) {
            ((EVProfileNotFoundBoardsView.BoardsHolder) holder).getView().bind(profile, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onFindBoardsClick();
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        // A null or empty list yields one empty-state row and ignores loadingMore; otherwise, for
        // example, 3 boards with loadingMore set give 4 rows.
        if (boards == null || boards.isEmpty()) {
            return 1;
        } else {
            return boards.size() + (loadingMore.get() ? 1 : 0);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (boards == null || boards.isEmpty()) {
            return 1;
        } else {
            // With 3 boards, positions 0 to 2 are boards (type 0) and position 3 is the loading
            // footer (type 2).
            return position >= boards.size() ? 2 : 0;
        }
    }


    public interface BoardsListener {

        void onBoardClick(Board board);

        void onBoardUnsaveClick(Board board);

        void onFindBoardsClick();

        void onBoardShareClick(Board board, View view);
    }
}
