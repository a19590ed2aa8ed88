/*
 * Feeds a sticky-header list whose rows come from two sources. Position 0 is a cover built from
 * the Listing. Positions 1 through the section count are one row per section. The remaining rows
 * are the places in items. Cover and section rows share header id 0 and get an empty View as their
 * header. Place rows share id 1, whose header holds the profile-type carousel, so the carousel
 * sticks above the place list. Example: 3 sections and 5 places give 9 rows, with places at
 * positions 4 to 8.
 */
package ro.dornevik.main.adapters.profile;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.databinding.CityCardCoverTitleBinding;
import ro.dornevik.main.databinding.FragmentCitySectionBinding;
import ro.dornevik.main.helpers.tracking.TrackingHelper;
import ro.dornevik.main.helpers.tracking.TrackingTypes;
import ro.dornevik.main.models.api.NamedScope;
import ro.dornevik.main.models.api.Listing;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.views.place.PlaceListItemHolder;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ProfilesAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private Context context;

    private ArrayList<Object> items;
    private Listing data;
    private AtomicInteger selectedIndex;

    private ProfileListener listener;

    public interface ProfileListener {
        void onItemClick(int position, NamedScope profileType);

        void onProfileClick(Place2 profile);
    }

    public ProfilesAdapter(Context context, ArrayList<Object> items, Listing data, AtomicInteger selectedIndex, ProfileListener listener) {
        this.context = context;
        this.items = items;
        this.data = data;
        this.selectedIndex = selectedIndex;
        this.listener = listener;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder headerHolder;

        // Rows under header id 0 get a fresh blank View, which has no tag, so the check below
        // never casts it to HeaderHolder.
        if (getHeaderId(position) == 0) {
            return new View(context);
        }

        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_city_card_profiles_header, parent, false);
            headerHolder = new HeaderHolder(convertView);
            convertView.setTag(headerHolder);
        } else {
            headerHolder = (HeaderHolder) convertView.getTag();
        }

        if (headerHolder != null) {
            // Runs on every header bind, so the carousel always reflects the current profile types
            // and the shared selected index.
            headerHolder.bind(data, listener, selectedIndex);
        }

        return convertView;
    }

    @Override
    public long getHeaderId(int i) {
        // Position 0 and every section position fall under header 0. Example: with 3 sections,
        // positions 0 to 3 return 0 and position 4 returns 1.
        if (i <= data.getSections().size()) {
            return 0;
        }

        return 1;
    }

    @Override
    public int getCount() {
        // The cover row, one row per section, and one row per item.
        return data.getSections().size() + 1 + items.size();
    }

    @Override
    public Object getItem(int i) {
        // getItem and getItemId carry no data. Rows are resolved only through getView.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }

        if (position <= data.getSections().size()) {
            return 1;
        }

        return 2;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {

        switch (getItemViewType(i)) {
            case 0: //cover
                CityCardCoverTitleBinding cityCardBinding;

                if (convertView == null) {
                    cityCardBinding = CityCardCoverTitleBinding.inflate(LayoutInflater.from(context), parent, false);

                    convertView = cityCardBinding.getRoot();
                    convertView.setTag(cityCardBinding);
                } else {
                    cityCardBinding = (CityCardCoverTitleBinding) convertView.getTag();
                }

                cityCardBinding.setCover(data);
                return convertView;

            case 1: //sections
                View rowView;
                FragmentCitySectionBinding rowBinding;

                if (convertView == null) {
                    rowBinding = FragmentCitySectionBinding.inflate(LayoutInflater.from(context), parent, false);

                    rowView = rowBinding.getRoot();
                    rowView.setTag(rowBinding);
                } else {
                    rowBinding = (FragmentCitySectionBinding) convertView.getTag();
                    rowView = convertView;
                }

                // Shifts past the cover, so position 1 is section 0. The same index is passed to
                // setColor.
                i--;

                rowBinding.setSection(data.getSections().get(i));
                rowBinding.setColor(i);
                rowBinding.setItem(listener);

                return rowView;

            default: //profiles
                PlaceListItemHolder itemHolder;

                if (convertView == null) {
                    itemHolder = new PlaceListItemHolder(context, parent);
                    convertView = itemHolder.itemView;
                    convertView.setTag(itemHolder);
                } else {
                    itemHolder = (PlaceListItemHolder) convertView.getTag();
                }

                // Example: with 3 sections, position 4 maps to items index 0. Every entry in items
                // must be a Place2 for the cast below.
                i = i - data.getSections().size() - 1;
                Place2 place = (Place2) items.get(i);

                itemHolder.bind(place, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onProfileClick(place);

                        TrackingHelper.trackAction(TrackingTypes.ScreenCategory.PROFILE, TrackingTypes.ClickAction.TAP, place.getId(), null);
                    }
                });

                // Tracked on every bind, so a place is counted again each time its row is shown.
                TrackingHelper.trackEvent(TrackingTypes.ScreenCategory.PROFILE, place.getId(), null);

                return convertView;
        }
    }

    /**
     * Holds the header's carousel. bind gives it a new horizontal LinearLayoutManager and a new
     * ProfileCarouselAdapter each time.
     */
    public static class HeaderHolder {
        RecyclerView carousel;

        private HeaderHolder(View convertView) {
            carousel = (RecyclerView) convertView.findViewById(R.id.recycler);
        }

        private void bind(Listing data, ProfileListener listener, AtomicInteger selectedIndex) {
            carousel.setLayoutManager(new LinearLayoutManager(carousel.getContext(), LinearLayoutManager.HORIZONTAL, false));
            carousel.setAdapter(new ProfileCarouselAdapter(carousel.getContext(), listener, data.getProfileTypes(), selectedIndex));
        }
    }
}
