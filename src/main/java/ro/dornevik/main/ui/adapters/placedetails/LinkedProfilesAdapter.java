/*
 * Displays linked profiles in a RecyclerView and reports taps by position through
 * ItemClickListener. Each holder makes itself the click handler of its row view when created, so
 * binding only pushes a Profile into the row. On a tap the holder reads its current adapter
 * position and hands it to the listener, which looks the profile up in the same list by that
 * index.
 */
package ro.dornevik.main.ui.adapters.placedetails;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import ro.dornevik.main.models.api.Profile;
import ro.dornevik.main.views.place.place_details.EVPlaceItemLinkedProfilesListItem;

public class LinkedProfilesAdapter extends RecyclerView.Adapter<LinkedProfilesAdapter.LinkedProfileViewHolder> {

    private ArrayList<Profile> items;
    private Context context;
    private ItemClickListener listener;

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public LinkedProfilesAdapter(ArrayList<Profile> items, Context context, ItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public LinkedProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        EVPlaceItemLinkedProfilesListItem item = new EVPlaceItemLinkedProfilesListItem(context);
        return new LinkedProfileViewHolder(item, listener);
    }

    @Override
    public void onBindViewHolder(LinkedProfileViewHolder holder, int position) {
        // Each element is a Profile and is bound straight to the row view.
        Profile taggedPlace = items.get(position);
        holder.itemView.bind(taggedPlace);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class LinkedProfileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public EVPlaceItemLinkedProfilesListItem itemView;
        private ItemClickListener listener;

        public LinkedProfileViewHolder(EVPlaceItemLinkedProfilesListItem itemView, ItemClickListener listener) {
            super(itemView);
            this.itemView = itemView;
            this.itemView.setOnClickListener(this);
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time rather than stored at bind time, so it stays right
            // after rows above are inserted or removed.
            int adapterPosition = getAdapterPosition();
            // NO_POSITION means the holder is being removed or waiting for layout, so the tap is
            // ignored.
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            listener.onItemClick(adapterPosition);
        }
    }
}
