/*
 * Feeds a RecyclerView of boards and picks one of three rows for each position: a board row, a
 * single placeholder row when the list is empty, or a trailing loading row while the loading flag
 * is set. The caller owns the item list and the loading flag, and both are read on every count and
 * type query, so the rows follow their current values whenever the RecyclerView asks. Tapping a
 * board row hands that board to the listener.
 */
package ro.dornevik.main.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import ro.dornevik.main.models.listing.Board;
import ro.dornevik.main.views.EVLoadingListItem;
import ro.dornevik.main.views.board.EVBoardsListItemView;
import ro.dornevik.main.views.profile.EVProfileNotFoundPlacesView;

public class BoardsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<Board> items;
    private OnBoardClickListener listener;
    /**
     * Shared flag; when it is true and the list is not empty, one extra row is counted at the end
     * for the loading footer.
     */
    private AtomicBoolean loadingMore;

    public BoardsAdapter(Context context, ArrayList<Board> items,
                         AtomicBoolean loadingMore, OnBoardClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.loadingMore = loadingMore;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 is a board and type 1 is the empty placeholder. Any other type gets the loading
        // holder, and getItemViewType only ever returns 2 for that.
        if (viewType == 0) {
            EVBoardsListItemView itemView = new EVBoardsListItemView(context);
            return new BoardViewHolder(itemView);
        } else if (viewType == 1) {

            EVProfileNotFoundPlacesView notFound = new EVProfileNotFoundPlacesView(context);
            return new ProfileNotFoundHolder(notFound);
        }

        EVLoadingListItem.LoadingViewHolder loadingHolder = new EVLoadingListItem.LoadingViewHolder(context);
        return loadingHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only board rows take data; the placeholder and loading rows show fixed content.
        if (holder instanceof BoardsAdapter.BoardViewHolder) {
            final Board board = this.items.get(position);
            ((BoardViewHolder)holder).boardView.bind(board, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onBoardSelected(board);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // An empty list gives exactly one row, the placeholder, whatever the loading flag says.
        if (items.isEmpty()) {
            return 1;
        }
        // For example, 10 boards with loading on give 11 rows: positions 0 to 9 are boards and
        // position 10 is the footer.
        return this.items.size() + (loadingMore.get() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // An empty list shows a single "not found" item
        if (items.isEmpty()) {
            return 1;
        }

        // Any position past the last board can only be the footer row counted in getItemCount.
        if (position < items.size()) {
            return 0;
        }
        return 2;
    }

    public static class BoardViewHolder extends RecyclerView.ViewHolder {
        private EVBoardsListItemView boardView;
        public BoardViewHolder(EVBoardsListItemView itemView) {
            super(itemView);
            this.boardView = itemView;
        }
    }

    public static class ProfileNotFoundHolder extends RecyclerView.ViewHolder {
        public ProfileNotFoundHolder(EVProfileNotFoundPlacesView itemView) {
            super(itemView);
        }
    }

    public interface OnBoardClickListener {
        void onBoardSelected(Board board);
    }
}
