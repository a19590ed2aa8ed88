/*
 * Lays out a place's profile page for a ListView as a flat list of typed rows. rebuildRows walks
 * the place and adds a separator, a header and a separator, then a bordered follow block if the
 * place can have followers, then a bordered block of contact rows, then one row per profile
 * section, each followed by a separator. getView switches on each row's type. Header and
 * description views come from one lazily made builder each, while event, place, offer and gallery
 * rows use builders cached per position in rowBuilders. Follow, contact, border and separator rows
 * come from view holders kept in the view tag. notifyDataSetChanged is overridden to rebuild rows
 * first, so after changing the place the caller must call it for the rows to change.
 */
package ro.dornevik.main.adapters.place;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.controllers.brand.BrandCoverBuilder;
import ro.dornevik.main.controllers.brand.BrandDescriptionBuilder;
import ro.dornevik.main.controllers.brand.BrandEventsBuilder;
import ro.dornevik.main.controllers.brand.BrandGalleryBuilder;
import ro.dornevik.main.controllers.brand.BrandOffersBuilder;
import ro.dornevik.main.controllers.brand.BrandPlacesBuilder;
import ro.dornevik.main.models.api.Contact;
import ro.dornevik.main.models.api.InfoField;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.models.api.ProfileSection;
import ro.dornevik.main.views.place.place_details.BorderViewHolder;
import ro.dornevik.main.views.place.place_details.ContactItemViewHolder;
import ro.dornevik.main.views.place.place_details.PlaceFollowViewHolder;
import ro.dornevik.main.views.place.place_details.PlaceSeparatorViewHolder;

public class PlaceDetailsAdapter extends BaseAdapter {

    // Row view types
    private static class PlaceDetailsAdapterRowTypes {
        /**
         * Values run densely from 0 to 9 so they stay below __Count, which getViewTypeCount
         * returns, and a new type needs __Count raised with it.
         */
        static final int Header = 0;
        static final int Description = 1;
        static final int Follow = 2;
        static final int Border = 3;
        static final int EventList = 4;
        static final int PlaceList = 5;
        static final int OfferList = 6;
        static final int Gallery = 7;
        static final int Separator = 8;
        static final int Contact = 9;
        static final int __Count = 10;
    }

    /**
     * One entry of rows: its view type and, for contact and section rows, the data it binds.
     */
    private static class PlaceDetailsRow {
        /**
         * Boxed, and unboxed on return from getItemViewType.
         */
        private Integer type;
        private Object data;

        private PlaceDetailsRow(Integer type, Object data) {
            this.type = type;
            this.data = data;
        }
    }

    /**
     * One instance of each serves every header row and every description row respectively.
     */
    private BrandCoverBuilder coverBuilder;
    private BrandDescriptionBuilder descriptionBuilder;

    /**
     * In this class only onGalleryOpened, onOpeningHoursClicked, onAddressClicked and
     * onContactClicked are invoked directly, while the list and gallery builders receive the whole
     * listener.
     */
    public interface PlaceDetailsListener {
        void onHeaderClicked();

        void onGalleryOpened();

        void onOpeningHoursClicked();

        void onListItemClicked(ArrayList<Object> items, int i);

        void onPhotoClicked(ArrayList<Object> items, int i);

        void onSectionClicked(ProfileSection section, int position);

        void onContactClicked(Contact contact);

        void onEventClicked(InfoField event);

        void onGalleryClicked(ArrayList<Object> photos, int i);

        void onAddressClicked();

        void onReviewsClicked();

    }

    /**
     * Per-position cache of list builders for event, place, offer and gallery rows. getView pads
     * it with nulls up to the row count, and it never shrinks. A cached builder of another type is
     * replaced, since rebuilt rows can shift.
     */
    private ArrayList<Object> rowBuilders = new ArrayList<>();

    private PlaceDetailsListener listener;

    @Override
    public Object getItem(int i) {
        return getItemModel(i);
    }

    @Override
    public int getViewTypeCount() {
        return PlaceDetailsAdapterRowTypes.__Count;
    }

    @Override
    public int getItemViewType(int position) {
        // Rows exist from construction, so this works before the first notify, but the position
        // must be below getCount.
        return rows.get(position).type;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rebuilding before super keeps getCount and getItemViewType in step with the place when the
     * list re-queries them.
     */
    @Override
    public void notifyDataSetChanged() {
        rebuildRows();
        super.notifyDataSetChanged();
    }

    private void rebuildRows() {

        // For example, a place that can have followers, with 2 contacts and 3 sections, gives 3 +
        // 4 + 5 + 6 = 18 rows.
        rows.clear();
        rows.add(new PlaceDetailsRow(PlaceDetailsAdapterRowTypes.Separator, null));
        rows.add(new PlaceDetailsRow(PlaceDetailsAdapterRowTypes.Header, null));
        rows.add(new PlaceDetailsRow(PlaceDetailsAdapterRowTypes.Separator, null));

        // Dereferences place directly, so it must be non-null from the constructor on.
        if (place.canHaveFollowers()) {

            rows.add(new PlaceDetailsRow(PlaceDetailsAdapterRowTypes.Border, null));
            rows.add(new PlaceDetailsRow(PlaceDetailsAdapterRowTypes.Follow, null));
            rows.add(new PlaceDetailsRow(PlaceDetailsAdapterRowTypes.Border, null));
            rows.add(new PlaceDetailsRow(PlaceDetailsAdapterRowTypes.Separator, null));

        }

        // A null or empty contact list adds nothing, not even borders.
        if (place.getContactDetails() != null && !place.getContactDetails().isEmpty()) {

            rows.add(new PlaceDetailsRow(PlaceDetailsAdapterRowTypes.Border, null));

            for (final Contact contact : place.getContactDetails()) {

                // Contact types outside the four cases below leave the icon at 0.
                int icon = 0;

                switch (contact.getType()) {
                    case PHONE:
                        icon = R.drawable.place_contact_phone;
                        break;
                    case WEBSITE_URL:
                        icon = R.drawable.place_contact_webpage;
                        break;
                    case CONTACT_EMAIL:
                        icon = R.drawable.place_contact_mail;
                        break;
                    case FACEBOOK_URL:
                        icon = R.drawable.place_contact_facebook;
                        break;
                }

                // The label and click listener are fixed when rows are rebuilt, and the listener
                // captures this contact, so taps report it until the next rebuild.
                ContactItemViewHolder.ContactItem item = new ContactItemViewHolder.ContactItem(
                        icon,
                        contact.getDisplayLabel(),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onContactClicked(contact);
                            }
                        });

                rows.add(new PlaceDetailsRow(PlaceDetailsAdapterRowTypes.Contact, item));

            }

            rows.add(new PlaceDetailsRow(PlaceDetailsAdapterRowTypes.Border, null));
            rows.add(new PlaceDetailsRow(PlaceDetailsAdapterRowTypes.Separator, null));

        }

        for (ProfileSection section : place.getProfileSections()) {

            // Any section type not matched below falls back to a Description row.
            Integer type = PlaceDetailsAdapterRowTypes.Description;

            switch (section.getType()) {
                case EVENT_LIST:
                    type = PlaceDetailsAdapterRowTypes.EventList;
                    break;
                case PLACE_LIST:
                    type = PlaceDetailsAdapterRowTypes.PlaceList;
                    break;
                case OFFER_LIST:
                    type = PlaceDetailsAdapterRowTypes.OfferList;
                    break;
                case PHOTO_GALLERY:
                    type = PlaceDetailsAdapterRowTypes.Gallery;
                    break;
            }

            rows.add(new PlaceDetailsRow(type, section));
            rows.add(new PlaceDetailsRow(PlaceDetailsAdapterRowTypes.Separator, null));

        }

    }

    @Override
    public int getCount() {
        return rows.size();
    }

    private Place2 place;
    private Context context;

    public PlaceDetailsAdapter(Context context, Place2 place, PlaceDetailsListener listener) {
        super();
        this.context = context;
        this.place = place;
        this.listener = listener;

        // Rows are built here so the list can query count and types before anyone calls
        // notifyDataSetChanged.
        rebuildRows();
    }

    /**
     * Maps a position to the profile section its row binds, or null for header, follow, border,
     * contact and separator rows.
     */
    public ProfileSection getItemModel(int position) {

        // Contact rows carry a ContactItem and layout rows carry null, so only section rows pass
        // the check below.
        Object data = rows.get(position).data;

        return data instanceof ProfileSection ? (ProfileSection) data : null;

    }

    /**
     * Declared after the constructor, yet instance initializers run before the constructor body,
     * so rebuildRows there sees an empty list.
     */
    private ArrayList<PlaceDetailsRow> rows = new ArrayList<>();

    public View getView(int position, View convertView, final ViewGroup parent) {

        // Padding lets rowBuilders.get(position) below work for every position up to the current
        // row count.
        while (rowBuilders.size() < getCount()) {
            rowBuilders.add(null);
        }

        switch (getItemViewType(position)) {

            case PlaceDetailsAdapterRowTypes.Header: {

                // Created on the first header bind and reused for every later one.
                if (coverBuilder == null) {
                    coverBuilder = new BrandCoverBuilder();
                }

                // The builder receives convertView and the place and decides itself whether to
                // reuse the view.
                return coverBuilder.buildCoverView(
                        convertView,
                        this.place,
                        context,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onGalleryOpened();
                            }
                        });

            }

            case PlaceDetailsAdapterRowTypes.Description: {

                if (descriptionBuilder == null) {
                    descriptionBuilder = new BrandDescriptionBuilder();
                }

                return descriptionBuilder.buildDescriptionView(
                        convertView,
                        rows.get(position).data,
                        context);

            }

            case PlaceDetailsAdapterRowTypes.EventList: {

                // If a rebuild moves, say, an event list to a position that cached an offers
                // builder, the check fails and a fresh events builder replaces it. A builder of
                // the right type is kept even if the section changed, so the section is passed in
                // again on every call.
                if (!(rowBuilders.get(position) instanceof BrandEventsBuilder)) {
                    rowBuilders.set(position, new BrandEventsBuilder());
                }

                return ((BrandEventsBuilder) rowBuilders.get(position)).buildEventsView(
                        convertView,
                        rows.get(position).data,
                        context,
                        listener);

            }

            case PlaceDetailsAdapterRowTypes.PlaceList: {

                // Same per-position cache rule as event lists, keyed on BrandPlacesBuilder.
                if (!(rowBuilders.get(position) instanceof BrandPlacesBuilder)) {
                    rowBuilders.set(position, new BrandPlacesBuilder());
                }

                return ((BrandPlacesBuilder) rowBuilders.get(position)).buildPlacesView(
                        convertView,
                        rows.get(position).data,
                        context,
                        listener);

            }

            case PlaceDetailsAdapterRowTypes.OfferList: {

                // Same per-position cache rule, keyed on BrandOffersBuilder.
                if (!(rowBuilders.get(position) instanceof BrandOffersBuilder)) {
                    rowBuilders.set(position, new BrandOffersBuilder());
                }

                return ((BrandOffersBuilder) rowBuilders.get(position)).buildOffersView(
                        convertView,
                        rows.get(position).data,
                        context,
                        listener);

            }

            case PlaceDetailsAdapterRowTypes.Gallery: {

                // Same per-position cache rule, keyed on BrandGalleryBuilder.
                if (!(rowBuilders.get(position) instanceof BrandGalleryBuilder)) {
                    rowBuilders.set(position, new BrandGalleryBuilder());
                }

                return ((BrandGalleryBuilder) rowBuilders.get(position)).buildGalleryView(
                        convertView,
                        rows.get(position).data,
                        context,
                        listener);

            }

            case PlaceDetailsAdapterRowTypes.Follow: {

                PlaceFollowViewHolder f;

                // The holder is stored in the tag on first creation. A recycled view comes only
                // from a row of the same type, so its tag is a PlaceFollowViewHolder.
                if (convertView == null) {

                    f = new PlaceFollowViewHolder(context, parent);
                    convertView = f.itemView;
                    convertView.setTag(f);

                } else
                    f = (PlaceFollowViewHolder) convertView.getTag();

                // Fresh listeners are attached on every bind, and they route opening hours and
                // address taps to the page listener.
                f.bindFollow(place, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onOpeningHoursClicked();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAddressClicked();
                    }
                });

                return convertView;

            }

            case PlaceDetailsAdapterRowTypes.Border: {

                // Border rows bind no data, so a recycled view is returned unchanged.
                return (convertView == null ? new BorderViewHolder(context, parent).itemView : convertView);

            }

            case PlaceDetailsAdapterRowTypes.Contact: {

                ContactItemViewHolder f;

                if (convertView == null) {

                    f = new ContactItemViewHolder(context, parent);
                    convertView = f.itemView;
                    convertView.setTag(f);

                } else
                    f = (ContactItemViewHolder) convertView.getTag();

                // Rebinds the stored ContactItem each time, since recycled views may have shown
                // another contact.
                f.bind((ContactItemViewHolder.ContactItem) rows.get(position).data);

                return convertView;

            }

            // The default branch also catches any type value without its own case and renders it
            // as a separator.
            case PlaceDetailsAdapterRowTypes.Separator:
            default:
                return (convertView == null ? new PlaceSeparatorViewHolder(context, parent).itemView : convertView);

        }
    }

}
