/*
 * Shows one board in a RecyclerView, with a details header at position 0 and the board's items
 * after it. Position n for n of 1 or more binds the item at index n-1, so the count is always the
 * item count plus one. The shared AtomicBoolean is handed unchanged to both the header and every
 * item row, and the adapter never reads it itself. All user actions go to BoardItemActionListener:
 * header edits trigger onDetailsClicked, the header action button triggers onActionClicked, and
 * item taps and remove taps trigger onItemClicked and onItemLongClicked.
 */
package ro.dornevik.main.adapters.board;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.atomic.AtomicBoolean;

import ro.dornevik.main.models.api.FavoriteItem;
import ro.dornevik.main.models.listing.Board;
import ro.dornevik.main.views.board.EVBoardItemDetails;
import ro.dornevik.main.views.board.EVBoardListItemView;

public class BoardItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static class BoardDetailsViewHolder extends RecyclerView.ViewHolder {

        private EVBoardItemDetails view;

        public BoardDetailsViewHolder(EVBoardItemDetails itemView) {
            super(itemView);
            this.view = itemView;
        }

    }

    public static class BoardListItemViewHolder extends RecyclerView.ViewHolder {

        private EVBoardListItemView view;

        public BoardListItemViewHolder(EVBoardListItemView itemView) {
            super(itemView);
            this.view = itemView;
        }

    }


    // region Members

    private Context context;

    /**
     * A whole Board rather than a list, and its getBoardItems list is read on every count and
     * bind.
     */
    private Board items;
    private AtomicBoolean sharedFlag;

    private BoardItemActionListener actionListener;

    /**
     * Only passed to the header view, and item rows never receive it.
     */
    private boolean editable;

    // endregion

    public BoardItemsAdapter(Context context, Board items, AtomicBoolean sharedFlag, BoardItemActionListener actionListener, boolean pEditable) {
        this.context = context;
        this.items = items;
        this.sharedFlag = sharedFlag;
        this.actionListener = actionListener;
        this.editable = pEditable;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Type 0 only comes from position 0, so exactly one details header is created per visible
        // header.
        if (viewType == 0) {

            EVBoardItemDetails item = new EVBoardItemDetails(this.context);
            return new BoardDetailsViewHolder(item);

        } else {

            EVBoardListItemView item = new EVBoardListItemView(this.context);
            return new BoardListItemViewHolder(item);

        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Dispatches on the holder class, which follows the view type chosen in getItemViewType.
        if (holder instanceof BoardDetailsViewHolder) {

            BoardDetailsViewHolder f = (BoardDetailsViewHolder) holder;

            f.view.bind(this.items, this.sharedFlag, new EVBoardItemDetails.BoardItemDetailsListener() {
                @Override
                public void onEdited() {
                    actionListener.onDetailsClicked();
                }
            }, this.editable, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionListener.onActionClicked();
                }
            });

        } else {

            // the first row holds the board details
            final FavoriteItem item = this.items.getBoardItems().get(position - 1);

            BoardListItemViewHolder f = (BoardListItemViewHolder) holder;

            f.view.bind(new EVBoardListItemView.BoardListItemListener() {
                @Override
                public void onItemClicked() {
                    actionListener.onItemClicked(item);
                }

                @Override
                public void onRemoveClicked() {
                    // The remove action is reported through onItemLongClicked.
                    actionListener.onItemLongClicked(item);
                }
            }, item, this.sharedFlag);

        }

    }

    @Override
    public int getItemCount() {
        // The extra row is the header, so an empty board still shows one row.
        return this.items.getBoardItems().size() + 1;
    }

    @Override
    public int getItemViewType(int position) {

        if (position == 0) {
            return 0;
        } else {
            return 1;
        }

    }

    //region Interface

    public interface BoardItemActionListener {
        void onItemClicked(FavoriteItem pFavoriteItem);
        void onItemLongClicked(FavoriteItem pFavoriteItem);
        void onDetailsClicked();
        void onActionClicked();
    }

    //endregion
}
