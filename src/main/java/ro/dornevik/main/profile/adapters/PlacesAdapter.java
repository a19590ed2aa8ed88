/*
 * Shows a user's saved places in a RecyclerView: one row per place, a single empty-state row when
 * the list is null or empty, and a loading row after the places while the shared loadingMore flag
 * is true. getItemViewType gives 0 for a place, 1 for the empty state and 2 for loading;
 * onCreateViewHolder builds the matching holder, and onBindViewHolder binds place rows with the
 * shared shareFlag and the empty state with the profile. Clicks and removals go to the
 * PlacesListener with that row's place.
 */
package ro.dornevik.main.profile.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.models.api.UserProfile;
import ro.dornevik.main.views.EVLoadingListItem;
import ro.dornevik.main.views.profile.EVProfileNotFoundPlacesView;
import ro.dornevik.main.views.profile.EVProfilePlaceListItemView;

public class PlacesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    /**
     * Handed to the empty-state view when there are no places.
     */
    private UserProfile profile;

    private ArrayList<Place2> places;

    private AtomicBoolean shareFlag;
    private AtomicBoolean loadingMore;

    private PlacesListener listener;


    public PlacesAdapter(Context context, UserProfile profile, ArrayList<Place2> places, AtomicBoolean shareFlag, AtomicBoolean loadingMore, PlacesListener listener) {
        this.context = context;
        this.profile = profile;
        this.places = places;
        this.shareFlag = shareFlag;
        this.loadingMore = loadingMore;
        this.listener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new EVProfilePlaceListItemView.PlaceItemHolder(context);
        } else if (viewType == 1) {
            return new EVProfileNotFoundPlacesView.PlacesHolder(context);
        } else {
            return new EVLoadingListItem.LoadingViewHolder(context);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof EVProfilePlaceListItemView.PlaceItemHolder) {
            final Place2 place = places.get(position);
            ((EVProfilePlaceListItemView.PlaceItemHolder) holder).getView().bind(new EVProfilePlaceListItemView.Listener() {
                @Override
                public void onWrapperClick() {
                    listener.onPlaceClick(place);
                }

                @Override
                public void onRemoveClick() {
                    listener.onPlaceUnsaveClick(place);
                }
            }, place, shareFlag);
        } else if (holder instanceof EVProfileNotFoundPlacesView.PlacesHolder) {
            ((EVProfileNotFoundPlacesView.PlacesHolder) holder).getView().bind(profile);
        }
    }


    @Override
    public int getItemCount() {
        // With 2 places and loadingMore true the count is 3; an empty list gives 1 whatever the
        // flag holds.
        if (places == null || places.isEmpty()) {
            return 1;
        } else {
            return places.size() + (loadingMore.get() ? 1 : 0);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (places == null || places.isEmpty()) {
            return 1;
        } else {
            // Position 2 with 2 places is past the end, so it is the loading row (type 2).
            return position >= places.size() ? 2 : 0;
        }
    }


    public interface PlacesListener {

        void onPlaceClick(Place2 place);

        void onPlaceUnsaveClick(Place2 place);
    }
}
