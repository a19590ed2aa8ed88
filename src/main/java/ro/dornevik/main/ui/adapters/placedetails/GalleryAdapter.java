/*
 * Displays a horizontal or vertical run of gallery images in a RecyclerView, one string per row,
 * and reports taps by position. Each holder makes itself the click handler of its row view when
 * created, so binding only hands the string to the row. On a tap the holder reads its current
 * adapter position and passes it to ItemClickListener, which resolves it against the same list.
 */
package ro.dornevik.main.ui.adapters.placedetails;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import ro.dornevik.main.views.place.place_details.EVPlaceItemDetailsGalleryListItem;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {

    private ArrayList<String> items;
    private Context context;
    private ItemClickListener listener;

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public GalleryAdapter(ArrayList<String> items, Context context, ItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        EVPlaceItemDetailsGalleryListItem item = new EVPlaceItemDetailsGalleryListItem(context);
        return new GalleryViewHolder(item, listener);
    }

    @Override
    public void onBindViewHolder(GalleryViewHolder holder, int position) {
        // Each string is passed unchanged to the row's setImage; how it is turned into a picture
        // is up to the row view.
        String image = items.get(position);
        holder.itemView.setImage(image);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class GalleryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public EVPlaceItemDetailsGalleryListItem itemView;
        private ItemClickListener listener;

        public GalleryViewHolder(EVPlaceItemDetailsGalleryListItem itemView, ItemClickListener listener) {
            super(itemView);
            this.itemView = itemView;
            this.itemView.setOnClickListener(this);
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // The position is read when the tap happens, so it stays correct after earlier rows
            // change.
            int adapterPosition = getAdapterPosition();
            // A holder without a position is being removed or waiting for layout, so the tap is
            // dropped.
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            listener.onItemClick(adapterPosition);
        }
    }
}
