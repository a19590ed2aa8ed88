/*
 * Displays board entries in a RecyclerView and reports taps by position through ItemClickListener.
 * Each holder registers itself as the click handler of its row view when it is created, so binding
 * only pushes data into the row. Every list element is cast to Board. On a tap the holder reads
 * its current adapter position and hands it to the listener, which resolves it against the same
 * list.
 */
package ro.dornevik.main.ui.adapters.placedetails;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import ro.dornevik.main.models.listing.Board;
import ro.dornevik.main.views.place.place_details.EVPlaceItemBoardsListItem;

public class BoardsAdapter extends RecyclerView.Adapter<BoardsAdapter.BoardViewHolder> {

    private ArrayList<Object> items;
    private Context context;
    private ItemClickListener listener;

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public BoardsAdapter(ArrayList<Object> items, Context context, ItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public BoardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        EVPlaceItemBoardsListItem item = new EVPlaceItemBoardsListItem(context);
        return new BoardViewHolder(item, listener);
    }

    @Override
    public void onBindViewHolder(BoardViewHolder holder, int position) {
        // The list is typed as Object, so any element that is not a Board throws
        // ClassCastException here.
        Board board = (Board) items.get(position);
        holder.itemView.bind(board);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class BoardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public EVPlaceItemBoardsListItem itemView;
        private ItemClickListener listener;

        public BoardViewHolder(EVPlaceItemBoardsListItem itemView, ItemClickListener listener) {
            super(itemView);
            this.itemView = itemView;
            this.itemView.setOnClickListener(this);
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // The position is read when the tap happens, not captured at bind time, so it still
            // matches after rows above are inserted or removed.
            int adapterPosition = getAdapterPosition();
            // NO_POSITION means the holder is being removed or its data is waiting for a layout
            // pass, so the tap is dropped.
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            listener.onItemClick(adapterPosition);
        }
    }
}
