/*
 * Displays user profiles in a RecyclerView, one manager per row, and reports taps by position
 * through ItemClickListener. Each holder makes itself the click handler of its row view when
 * created, so binding only pushes a UserProfile into the row. On a tap the holder reads its
 * current adapter position and hands it to the listener, which resolves it against the same list.
 */
package ro.dornevik.main.ui.adapters.placedetails;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import ro.dornevik.main.models.api.UserProfile;
import ro.dornevik.main.views.place.place_details.EVPlaceItemRedeemHasManagersListItemView;

public class RedeemManagersAdapter extends RecyclerView.Adapter<RedeemManagersAdapter.ManagerViewHolder> {

    private ArrayList<UserProfile> items;
    private Context context;
    private ItemClickListener listener;

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public RedeemManagersAdapter(ArrayList<UserProfile> items, Context context, ItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public ManagerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        EVPlaceItemRedeemHasManagersListItemView item = new EVPlaceItemRedeemHasManagersListItemView(context);
        return new ManagerViewHolder(item, listener);
    }

    @Override
    public void onBindViewHolder(ManagerViewHolder holder, int position) {
        // Each element is a UserProfile bound straight to the row view; nothing is tracked here.
        UserProfile user = items.get(position);
        holder.itemView.bind(user);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ManagerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public EVPlaceItemRedeemHasManagersListItemView itemView;
        private ItemClickListener listener;

        public ManagerViewHolder(EVPlaceItemRedeemHasManagersListItemView itemView, ItemClickListener listener) {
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
            // dropped.
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            listener.onItemClick(adapterPosition);
        }
    }
}
