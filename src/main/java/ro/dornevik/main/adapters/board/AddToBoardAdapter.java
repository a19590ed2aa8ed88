/*
 * Lists the boards in the add-to-board popup, one popup list item per board in a single view type.
 * Each bind attaches a click listener that hands that row's board to the OnBoardSelectedListener.
 * The boards list is read live for the count and on each bind, so the caller owns its contents.
 */
package ro.dornevik.main.adapters.board;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import ro.dornevik.main.models.listing.Board;
import ro.dornevik.main.views.board.EVBoardsAddToBoardPopupListItem;

public class AddToBoardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    public static class AddToBoardViewHolder extends RecyclerView.ViewHolder {

        private EVBoardsAddToBoardPopupListItem view;

        public AddToBoardViewHolder(EVBoardsAddToBoardPopupListItem itemView) {
            super(itemView);
            this.view = itemView;
        }


    }

    // region Members

    private Context context;

    private ArrayList<Board> boards;

    private OnBoardSelectedListener listener;

    // endregion


    public AddToBoardAdapter(Context context, ArrayList<Board> boards, OnBoardSelectedListener listener) {
        this.context = context;
        this.boards = boards;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        EVBoardsAddToBoardPopupListItem item = new EVBoardsAddToBoardPopupListItem(this.context);
        return new AddToBoardViewHolder(item);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final Board board = boards.get(position);

        // The cast is valid because onCreateViewHolder only ever creates AddToBoardViewHolder.
        AddToBoardViewHolder f = (AddToBoardViewHolder)holder;

        // The board is captured at bind time, and a recycled holder gets a fresh listener on its
        // next bind, so a click always reports the board the row currently shows.
        f.view.bind(board, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onBoardSelected(board);
            }
        });

    }

    @Override
    public int getItemCount() {
        return boards.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type, which is what lets every holder be treated as the same class.
        return 0;
    }

    //region Interface

    public interface OnBoardSelectedListener {
        void onBoardSelected(Board pBoard);
    }

    //endregion
}
