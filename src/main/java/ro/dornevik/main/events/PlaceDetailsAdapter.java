/*
 * Turns one Place2 into a flat list of typed rows for a ListView and renders each row. buildItems
 * runs in the constructor and fills items with DetailRow entries in display order: a cover block,
 * an optional contact block and an optional about block. getItemViewType exposes each row's type
 * code. createViewByType inflates or reuses the matching holder, keeps it in the view tag, and
 * binds that row's payload. Taps on schedule, phone and address rows are forwarded to the
 * DetailActionListener.
 */
package ro.dornevik.main.events;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.models.api.Contact;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.models.api.InfoField2;
import ro.dornevik.main.views.offline.EVOfflinePlaceItemCover;
import ro.dornevik.main.views.place.place_details.AttributeTitleViewHolder;
import ro.dornevik.main.views.place.place_details.BorderViewHolder;
import ro.dornevik.main.views.place.place_details.ContactItemViewHolder;
import ro.dornevik.main.views.place.place_details.PlaceAttributeViewHolder;
import ro.dornevik.main.views.place.place_details.PlaceDescriptionViewHolder;
import ro.dornevik.main.views.place.place_details.PlaceSeparatorViewHolder;
import ro.dornevik.main.views.place.place_details.SectionTitleViewHolder;
import ro.dornevik.main.views.place.place_details.VerticalSpacingViewHolder;

public class PlaceDetailsAdapter extends BaseAdapter {

    private DetailActionListener listener;
    private Context context;
    private Place2 place;
    /**
     * Rows in display order, filled only by buildItems.
     */
    private ArrayList<DetailRow> items;

    public PlaceDetailsAdapter(Context context, DetailActionListener listener, Place2 place) {
        this.context = context;
        this.listener = listener;
        this.place = place;
        buildItems();
    }

    /**
     * The list is reused if it already exists. A null place leaves it empty, so getCount returns
     * 0.
     */
    private void buildItems() {
        if (this.items == null)
            this.items = new ArrayList<>();
        else
            this.items.clear();

        if (this.place == null)
            return;

        // Cover block: separator, block separator, cover, block separator, separator.
        this.items.add(new DetailRow(0, null));
        this.items.add(new DetailRow(1, null));
        this.items.add(new DetailRow(2, null));
        this.items.add(new DetailRow(1, null));
        this.items.add(new DetailRow(0, null));

        // Only a PHONE contact counts here, because phones are the only contacts that get a row in
        // the contact block below.
        boolean hasPhone = false;
        if (place.getContactDetails() != null && !place.getContactDetails().isEmpty()) {
            for (Contact contact : place.getContactDetails()) {
                if (contact.getType() == Contact.ContactType.PHONE) {
                    hasPhone = true;
                }
            }
        }

        // The contact block appears when there is a schedule, a location or at least one phone. A
        // place with no schedule, no location and only non-phone contacts gets no contact block.
        if (place.getIsOpen() != Place2.OpenStatus.NO_SCHEDULE || place.getLocation() != null || hasPhone) {
            this.items.add(new DetailRow(1, null));

            // Scheduling
            if (place.getIsOpen() != Place2.OpenStatus.NO_SCHEDULE) {
                String scheduleString = context.getResources().getString(R.string.ev_offline_place_schedule);
                SpannableString itemTitle = new SpannableString(scheduleString);
                // The schedule label gets one fixed color across its full length.
                itemTitle.setSpan(new ForegroundColorSpan(Color.parseColor("#9B9B9B")), 0, scheduleString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ContactItemViewHolder.ContactItem item = new ContactItemViewHolder.ContactItem(R.drawable.place_contact_schedule, itemTitle, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onScheduleClick();
                    }
                });
                this.items.add(new DetailRow(4, item));
            }

            // Phone
            if (place.getContactDetails() != null) {
                for (final Contact contact : place.getContactDetails()) {
                    int imageId;

                    // Contacts that are not phones get image id 0 and are skipped, so each phone
                    // gets its own row in list order.
                    if (contact.getType() == Contact.ContactType.PHONE) {
                        imageId = R.drawable.place_contact_phone;
                    } else {
                        imageId = 0;
                    }

                    if (imageId != 0) {
                        ContactItemViewHolder.ContactItem item = new ContactItemViewHolder.ContactItem(imageId, contact.getDisplayLabel(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // contact is final per iteration, so each row reports the contact
                                // it was built from.
                                listener.onContactClick(contact);
                            }
                        });

                        this.items.add(new DetailRow(4, item));
                    }
                }
            }

            // Address
            if (place.getLocation() != null) {
                ContactItemViewHolder.ContactItem item = new ContactItemViewHolder.ContactItem(R.drawable.place_contact_address, place.getLocation().getAddress(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAddressClick();
                    }
                });
                this.items.add(new DetailRow(4, item));
            }

            // Closes the contact block with the same border pair used after the cover.
            this.items.add(new DetailRow(1, null));
            this.items.add(new DetailRow(0, null));
        }

        // A gallery or panorama also opens the about block, but only a description or attributes
        // add rows to it. A place with only a gallery gets the block borders and a single spacing
        // row.
        if (place.getDescription() != null || place.getGallery() != null || place.getPanorama() != null || place.getAttributes() != null) {
            this.items.add(new DetailRow(1, null));

            // About

            // Description
            if (place.getDescription() != null) {
                // The place name is appended directly after the hint string.
                String title = context.getResources().getString(R.string.place_description_title_hint) + place.getName();

                SectionTitleViewHolder.SectionTitleData data = new SectionTitleViewHolder.SectionTitleData(title, -1, R.drawable.place_about_description, null);
                this.items.add(new DetailRow(3, data));
                // The description row carries no payload, because createViewByType reads
                // place.getDescription() when binding it.
                this.items.add(new DetailRow(5, null));

                int height = context.getResources().getDimensionPixelSize(R.dimen.ec_place_details_extra_spacing);
                this.items.add(new DetailRow(7, height));
            }

            // Attributes
            if (place.getAttributes() != null) {
                // Each attribute section adds three rows: its title with icon, its description
                // text, and a spacing row.
                for (InfoField2 section : place.getAttributes()) {
                    AttributeTitleViewHolder.AttributeTitle title = new AttributeTitleViewHolder.AttributeTitle(section.getTitle(), section.getIconUri());
                    this.items.add(new DetailRow(8, title));
                    this.items.add(new DetailRow(6, section.getDescription()));

                    int height = context.getResources().getDimensionPixelSize(R.dimen.ec_place_details_extra_spacing);
                    this.items.add(new DetailRow(7, height));
                }
            }

            // A final spacing row always precedes the closing borders, even when no description or
            // attribute rows were added.
            int height = context.getResources().getDimensionPixelSize(R.dimen.ec_place_details_extra_spacing);
            this.items.add(new DetailRow(7, height));

            this.items.add(new DetailRow(1, null));
            this.items.add(new DetailRow(0, null));
        }

    }

    @Override
    public int getViewTypeCount() {
        // Must cover every type code from 0 to 8, because ListView expects getItemViewType to
        // return values below this count.
        return 9;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are not exposed through getItem or getItemId; both return fixed values.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createViewByType(position, convertView, parent);
    }

    /**
     * ListView only passes a convertView of the same view type, so each case can cast the stored
     * tag to its own holder class. Rows with a payload are bound on every call. Block separators
     * and separators (type 0, handled after the switch) carry no data, so a reused view is
     * returned unchanged.
     */
    public View createViewByType(int position, View view, ViewGroup parent) {
        SectionTitleViewHolder titleHolder;
        AttributeTitleViewHolder attributeTitleViewHolder;
        PlaceAttributeViewHolder attributeTextViewHolder;
        PlaceDescriptionViewHolder descriptionViewHolder;
        VerticalSpacingViewHolder spacingHolder;
        ContactItemViewHolder contactHolder;

        switch (getItemViewType(position)) {
            case 1:
                if (view == null) {
                    return new BorderViewHolder(context, parent).itemView;
                }

                return view;
            case 2:
                if (view == null) {
                    // The cover has no holder and no tag, because the view binds the whole place
                    // itself on every call.
                    view = new EVOfflinePlaceItemCover(context);
                }

                ((EVOfflinePlaceItemCover)view).bind(place);

                return view;
            case 3:
                if (view == null) {
                    titleHolder = new SectionTitleViewHolder(context, parent);

                    view = titleHolder.itemView;
                    view.setTag(titleHolder);
                } else {
                    titleHolder = (SectionTitleViewHolder)view.getTag();
                }

                SectionTitleViewHolder.SectionTitleData data = (SectionTitleViewHolder.SectionTitleData) items.get(position).data;
                titleHolder.bind(data);

                return view;
            case 4:
                if (view == null) {
                    contactHolder = new ContactItemViewHolder(context, parent);

                    view = contactHolder.itemView;
                    view.setTag(contactHolder);
                } else {
                    contactHolder = (ContactItemViewHolder)view.getTag();
                }

                ContactItemViewHolder.ContactItem contactItem = (ContactItemViewHolder.ContactItem) items.get(position).data;
                contactHolder.bind(contactItem);

                return view;
            case 5:
                if (view == null) {
                    descriptionViewHolder = new PlaceDescriptionViewHolder(context, parent);

                    view = descriptionViewHolder.itemView;
                    view.setTag(descriptionViewHolder);
                } else {
                    descriptionViewHolder = (PlaceDescriptionViewHolder) view.getTag();
                }

                descriptionViewHolder.bindDescription(place.getDescription());

                return view;
            case 6:
                if (view == null) {
                    attributeTextViewHolder = new PlaceAttributeViewHolder(context, parent);

                    view = attributeTextViewHolder.itemView;
                    view.setTag(attributeTextViewHolder);
                } else {
                    attributeTextViewHolder = (PlaceAttributeViewHolder) view.getTag();
                }

                String text = (String) items.get(position).data;
                attributeTextViewHolder.bindText(text);

                return view;
            case 7:
                if (view == null) {
                    spacingHolder = new VerticalSpacingViewHolder(context, parent);

                    view = spacingHolder.itemView;
                    view.setTag(spacingHolder);
                } else {
                    spacingHolder = (VerticalSpacingViewHolder)view.getTag();
                }

                // The payload is the Integer pixel height boxed in buildItems, and this cast
                // unboxes it.
                int height = (int)items.get(position).data;
                spacingHolder.setHeight(height);

                return view;
            case 8:
                if (view == null) {
                    attributeTitleViewHolder = new AttributeTitleViewHolder(context, parent);

                    view = attributeTitleViewHolder.itemView;
                    view.setTag(attributeTitleViewHolder);
                } else {
                    attributeTitleViewHolder = (AttributeTitleViewHolder)view.getTag();
                }

                AttributeTitleViewHolder.AttributeTitle title = (AttributeTitleViewHolder.AttributeTitle) items.get(position).data;
                attributeTitleViewHolder.bind(title);

                return view;

        }

        // Only type 0, the separator, reaches this point, since it is the one type the switch does
        // not handle.
        if (view == null) {
            return new PlaceSeparatorViewHolder(context, parent).itemView;
        }

        return view;
    }

    /**
     * A row is a type code plus a payload. Separators, block separators, the cover and the
     * description carry null, because they need no data or read it from the place directly.
     */
    private static class DetailRow {

        /**
         * Type 0 - Separator
         * Type 1 - Block separator
         * Type 2 - Cover
         * Type 3 - Section title
         * Type 4 - Contact item
         * Type 5 - Description
         * Type 6 - Attribute text
         * Type 7 - Vertical spacing
         * Type 8 - Attribute title
         */

        private Integer type;
        private Object data;

        private DetailRow(Integer type, Object data) {
            this.type = type;
            this.data = data;
        }

    }

    /**
     * Schedule and address rows call their methods with no argument, while each phone row passes
     * the Contact it was built from.
     */
    public interface DetailActionListener {
        void onScheduleClick();
        void onContactClick(Contact contact);
        void onAddressClick();
    }

}
