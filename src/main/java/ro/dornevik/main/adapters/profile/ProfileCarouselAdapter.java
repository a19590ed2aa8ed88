/*
 * Backs a horizontal RecyclerView of profile types. Each item is bound through data binding with
 * its profile and a selected flag. The selected index is an AtomicInteger shared with the caller
 * and read only when an item is bound, so a change shows only after the items are rebound. Clicks
 * report the bound position and profile to ProfilesAdapter.ProfileListener.onItemClick.
 */
package ro.dornevik.main.adapters.profile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import ro.dornevik.main.databinding.FragmentCityCardProfilesHeaderListItemBinding;
import ro.dornevik.main.models.api.NamedScope;

public class ProfileCarouselAdapter extends RecyclerView.Adapter<ProfileCarouselAdapter.ProfileCarouselHolder> {
    private Context context;

    private ArrayList<NamedScope> profiles;

    private ProfilesAdapter.ProfileListener listener;
    private AtomicInteger selectedIndex;

    public ProfileCarouselAdapter(Context context, ProfilesAdapter.ProfileListener listener, ArrayList<NamedScope> profiles, AtomicInteger selectedIndex) {
        this.context = context;
        this.listener = listener;
        this.profiles = profiles;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public ProfileCarouselHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProfileCarouselHolder(FragmentCityCardProfilesHeaderListItemBinding.inflate(LayoutInflater.from(context), parent, false));
    }

    @Override
    public void onBindViewHolder(ProfileCarouselHolder holder, int position) {
        // An item is marked selected only when its position equals the shared index at bind time.
        holder.bind(profiles.get(position), listener, position, selectedIndex.get() == position);
    }

    @Override
    public int getItemCount() {
        return profiles.size();
    }

    public class ProfileCarouselHolder extends RecyclerView.ViewHolder {
        private FragmentCityCardProfilesHeaderListItemBinding binding;

        public ProfileCarouselHolder(FragmentCityCardProfilesHeaderListItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * The position is captured at bind time, and that is the value onItemClick receives.
         */
        public void bind(final NamedScope profile, final ProfilesAdapter.ProfileListener listener, final int position, boolean selected) {
            binding.setProfile(profile);
            binding.setSelected(selected);

            binding.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position, profile);
                }
            });
        }
    }
}
