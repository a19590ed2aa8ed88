/*
 * Feeds the horizontal places strip on the offline home screen. It shows one data-binding row per
 * entry of the given array, each bound to its Place2 and to the shared HomeNavigator.
 */
package ro.dornevik.main.events;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import ro.dornevik.main.controllers.offline.OfflineHomeFragment.HomeNavigator;
import ro.dornevik.main.databinding.OfflinePlaceHorizontalItemBinding;
import ro.dornevik.main.helpers.tracking.TrackingHelper;
import ro.dornevik.main.helpers.tracking.TrackingTypes;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.toolbox.BindingViewHolder;

public class PlaceListAdapter extends RecyclerView.Adapter {

    private Context context;
    private Place2[] places;
    private HomeNavigator listener;

    public PlaceListAdapter(Place2[] places, Context context, HomeNavigator listener) {
        this.places = places;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createHolder, so the cast matches.
        bindHolder((BindingViewHolder<OfflinePlaceHorizontalItemBinding>) holder, position);
    }

    /**
     * viewType is ignored because every row uses the same layout.
     */
    public BindingViewHolder<OfflinePlaceHorizontalItemBinding> createHolder(ViewGroup parent, int viewType) {
        OfflinePlaceHorizontalItemBinding binding = OfflinePlaceHorizontalItemBinding.inflate(LayoutInflater.from(context), parent, false);
        return new BindingViewHolder<>(binding);
    }

    public void bindHolder(BindingViewHolder<OfflinePlaceHorizontalItemBinding> holder, int position) {
        Place2 place = places[position];

        holder.getBinding().setListener(listener);
        holder.getBinding().setPlace(place);
        holder.getBinding().executePendingBindings();

        // Runs on every bind, with the PROFILE category, the place id, and null as the third
        // argument.
        TrackingHelper.trackEvent(
                TrackingTypes.ScreenCategory.PROFILE,
                place.getId(),
                null
        );
    }

    @Override
    public int getItemCount() {
        // The row count is the array length, so the array must be non-null.
        return places.length;
    }

}
