/*
 * Builds the flat row list for a location picker: an optional section of nearby cities, then a
 * section where each matching country is followed by its matching cities. Rows are header and tag
 * items for the FlexibleAdapter library, and each item creates and binds its own view holder. Tag
 * rows report the chosen country or city to a listener. The filter string passes from construction
 * into every item, where it picks the header text. Changing the data goes through updateItems,
 * which rebuilds the whole list.
 */
package ro.dornevik.main.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.models.location.City;
import ro.dornevik.main.models.location.Country;
import ro.dornevik.main.models.location.LocatedItem;
import ro.dornevik.main.toolbox.ICTextView;

public class LocationTagsAdapter extends FlexibleAdapter<AbstractFlexibleItem> {

    /**
     * Produces rows in display order. Example with an empty filter, one closest country and
     * countries [A with cities a1, a2]: CLOSEST header, that country's first city, ALL header, "A"
     * in upper case, "    a1", "    a2". A non-empty filter drops the closest section entirely.
     */
    public static List<AbstractFlexibleItem> buildItems(ArrayList<Country> countries, ArrayList<Country> closestCountries,
                                        LocationTagsAdapter.OnTagSelectedListener listener, String filter) {
        List<AbstractFlexibleItem> items = new ArrayList<>();

        // Because of short-circuiting, closestCountries is read only when the filter is null or
        // empty, so it must be non-null in that case.
        if ((filter == null || filter.isEmpty()) && !closestCountries.isEmpty()) {
            items.add(new LocationTagItems.HeaderItem(LocationTagItems.HeaderItem.HeaderType.CLOSEST, filter));
            for (Country country : closestCountries) {
                // Only the first city of each nearby country is shown. Each such country needs at
                // least one city, since get(0) on an empty list throws; the null check only skips
                // a null entry.
                City city = country.getCities().get(0);
                if (city != null)
                    items.add(new LocationTagItems.TagItem(false, city, listener, filter, false));
            }
        }


        if (countries != null) {
            // The ALL header is added whenever countries is non-null, even if no country matches
            // the filter.
            items.add(new LocationTagItems.HeaderItem(LocationTagItems.HeaderItem.HeaderType.ALL, filter));
            for (Country country : countries) {
                // A city is listed only under a country that itself matches, so a matching city
                // whose country does not match is left out.
                if (country.matchesQuery(filter)) {
                    // Country rows are upper-cased and not indented; the city rows added below
                    // them are indented.
                    items.add(new LocationTagItems.TagItem(true, country, listener, filter, false));
                    for (City city : country.getCities()) {
                        if (city.matchesQuery(filter)) {
                            items.add(new LocationTagItems.TagItem(false, city, listener, filter, true));
                        }
                    }
                }
            }
        }

        return items;
    }

    public void updateItems(LocationTagsAdapter.OnTagSelectedListener listener, ArrayList<Country> countries, ArrayList<Country> closestCountries, String filter) {
        // Rebuilds every item instead of patching the list, so the listener, the lists and the
        // filter can all change between calls.
        updateDataSet(buildItems(countries, closestCountries, listener, filter));
    }

    public LocationTagsAdapter(OnTagSelectedListener listener,
                               ArrayList<Country> countries, ArrayList<Country> closestCountries, String filter) {
        // The items must exist before the super constructor runs, which is why buildItems is
        // static.
        super(buildItems(countries, closestCountries, listener, filter));
        d(false);
    }

    /**
     * Receives the Country or City behind a tapped tag row.
     */
    public interface OnTagSelectedListener {
        void onTagSelected(LocatedItem tag);
    }


    /**
     * Groups the two holder types; both read a view with id text from their own layouts.
     */
    private static class LocationTagViewHolders {

        private static class TagViewHolder extends FlexibleViewHolder {

            /**
             * Field initializers run after the super constructor, so itemView already holds the
             * inflated layout at this point.
             */
            private ICTextView tagText = (ICTextView) itemView.findViewById(R.id.text);

            public TagViewHolder(LayoutInflater inflater, ViewGroup parent, FlexibleAdapter adapter) {
                super(inflater.inflate(getLayoutResId(), parent, false), adapter);
            }

            public void bindTag(boolean uppercase, final LocatedItem tag, String filter, final LocationTagsAdapter.OnTagSelectedListener listener, boolean indented) {
                // Upper-casing takes precedence over indentation, so an upper-case row is never
                // indented; Locale.ROOT keeps the result the same whatever the device language.
                if (uppercase)
                    tagText.setText(tag.getName().toUpperCase(Locale.ROOT));
                else
                    tagText.setText(indented ? "    " + tag.getName() : tag.getName());

                // A new click listener is set on each bind, so a recycled holder always reports
                // the tag it currently shows.
                itemView.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        listener.onTagSelected(tag);
                    }
                });
            }

            public static int getLayoutResId() {
                return R.layout.ev_popup_location_tags_recycler_item;
            }
        }

        private static class HeaderViewHolder extends FlexibleViewHolder {

            private ICTextView headerText = (ICTextView) itemView.findViewById(R.id.text);

            public HeaderViewHolder(LayoutInflater inflater, ViewGroup parent, FlexibleAdapter adapter) {
                super(inflater.inflate(getLayoutResId(), parent, false), adapter);
            }

            public void bindHeader(LocationTagItems.HeaderItem.HeaderType type, String filter) {
                // CLOSEST always gets the closest title; ALL shows the suggestions title while a
                // filter is typed and the all title otherwise.
                if (type == LocationTagItems.HeaderItem.HeaderType.CLOSEST)
                    headerText.setText(R.string.ev_city_selector_header_closest);
                else {
                    if (filter != null && !filter.isEmpty())
                        headerText.setText(R.string.ev_city_selector_header_suggestions);
                    else
                        headerText.setText(R.string.ev_city_selector_header_all);
                }

            }

            public static int getLayoutResId() {
                return R.layout.ev_popup_location_tags_recycler_item_header;
            }

        }

    }

    private static class LocationTagItems {

        /**
         * One country or city row, carrying everything its holder needs to bind.
         */
        private static class TagItem extends AbstractFlexibleItem {

            private LocatedItem tag;
            private OnTagSelectedListener listener;
            private String filter;
            private boolean uppercase;
            private boolean indented;

            @Override
            public RecyclerView.ViewHolder a(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
                return createViewHolder(adapter, inflater, parent);
            }

            @Override
            public void a(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
                // Forwards to bindViewHolder, casting to TagViewHolder to match the holder that
                // createViewHolder builds.
                bindViewHolder(adapter, (LocationTagViewHolders.TagViewHolder) holder, position, payloads);
            }

            private TagItem(boolean uppercase, LocatedItem tag, OnTagSelectedListener listener, String filter, boolean indented) {
                this.tag = tag;
                this.listener = listener;
                this.filter = filter;
                this.uppercase = uppercase;
                this.indented = indented;
            }

            @Override
            public boolean equals(Object o) {
                if (o instanceof TagItem) {
                    TagItem inItem = (TagItem) o;
                    return this.tag.equals(inItem.tag);
                }
                return false;
            }

            @Override
            public int hashCode() {
                return tag.hashCode();
            }

            @Override
            public int getLayoutRes() {
                return LocationTagViewHolders.TagViewHolder.getLayoutResId();
            }

            public LocationTagViewHolders.TagViewHolder createViewHolder(FlexibleAdapter adapter,
                                                                         LayoutInflater inflater, ViewGroup parent) {
                return new LocationTagViewHolders.TagViewHolder(inflater, parent, adapter);
            }

            public void bindViewHolder(FlexibleAdapter adapter, LocationTagViewHolders.TagViewHolder holder, int position,
                                       List payloads) {
                holder.bindTag(uppercase, tag, filter, listener, indented);
            }

        }

        /**
         * A section header row; its title field holds the filter string, which bindHeader uses to
         * choose the text.
         */
        private static class HeaderItem extends AbstractFlexibleItem {

            private HeaderType type;
            private String title;

            @Override
            public RecyclerView.ViewHolder a(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
                return createViewHolder(adapter, inflater, parent);
            }

            @Override
            public void a(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
                bindViewHolder(adapter, (LocationTagViewHolders.HeaderViewHolder) holder, position, payloads);
            }

            private HeaderItem(HeaderType type, String title) {
                this.title = title;
                this.type = type;
            }

            @Override
            public boolean equals(Object o) {
                if (o instanceof HeaderItem) {
                    HeaderItem inItem = (HeaderItem) o;
                    // Headers compare by type alone, so any two CLOSEST headers are equal, and
                    // likewise any two ALL headers.
                    return this.type.equals(inItem.type);
                }
                return false;
            }

            @Override
            public int hashCode() {
                return type.hashCode();
            }

            @Override
            public int getLayoutRes() {
                return LocationTagViewHolders.HeaderViewHolder.getLayoutResId();
            }

            public LocationTagViewHolders.HeaderViewHolder createViewHolder(FlexibleAdapter adapter,
                                                                            LayoutInflater inflater, ViewGroup parent) {
                return new LocationTagViewHolders.HeaderViewHolder(inflater, parent, adapter);
            }

            public void bindViewHolder(FlexibleAdapter adapter, LocationTagViewHolders.HeaderViewHolder holder, int position,
                                       List payloads) {
                // The stored title is passed as bindHeader's filter argument.
                holder.bindHeader(type, title);
            }

            /**
             * CLOSEST marks the nearby section, and ALL marks the full or filtered list.
             */
            public enum HeaderType {CLOSEST, ALL}
        }
    }

}
