/*
 * Turns one Place2 into a flat, ordered list of typed rows and renders them through a BaseAdapter
 * for a place details screen. The constructor calls buildItems once, which checks the place's
 * optional parts in a fixed order: cover, city card, follow, producer tables, video, actions and
 * menus, schedule and contacts, about section, edit suggestion, boards, linked profiles, ratings
 * and owners. For each row it appends an AdapterItem that pairs an integer view type with the data
 * that row needs. getView then switches on that type, builds or reuses a view holder kept in the
 * view's tag, and binds it from the row data or straight from the shared place. Clicks built here
 * are forwarded to the single PlaceDetailsListener passed in.
 */
package ro.dornevik.main.ui.adapters.placedetails;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.helpers.date.SmartDate;
import ro.dornevik.main.models.api.Contact;
import ro.dornevik.main.models.api.ContactGroup;
import ro.dornevik.main.models.api.InfoField;
import ro.dornevik.main.models.api.ModelCategory;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.models.api.Profile;
import ro.dornevik.main.models.api.InfoField2;
import ro.dornevik.main.models.api.ProfileGroup;
import ro.dornevik.main.models.api.Review;
import ro.dornevik.main.models.api.TimeRange;
import ro.dornevik.main.models.api.UserProfile;
import ro.dornevik.main.toolbox.recycler_view.ICLinearLayoutManager;
import ro.dornevik.main.views.place.place_details.AttributeTitleViewHolder;
import ro.dornevik.main.views.place.place_details.BoardsViewHolder;
import ro.dornevik.main.views.place.place_details.BorderViewHolder;
import ro.dornevik.main.views.place.place_details.CityCardViewHolder;
import ro.dornevik.main.views.place.place_details.ContactActionsViewHolder;
import ro.dornevik.main.views.place.place_details.ContactItemViewHolder;
import ro.dornevik.main.views.place.place_details.ContactMapViewHolder;
import ro.dornevik.main.views.place.place_details.CoverViewHolder;
import ro.dornevik.main.views.place.place_details.PlaceActionViewHolder;
import ro.dornevik.main.views.place.place_details.PlaceAttributeViewHolder;
import ro.dornevik.main.views.place.place_details.PlaceDescriptionViewHolder;
import ro.dornevik.main.views.place.place_details.PlaceEventsViewHolder;
import ro.dornevik.main.views.place.place_details.PlaceFollowViewHolder;
import ro.dornevik.main.views.place.place_details.PlaceGalleryViewHolder;
import ro.dornevik.main.views.place.place_details.PlaceLinkedProfilesViewHolder;
import ro.dornevik.main.views.place.place_details.PlaceOffersViewHolder;
import ro.dornevik.main.views.place.place_details.PlacePanoramaViewHolder;
import ro.dornevik.main.views.place.place_details.PlaceRedeemViewHolder;
import ro.dornevik.main.views.place.place_details.PlaceSeparatorViewHolder;
import ro.dornevik.main.views.place.place_details.ProducerTableViewHolder;
import ro.dornevik.main.views.place.place_details.RedeemNoManagerViewHolder;
import ro.dornevik.main.views.place.place_details.RedeemUserManagesViewHolder;
import ro.dornevik.main.views.place.place_details.SectionTitleViewHolder;
import ro.dornevik.main.views.place.place_details.SuggestEditViewHolder;
import ro.dornevik.main.views.place.place_details.UpdatedAtViewHolder;
import ro.dornevik.main.views.place.place_details.VerticalSpacingViewHolder;
import ro.dornevik.main.views.place.place_details.YoutubeViewHolder;
import ro.dornevik.main.views.rating.LeaveRatingViewHolder;
import ro.dornevik.main.views.rating.RatingItemViewHolder;
import ro.dornevik.main.views.rating.RatingsHeaderViewHolder;

/**
 * Rows are fixed once built: the constructor is the only caller of buildItems and place is never
 * reassigned, so the row list and the place data that getView reads stay in step for the adapter's
 * whole life.
 */
public class PlaceDetailsAdapter extends BaseAdapter {

    /**
     * Used to inflate every view holder and to read strings, colours and dimensions while rows are
     * built, so it must be set before buildItems runs.
     */
    private Context context;
    /**
     * Receives user actions. It is captured by the anonymous click listeners made in buildItems
     * and getView, and handed whole to several holders (types 4, 5, 7, 8, 12, 15, 16 through its
     * row data, 23, 27 and 29) so they can report their own events.
     */
    private PlaceDetailsListener listener;

    /**
     * One entry per list row, in display order. getCount, getItemViewType and getView all index
     * into it by the position the list passes in.
     */
    private ArrayList<AdapterItem> items;
    /**
     * Source of most bound data. Several getView cases read it directly instead of from row data,
     * which works only because buildItems adds their row when the matching part of the place is
     * non-null.
     */
    private Place2 place;

    /**
     * The fields must be assigned before buildItems is called, because it reads context, listener
     * and place. With a null place the adapter shows no rows.
     */
    public PlaceDetailsAdapter(Context context, PlaceDetailsListener listener, Place2 place){
        this.context = context;
        this.listener = listener;
        this.place = place;
        buildItems();
    }

    /**
     * Builds the row list from place in a fixed block order. Most blocks are framed by border rows
     * (type 1) and end with a separator row (type 0). For a place whose optional parts are all
     * absent only the cover block is added: types 0, 1, 2, 1, 0, so getCount returns 5. Each guard
     * below calls getters on place, so a list getter that the code calls isEmpty or iterates on
     * must return a list, not null.
     */
    private void buildItems(){
        // Clears the existing list rather than replacing it, so the same list object keeps holding
        // the current rows; on the first call it does not exist yet and is created.
        if (items == null)
            items = new ArrayList<>();
        else
            items.clear();

        // A null place leaves the list empty, so getCount returns 0 and there is no position for
        // getView to render.
        if (place == null)
            return;

        // The cover block is added for every non-null place. The cover row (type 2) carries no
        // data; getView binds it from place and routes its click to onHeaderClicked.
        items.add(new AdapterItem(0,null));
        items.add(new AdapterItem(1,null));
        items.add(new AdapterItem(2,null));
        items.add(new AdapterItem(1,null));
        items.add(new AdapterItem(0,null));

        // A city card adds one bordered type 29 row. Its holder is bound from place and the
        // listener, not from row data.
        if (place.getCityCard() != null) {
            items.add(new AdapterItem(1,null));
            items.add(new AdapterItem(29,null));
            items.add(new AdapterItem(1,null));
            items.add(new AdapterItem(0,null));
        }

        // Places that can have followers get one type 3 row, whose two buttons report
        // onHeaderActionA and onHeaderActionB.
        if (place.canHaveFollowers()) {
            items.add(new AdapterItem(1, null));
            items.add(new AdapterItem(3, null));
            items.add(new AdapterItem(1, null));
            items.add(new AdapterItem(0, null));
        }

        // One leading separator, then for each producer category a type 28 row carrying that
        // category followed by two separators. Two categories give 1 + 2 × 3 = 7 rows. No border
        // rows are used in this block.
        if (!place.getTableProducers().isEmpty()) {
            items.add(new AdapterItem(0, null));

            for (ModelCategory tableProducer : place.getTableProducers()) {
                items.add(new AdapterItem(28, tableProducer));
                items.add(new AdapterItem(0, null));
                items.add(new AdapterItem(0, null));
            }

        }

        // A video URL adds one bordered type 27 row; the holder reads the video data from place
        // when bound.
        if (place.getVideoUrl() != null) {
            items.add(new AdapterItem(1,null));
            items.add(new AdapterItem(27,null));
            items.add(new AdapterItem(1,null));
            items.add(new AdapterItem(0,null));
        }

        // Adds the default actions row (type 4). getView reads place.getDefaultActions() directly,
        // so this row must appear only while that value is non-null.
        if (place.getDefaultActions() != null){
            items.add(new AdapterItem(1,null));
            if (place.getDefaultActions() != null) {
                items.add(new AdapterItem(4, null));
            }
            items.add(new AdapterItem(1,null));
            items.add(new AdapterItem(0,null));
        }

        // The block is added when any of the six conditions holds, and each part is tested again
        // inside, so only matching rows appear. With only actions present the block is border,
        // type 5, spacing, border, separator.
        if (place.getActions() != null
                || place.getHasEvents()
                || place.getHasOffers()
                || place.getHasMenu()
                || place.getHasPriceList()
                || (place.getDailyMenuCount() > 0)){

            items.add(new AdapterItem(1,null));
            if (place.getActions() != null) {
                items.add(new AdapterItem(5, null));
            }

            // Each feature section is a type 6 title row built with a label, a count, an icon and
            // a click handler, followed by its own content rows.
            if (place.getHasEvents()){
                final SectionTitleViewHolder.SectionTitleData eventsItem = new SectionTitleViewHolder.SectionTitleData(context.getResources().getString(R.string.place_horeca_events),
                        place.getUpcomingEventsCount(), R.drawable.place_events, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onEventsClicked();
                    }
                });
                items.add(new AdapterItem(6, eventsItem));
                // A new ScrollPosition is made per carousel row and kept as that row's data, so
                // the same instance is handed to the holder every time the row is bound, even
                // after its view is recycled for another row.
                items.add(new AdapterItem(7, new ICLinearLayoutManager.ScrollPosition()));
                // The spacing row stores a pixel size read from a dimension resource; getView
                // applies it as the height of a type 20 row.
                int extraSpacing = context.getResources().getDimensionPixelSize(R.dimen.ec_place_horeca_extra_spacing);
                items.add(new AdapterItem(20, extraSpacing));
            }

            // Offers follow the same pattern as events: title with the active offers count, type 8
            // carousel, then spacing.
            if (place.getHasOffers()){
                final SectionTitleViewHolder.SectionTitleData offersItem = new SectionTitleViewHolder.SectionTitleData(context.getResources().getString(R.string.place_horeca_offers),
                        place.getActiveOffersCount(), R.drawable.place_offers, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onOffersClicked();
                    }
                });
                items.add(new AdapterItem(6, offersItem));
                items.add(new AdapterItem(8, new ICLinearLayoutManager.ScrollPosition()));
                int extraSpacing = context.getResources().getDimensionPixelSize(R.dimen.ec_place_horeca_extra_spacing);
                items.add(new AdapterItem(20, extraSpacing));
            }

            // Menu and price list share one slot: when both flags are set only the menu title is
            // added, and neither gets a content row of its own here.
            if (place.getHasMenu()){
                final SectionTitleViewHolder.SectionTitleData menuItem = new SectionTitleViewHolder.SectionTitleData(context.getResources().getString(R.string.place_horeca_menu),
                        place.getMenuProductCount(), R.drawable.place_menu, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onMenuClicked();
                    }
                });
                items.add(new AdapterItem(6, menuItem));
            } else if (place.getHasPriceList()){
                final SectionTitleViewHolder.SectionTitleData priceListItem = new SectionTitleViewHolder.SectionTitleData(context.getResources().getString(R.string.place_horeca_price_list),
                        place.getPriceListCount(), R.drawable.place_price_list, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPriceListClicked();
                    }
                });
                items.add(new AdapterItem(6, priceListItem));
            }

            // The daily menu count is both the condition and the number shown on the title row; a
            // count of zero or less adds nothing.
            if (place.getDailyMenuCount() > 0){
                final SectionTitleViewHolder.SectionTitleData dailyMenuItem = new SectionTitleViewHolder.SectionTitleData(context.getResources().getString(R.string.place_horeca_daily_menus),
                        place.getDailyMenuCount(), R.drawable.place_daily_menus, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onDailyMenusClicked();
                    }
                });
                items.add(new AdapterItem(6, dailyMenuItem));
            }

            // This trailing spacing row is added whatever mix of parts triggered the block, so a
            // block with events ends with two spacing rows in a row.
            int extraSpacing = context.getResources().getDimensionPixelSize(R.dimen.ec_place_horeca_extra_spacing);
            items.add(new AdapterItem(20, extraSpacing));

            items.add(new AdapterItem(1,null));
            items.add(new AdapterItem(0,null));
        }

        // The block appears when the place has a schedule status other than NO_SCHEDULE, a
        // location or at least one contact. Rows come in order: schedule, then contacts, then
        // address and map.
        if (place.getIsOpen() != Place2.OpenStatus.NO_SCHEDULE
                || place.getLocation() != null
                || !place.getContactDetails().isEmpty()){

            items.add(new AdapterItem(1,null));

            // The schedule row shows an open or closed label followed by today's hours in
            // brackets.
            if (place.getIsOpen() != Place2.OpenStatus.NO_SCHEDULE){
                String businessHours;

                // No hours for today, whether the hours object is null or its range list is empty,
                // is shown as " - ".
                if (place.getTodayBusinessHours() == null
                        || place.getTodayBusinessHours().getValues().size() == 0)
                businessHours = " - ";
                else {
                    // Ranges are joined with ", " placed before every range but the first. For two
                    // ranges whose hours print as 09:00 to 12:00 and 14:00 to 18:00 the text
                    // becomes "09:00 - 12:00, 14:00 - 18:00".
                    StringBuilder bldHours = new StringBuilder("");
                    for (TimeRange range : place.getTodayBusinessHours().getValues()){
                        if (bldHours.length() != 0)
                            bldHours.append(", ");

                        bldHours.append(range.getStartHour());
                        bldHours.append(" - ");
                        bldHours.append(range.getEndHour());
                    }

                    businessHours = bldHours.toString();
                }

                SpannableString formattedSchedule;

                // Only CLOSED gets the closed label; any other status that passed the NO_SCHEDULE
                // check is shown with the open label.
                if (place.getIsOpen() == Place2.OpenStatus.CLOSED){
                    String openLabel = context.getResources().getString(R.string.place_now_closed_text);
                    formattedSchedule = new SpannableString(openLabel + " (" + businessHours + ")");
                    // The first span colours just the label, from 0 to its length; the second
                    // colours the rest, starting at the space. For a four-character label and the
                    // text "xxxx (09:00 - 12:00)", 20 characters long, the spans cover 0–4 and
                    // 4–20.
                    formattedSchedule.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.ev_place_now_closed)), 0, openLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    formattedSchedule.setSpan(new ForegroundColorSpan(Color.parseColor("#9B9B9B")), openLabel.length(), formattedSchedule.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                else {
                    String openLabel = context.getResources().getString(R.string.place_now_open_text);
                    formattedSchedule = new SpannableString(openLabel + " (" + businessHours + ")");
                    // Same span layout as the closed case, with the open colour on the label.
                    formattedSchedule.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.ev_place_now_open)), 0, openLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    formattedSchedule.setSpan(new ForegroundColorSpan(Color.parseColor("#9B9B9B")), openLabel.length(), formattedSchedule.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }


                // The schedule becomes a type 9 contact row; tapping it calls onScheduleClicked.
                ContactItemViewHolder.ContactItem scheduleItem = new ContactItemViewHolder.ContactItem(R.drawable.place_contact_schedule,formattedSchedule, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onScheduleClicked();
                    }
                });

                items.add(new AdapterItem(9,scheduleItem));
            }

            // Each contact gets one type 9 row, in list order, placed after the schedule row and
            // before the address.
            for (final Contact contactItem : place.getContactDetails()){
                // Contact types other than the four handled below leave the icon id at 0.
                int iconResId = 0;

                switch (contactItem.getType()){
                    case PHONE:{
                        iconResId = R.drawable.place_contact_phone;
                        break;
                    }
                    case CONTACT_EMAIL:{
                        iconResId = R.drawable.place_contact_mail;
                        break;
                    }
                    case WEBSITE_URL:{
                        iconResId = R.drawable.place_contact_webpage;
                        break;
                    }
                    case FACEBOOK_URL:{
                        iconResId = R.drawable.place_contact_facebook;
                        break;
                    }
                }
                // contactItem is final so each anonymous listener captures the contact of its own
                // iteration, and each row reports its own contact through onContactSelected.
                ContactItemViewHolder.ContactItem item = new ContactItemViewHolder.ContactItem(iconResId, contactItem.getDisplayLabel(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onContactSelected(contactItem);
                    }
                });

                items.add(new AdapterItem(9,item));
            }

            // A location adds the address as a type 9 row and then a type 10 map row. Both report
            // onAddressClicked, and the map row reads the location from place when bound.
            if (place.getLocation() != null){
                ContactItemViewHolder.ContactItem addressItem = new ContactItemViewHolder.ContactItem(R.drawable.place_contact_address, place.getLocation().getAddress(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAddressClicked();
                    }
                });

                items.add(new AdapterItem(9,addressItem));
                items.add(new AdapterItem(10,null));
            }

            items.add(new AdapterItem(1,null));
            items.add(new AdapterItem(0,null));
        }

        // The about block appears when any of description, gallery, panorama or attributes is
        // non-null; each then adds only its own rows.
        if (place.getDescription() != null
                || place.getGallery() != null
                || place.getPanorama() != null
                || place.getAttributes() != null){

            items.add(new AdapterItem(1,null));
            if (place.getDescription() != null){
                // The title is the hint string with the place name appended. It is passed a count
                // of -1 and no click handler.
                final String description = context.getResources().getString(R.string.place_description_title_hint) + place.getName();
                SectionTitleViewHolder.SectionTitleData descData = new SectionTitleViewHolder.SectionTitleData(description, -1,R.drawable.place_about_description,null);

                // The description title is followed by a type 11 row, which reads the text from
                // place when bound, and by spacing.
                items.add(new AdapterItem(6,descData));
                items.add(new AdapterItem(11,null));
                int extraSpacing = context.getResources().getDimensionPixelSize(R.dimen.ec_place_details_extra_spacing);
                items.add(new AdapterItem(20, extraSpacing));
            }

            if (place.getGallery() != null){
                String galleryTitle = context.getResources().getString(R.string.place_image_gallery_title);
                // The count shown is the number of large images, and tapping the title opens that
                // list at index 0.
                SectionTitleViewHolder.SectionTitleData gallery = new SectionTitleViewHolder.SectionTitleData(galleryTitle, place.getGallery().getLargeImages().size(), R.drawable.place_about_gallery,new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the gallery from place again when clicked rather than capturing it
                        // here.
                        listener.onImagesOpened(place.getGallery().getLargeImages(),0);
                    }
                });

                items.add(new AdapterItem(6, gallery));
                items.add(new AdapterItem(12, new ICLinearLayoutManager.ScrollPosition()));
                int extraSpacing = context.getResources().getDimensionPixelSize(R.dimen.ec_place_details_extra_spacing);
                items.add(new AdapterItem(20, extraSpacing));
            }

            // The panorama title has no click handler; the type 13 row below it reads the panorama
            // URL from place and reports onPanoramaClicked.
            if (place.getPanorama() != null){
                String panoramaTitle = context.getResources().getString(R.string.place_panorama_title);
                SectionTitleViewHolder.SectionTitleData panorama = new SectionTitleViewHolder.SectionTitleData(panoramaTitle, -1,R.drawable.place_about_panorama,null);

                items.add(new AdapterItem(6, panorama));
                items.add(new AdapterItem(13, null));
            }

            if (place.getAttributes() != null){

                // Each attribute adds three rows: a type 21 title carrying its title and icon URI,
                // a type 14 row carrying its description string, and spacing.
                for (InfoField2 attribute : place.getAttributes()) {
                    AttributeTitleViewHolder.AttributeTitle title = new AttributeTitleViewHolder.AttributeTitle(attribute.getTitle(), attribute.getIconUri());
                    items.add(new AdapterItem(21, title));
                    items.add(new AdapterItem(14, attribute.getDescription()));

                    int extraSpacing = context.getResources().getDimensionPixelSize(R.dimen.ec_place_details_extra_spacing);
                    items.add(new AdapterItem(20, extraSpacing));
                }
            }


            // The updated-at row sits inside this block, so it appears only when at least one of
            // description, gallery, panorama or attributes exists. The raw string is stored here
            // and parsed into a SmartDate each time the row is bound.
            if (place.getUpdatedAt() != null){
                items.add(new AdapterItem(26,place.getUpdatedAt()));
            }

            // One more spacing row closes the about block; after the last attribute this follows
            // that attribute's own spacing.
            int extraSpacing = context.getResources().getDimensionPixelSize(R.dimen.ec_place_details_extra_spacing);
            items.add(new AdapterItem(20, extraSpacing));

            items.add(new AdapterItem(1,null));
            items.add(new AdapterItem(0,null));
        }

        // An edit form URL adds a bordered type 25 row, whose click calls onSuggestEditClicked.
        if (place.getEditFormUrl() != null){
            items.add(new AdapterItem(1,null));
            items.add(new AdapterItem(25,listener));
            items.add(new AdapterItem(1,null));
            items.add(new AdapterItem(0,null));
        }

        // A positive board count adds a titled type 15 carousel. The title's count is the board
        // count, and tapping it calls onPanelsClicked.
        if (place.getBoardsCount() > 0){
            items.add(new AdapterItem(1,null));

            String panelsTitleHelper = context.getResources().getString(R.string.place_panels_title_hint);
            String panelsTitle = panelsTitleHelper + place.getName();

            // The title is hint + name, coloured in two spans split at the hint's length. For a
            // 10-character hint and a 5-character name the spans cover 0–10 in the section title
            // colour and 10–15 in a fixed parsed colour.
            SpannableString title = new SpannableString(panelsTitle);
            title.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.ev_place_section_title)),0,panelsTitleHelper.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            title.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")),panelsTitleHelper.length(),title.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            SectionTitleViewHolder.SectionTitleData panelsItem = new SectionTitleViewHolder.SectionTitleData(title, place.getBoardsCount(), R.drawable.place_panels,new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPanelsClicked();
                }
            });

            items.add(new AdapterItem(6, panelsItem));
            items.add(new AdapterItem(15, new ICLinearLayoutManager.ScrollPosition()));

            // This block's trailing spacing uses its own dimension, unlike the horizontal and
            // about sections.
            int extraSpacing = context.getResources().getDimensionPixelSize(R.dimen.ec_place_boards_padding_left_right_bottom);
            items.add(new AdapterItem(20, extraSpacing));

            items.add(new AdapterItem(1,null));
            items.add(new AdapterItem(0,null));
        }

        // Each linked profile group becomes a separate bordered block with its label as title and
        // its own type 16 carousel. The carousel's data holds that group's profiles, the listener
        // and a new ScrollPosition of its own.
        if (place.getLinkedProfiles() != null && place.getLinkedProfiles().size() > 0){

            for (ProfileGroup linkedProfile : place.getLinkedProfiles()){
                items.add(new AdapterItem(1,null));

                SectionTitleViewHolder.SectionTitleData linkedProfilesTitle = new SectionTitleViewHolder.SectionTitleData(linkedProfile.getLabel(), -1, R.drawable.place_linked_profile,null);

                items.add(new AdapterItem(6, linkedProfilesTitle));
                items.add(new AdapterItem(16, new PlaceLinkedProfilesViewHolder.LinkedProfilesData(linkedProfile.getProfiles(), listener, new ICLinearLayoutManager.ScrollPosition())));

                int extraSpacing = context.getResources().getDimensionPixelSize(R.dimen.ec_place_linked_profile_padding_left_right_bottom);
                items.add(new AdapterItem(20, extraSpacing));

                items.add(new AdapterItem(1,null));
                items.add(new AdapterItem(0,null));
            }
        }

        // Non-null ratings always add the leave-rating row (type 19). The summary header is added
        // only when the count is positive, and each most recent review adds one type 18 row, in
        // list order, between them.
        if (place.getRatings() != null){
            items.add(new AdapterItem(1,null));

            if (place.getRatings().getCount() > 0)
                items.add(new AdapterItem(17,null));

            if (place.getRatings().getMostRecent() != null){
                for (Review review: place.getRatings().getMostRecent()) {
                    items.add(new AdapterItem(18,review));
                }
            }

            items.add(new AdapterItem(19,null));
            items.add(new AdapterItem(1,null));
            items.add(new AdapterItem(0,null));
        }

        // The owners block has three outcomes: a redeem row when there are no managers, a promo
        // row (type 24) when the current user's access profile is marked as theirs, and a redeem
        // carousel (type 23) for any other profile.
        if (place.getOwners() != null){

            // With no managers, the type 22 row is added only when there is a redeem link. It
            // has none of the border or separator rows the other blocks use.
            if (place.getOwners().getUsers().isEmpty()){

                // Calls isEmpty on the redeem URL, so it must be non-null whenever the users list
                // is empty.
                if (!place.getOwners().getRedeemAccountUrl().isEmpty())
                    items.add(new AdapterItem(22, null));
            }
            else if (place.getOwners().getAccessProfile() == null){
                // Managers exist but the current user's access profile is null, so nothing is added.
                return;
            }
            else if (place.getOwners().getAccessProfile().isMine()){
                // When the access profile is the current user's, a bordered type 24 row is added;
                // its click calls onPromoClicked.
                items.add(new AdapterItem(1,null));
                items.add(new AdapterItem(24, null));
                items.add(new AdapterItem(1,null));
                items.add(new AdapterItem(0,null));
            }
            else {
                items.add(new AdapterItem(1,null));
                // A bordered type 23 row with its own ScrollPosition; the holder gets the place
                // and the listener when bound.
                items.add(new AdapterItem(23, new ICLinearLayoutManager.ScrollPosition()));
                items.add(new AdapterItem(1,null));
                items.add(new AdapterItem(0,null));
            }
        }

    }

    /**
     * The number of rows built by buildItems; it is zero for a null place.
     */
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Rows expose no item object; getView reads each row's data from items itself.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * Every row reports id 0. hasStableIds keeps the BaseAdapter default, so nothing in the list
     * relies on these ids.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * buildItems uses every type from 0 to 29, which is exactly 30 values. getItemViewType must
     * stay within 0 to this count minus one, so a new row type needs this raised.
     */
    @Override
    public int getViewTypeCount() {
        return 30;
    }

    /**
     * Unboxes the Integer stored in AdapterItem. It is never null, because every AdapterItem here
     * is built from an int literal.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).viewType;
    }

    /**
     * The list passes back a recycled view only for a row of the same view type. That is why each
     * case can cast convertView's tag to its own holder class, which it stored there when the view
     * was first made. Each bind runs again on every call, so holders must reset any state that
     * differs between rows of one type.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)){
            // Separator and border rows have no content, so a recycled view is returned unchanged
            // with no binding.
            case 0:{
                if(convertView == null)
                    return new PlaceSeparatorViewHolder(context,parent).itemView;

                return convertView;
            }
            case 1:{
                if (convertView == null)
                    return new BorderViewHolder(context,parent).itemView;

                return convertView;
            }
            // The pattern here repeats in the cases below: make a holder and keep it in the view's
            // tag on first use, fetch it from the tag on reuse, then bind.
            case 2:{// place header item
                CoverViewHolder holder;

                if (convertView == null) {
                    holder = new CoverViewHolder(context, parent);
                    convertView = holder.itemView;

                    convertView.setTag(holder);
                }
                else {
                    holder = (CoverViewHolder) convertView.getTag();
                }

                // A new click listener is made on every bind; it calls onHeaderClicked.
                holder.bind(place, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onHeaderClicked();
                    }
                });
                return convertView;
            }
            case 29:{
                CityCardViewHolder holder;

                if (convertView == null) {
                    holder = new CityCardViewHolder(context, parent);
                    convertView = holder.itemView;

                    convertView.setTag(holder);
                }
                else {
                    holder = (CityCardViewHolder) convertView.getTag();
                }

                // The city card holder gets the listener itself and reports its own clicks.
                holder.bind(place,listener);
                return convertView;
            }
            case 3:{
                PlaceFollowViewHolder holder;

                if (convertView == null) {
                    holder = new PlaceFollowViewHolder(context, parent);
                    convertView = holder.itemView;

                    convertView.setTag(holder);
                }
                else {
                    holder = (PlaceFollowViewHolder) convertView.getTag();
                }

                // The first listener calls onHeaderActionA and the second onHeaderActionB.
                holder.bindFollow(place, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onHeaderActionA();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onHeaderActionB();
                    }
                });

                return convertView;
            }
            case 4:{
                PlaceActionViewHolder holder;

                if (convertView == null) {
                    holder = new PlaceActionViewHolder(context, parent);
                    convertView = holder.itemView;

                    convertView.setTag(holder);
                }
                else {
                    holder = (PlaceActionViewHolder) convertView.getTag();
                }

                // Reads default actions from place directly; the type 4 row exists only when they
                // are non-null.
                holder.bindActions(place.getDefaultActions().getActions(), listener);
                return convertView;
            }
            case 5:{
                ContactActionsViewHolder holder;

                if (convertView == null) {
                    holder = new ContactActionsViewHolder(context, parent);
                    convertView = holder.itemView;

                    convertView.setTag(holder);
                }
                else {
                    holder = (ContactActionsViewHolder) convertView.getTag();
                }

                // Reads the actions from place directly; the type 5 row is added only when they
                // are non-null.
                holder.bindActions(context,place.getActions().getActions(), listener);
                return convertView;
            }
            case 6:{
                SectionTitleViewHolder holder;
                if (convertView == null) {
                    holder = new SectionTitleViewHolder(context, parent);
                    convertView = holder.itemView;

                    convertView.setTag(holder);
                }
                else {
                    holder = (SectionTitleViewHolder) convertView.getTag();
                }

                // Every type 6 row gets a SectionTitleData in buildItems, so this cast matches the
                // row data.
                holder.bind((SectionTitleViewHolder.SectionTitleData) items.get(position).data);
                return convertView;
            }
            case 7:{
                PlaceEventsViewHolder holder;

                if (convertView == null) {
                    holder = new PlaceEventsViewHolder(context, parent);
                    convertView = holder.itemView;

                    convertView.setTag(holder);
                }
                else {
                    holder = (PlaceEventsViewHolder) convertView.getTag();
                }

                // Binds the events carousel from place, with the ScrollPosition stored in this
                // row's data.
                holder.bindEvents(context, place, listener, (ICLinearLayoutManager.ScrollPosition) items.get(position).data);
                return convertView;
            }
            case 8:{
                PlaceOffersViewHolder holder;

                if (convertView == null) {
                    holder = new PlaceOffersViewHolder(context, parent);
                    convertView = holder.itemView;

                    convertView.setTag(holder);
                }
                else {
                    holder = (PlaceOffersViewHolder) convertView.getTag();
                }

                // Same as the events case, for the offers carousel.
                holder.bindOffers(context, place, listener, (ICLinearLayoutManager.ScrollPosition) items.get(position).data);
                return convertView;
            }
            case 9:{
                ContactItemViewHolder holder;

                if (convertView == null) {
                    holder = new ContactItemViewHolder(context, parent);
                    convertView = holder.itemView;

                    convertView.setTag(holder);
                }
                else {
                    holder = (ContactItemViewHolder) convertView.getTag();
                }

                // Schedule, contact and address rows all use type 9 and differ only in their
                // ContactItem data.
                holder.bind((ContactItemViewHolder.ContactItem) items.get(position).data);
                return convertView;
            }
            case 10:{
                ContactMapViewHolder holder;
                if (convertView == null) {
                    holder = new ContactMapViewHolder(context, parent);
                    convertView = holder.itemView;

                    convertView.setTag(holder);
                }
                else {
                    holder = (ContactMapViewHolder) convertView.getTag();
                }

                // place.getLocation() is non-null here because the type 10 row is added only under
                // that check. The click goes to the same handler as the address row.
                holder.bind(place.getLocation(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAddressClicked();
                    }
                });
                return convertView;
            }
            case 11:{
                PlaceDescriptionViewHolder holder;

                if (convertView == null) {
                    holder = new PlaceDescriptionViewHolder(context, parent);
                    convertView = holder.itemView;

                    convertView.setTag(holder);
                }
                else {
                    holder = (PlaceDescriptionViewHolder) convertView.getTag();
                }

                // Reads the description text from place, not from the row, since the type 11 row
                // carries no data.
                holder.bindDescription(place.getDescription());
                return convertView;
            }
            case 12:{
                PlaceGalleryViewHolder holder;

                if (convertView == null) {
                    holder = new PlaceGalleryViewHolder(context, parent);
                    convertView = holder.itemView;

                    convertView.setTag(holder);
                }
                else {
                    holder = (PlaceGalleryViewHolder) convertView.getTag();
                }

                // Gets the gallery from place and the carousel's ScrollPosition from the row data.
                holder.bindGallery(context,place.getGallery(),listener,(ICLinearLayoutManager.ScrollPosition) items.get(position).data);
                return convertView;
            }
            case 13:{
                PlacePanoramaViewHolder holder;

                if (convertView == null) {
                    holder = new PlacePanoramaViewHolder(context, parent);
                    convertView = holder.itemView;

                    convertView.setTag(holder);
                }
                else {
                    holder = (PlacePanoramaViewHolder) convertView.getTag();
                }

                // The panorama is non-null here, as the type 13 row is added only when it exists.
                holder.bindPanorama(place.getPanorama().getUrl(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPanoramaClicked();
                    }
                });
                return convertView;
            }
            case 14:{
                PlaceAttributeViewHolder holder;

                if (convertView == null) {
                    holder = new PlaceAttributeViewHolder(context, parent);
                    convertView = holder.itemView;

                    convertView.setTag(holder);
                }
                else {
                    holder = (PlaceAttributeViewHolder) convertView.getTag();
                }

                // Type 14 rows carry the attribute description as a String.
                holder.bindText((String) items.get(position).data);

                return convertView;
            }
            case 15:{
                BoardsViewHolder holder;

                if (convertView == null) {
                    holder = new BoardsViewHolder(context, parent);
                    convertView = holder.itemView;

                    convertView.setTag(holder);
                }
                else {
                    holder = (BoardsViewHolder) convertView.getTag();
                }

                // Binds the boards carousel from place, with the listener and the stored
                // ScrollPosition.
                holder.bind(context,place, listener ,(ICLinearLayoutManager.ScrollPosition) items.get(position).data);

                return convertView;
            }
            case 16:{
                PlaceLinkedProfilesViewHolder holder;

                if (convertView == null) {
                    holder = new PlaceLinkedProfilesViewHolder(context, parent);
                    convertView = holder.itemView;

                    convertView.setTag(holder);
                }
                else {
                    holder = (PlaceLinkedProfilesViewHolder) convertView.getTag();
                }

                // Each linked profiles row carries its own group's data, so several type 16 rows
                // can show different groups.
                holder.bindLinkedProfiles(context,(PlaceLinkedProfilesViewHolder.LinkedProfilesData) items.get(position).data);
                return convertView;
            }
            case 17:{
                RatingsHeaderViewHolder holder;

                if (convertView == null) {
                    holder = new RatingsHeaderViewHolder(context, parent);
                    convertView = holder.itemView;

                    convertView.setTag(holder);
                }
                else {
                    holder = (RatingsHeaderViewHolder) convertView.getTag();
                }

                // Ratings are non-null here because types 17, 18 and 19 are added only inside the
                // ratings block.
                holder.bind(place.getRatings(),new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onRatingClicked();
                    }
                });
                return convertView;
            }
            case 18:{
                RatingItemViewHolder holder;

                if (convertView == null) {
                    holder = new RatingItemViewHolder(context, parent);
                    convertView = holder.itemView;

                    convertView.setTag(holder);
                }
                else {
                    holder = (RatingItemViewHolder) convertView.getTag();
                }

                Review review = (Review) items.get(position).data;
                // Reply permission is taken from the place's ratings; each review comes from its
                // own row. The review is bound as a place review.
                holder.bind(place.getRatings().getCanReply(), review, RatingItemViewHolder.ReviewTarget.PLACE, new RatingItemViewHolder.ReviewActionListener() {
                    @Override
                    public void onUserClicked(UserProfile user) {
                        // A click on a review with no user is ignored; otherwise that user is
                        // passed on as the reply target.
                        if (user != null)
                            listener.onRatingReplySelected(user);
                    }

                    @Override
                    public void onReviewClicked(Review review) {
                        listener.onReviewSelected(review);
                    }

                    @Override
                    public void onReviewDeleted(Review review) {
                        // A deletion is reported to the listener through onReviewEdited.
                        listener.onReviewEdited(review);
                    }
                });

                return convertView;
            }
            case 19:{
                LeaveRatingViewHolder holder;

                if (convertView == null) {
                    holder = new LeaveRatingViewHolder(context, parent);
                    convertView = holder.itemView;

                    convertView.setTag(holder);
                }
                else {
                    holder = (LeaveRatingViewHolder) convertView.getTag();
                }

                // The holder gets whether the current user has already voted, and the app
                // controller's session manager; its click calls onReviewsClicked.
                holder.bind(place.getRatings().getCurrentUserHasVoted(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onReviewsClicked();
                    }
                }, EVAppController.getInstance().getSessionManager());

                return convertView;
            }
            case 20: {
                VerticalSpacingViewHolder holder;

                if (convertView == null) {
                    holder = new VerticalSpacingViewHolder(context, parent);
                    convertView = holder.itemView;

                    convertView.setTag(holder);
                }
                else {
                    holder = (VerticalSpacingViewHolder) convertView.getTag();
                }

                // Type 20 rows always carry a pixel size stored as an Integer, which is unboxed
                // here to set the row height.
                holder.setHeight((Integer) items.get(position).data);

                return convertView;
            }
            case 21: {
                AttributeTitleViewHolder holder;

                if (convertView == null) {
                    holder = new AttributeTitleViewHolder(context, parent);
                    convertView = holder.itemView;

                    convertView.setTag(holder);
                }
                else {
                    holder = (AttributeTitleViewHolder) convertView.getTag();
                }

                // Binds the attribute title and icon carried by the row.
                holder.bind((AttributeTitleViewHolder.AttributeTitle) items.get(position).data);

                return convertView;
            }
            case 22: {
                RedeemNoManagerViewHolder holder;

                if (convertView == null) {
                    holder = new RedeemNoManagerViewHolder(context, parent);
                    convertView = holder.itemView;

                    convertView.setTag(holder);
                }
                else {
                    holder = (RedeemNoManagerViewHolder) convertView.getTag();
                }

                // The redeem row shown when there are no managers; its click calls onMoreClicked.
                holder.bind(place, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onMoreClicked();
                    }
                });

                return convertView;
            }
            case 23: {
                PlaceRedeemViewHolder holder;

                if (convertView == null) {
                    holder = new PlaceRedeemViewHolder(context, parent);
                    convertView = holder.itemView;

                    convertView.setTag(holder);
                }
                else {
                    holder = (PlaceRedeemViewHolder) convertView.getTag();
                }

                // Binds the managed-place redeem carousel with its stored ScrollPosition.
                holder.bindRedeem(place, listener, (ICLinearLayoutManager.ScrollPosition) items.get(position).data);

                return convertView;
            }
            case 24: {
                RedeemUserManagesViewHolder holder;

                if (convertView == null) {
                    holder = new RedeemUserManagesViewHolder(context, parent);
                    convertView = holder.itemView;

                    convertView.setTag(holder);
                }
                else {
                    holder = (RedeemUserManagesViewHolder) convertView.getTag();
                }

                // The row for a place the current user manages; its click calls onPromoClicked.
                holder.bind(place, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPromoClicked();
                    }
                });

                return convertView;
            }
            case 25: {
                SuggestEditViewHolder holder;

                if (convertView == null) {
                    holder = new SuggestEditViewHolder(context, parent);
                    convertView = holder.itemView;

                    convertView.setTag(holder);
                }
                else {
                    holder = (SuggestEditViewHolder) convertView.getTag();
                }

                // Sets a new click listener on the wrapper on every bind, replacing the previous
                // one. It uses the listener field, not the row's data.
                holder.getWrapper().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onSuggestEditClicked();
                    }
                });

                return convertView;
            }
            case 26: {
                UpdatedAtViewHolder holder;

                if (convertView == null) {
                    holder = new UpdatedAtViewHolder(context, parent);
                    convertView = holder.itemView;

                    convertView.setTag(holder);
                }
                else {
                    holder = (UpdatedAtViewHolder) convertView.getTag();
                }

                // The row data is the updated-at string; a new SmartDate is parsed from it on each
                // bind.
                holder.bind(new SmartDate((String) items.get(position).data));

                return convertView;
            }
            case 27: {
                YoutubeViewHolder holder;

                if (convertView == null) {
                    holder = new YoutubeViewHolder(context, parent);
                    convertView = holder.itemView;

                    convertView.setTag(holder);
                }
                else {
                    holder = (YoutubeViewHolder) convertView.getTag();
                }

                // Binds the video row from place with the listener field.
                holder.bind(place, this.listener);

                return convertView;
            }
            case 28: {
                ProducerTableViewHolder holder;

                if (convertView == null) {
                    holder = new ProducerTableViewHolder(context, parent);
                    convertView = holder.itemView;

                    convertView.setTag(holder);
                }
                else {
                    holder = (ProducerTableViewHolder) convertView.getTag();
                }

                // Type 28 rows carry one producer category each.
                holder.bind((ModelCategory) items.get(position).data);

                return convertView;
            }

        }

        // Only a view type with no case above reaches this; it renders as a separator view.
        if (convertView == null)
            convertView = new PlaceSeparatorViewHolder(context,parent).itemView;

        return convertView;
    }


    /**
     * Callbacks for every user action on the details screen. The adapter calls some of them from
     * click handlers it builds, and the holders that receive the whole listener may call others.
     */
    public interface PlaceDetailsListener {
        void onHeaderClicked();
        void onHeaderActionA();
        void onHeaderActionB();
        void onEventsClicked();
        void onOffersClicked();
        void onMenuClicked();
        void onPriceListClicked();
        void onDailyMenusClicked();
        void onScheduleClicked();
        void onAddressClicked();
        void onSuggestEditClicked();
        void onImagesOpened(ArrayList<String> placeImages, int selectedPosition);
        void onReviewsOpened(ArrayList<Profile> entries, int selectedPosition);
        void onRatingReplySelected(UserProfile linkedUser);
        void onReviewSelected(Review review);
        void onMediaSelected(ContactGroup snapshot);
        void onContactSelected(Contact contactDetail);
        void onLinkSelected(InfoField infoField);
        void onBoardsOpened(ArrayList<Object> boards, int selectedPosition);
        void onPanelsOpened(ArrayList<Object> croppedPromoList, int selectedPosition);
        void onGalleryOpened(ArrayList<Object> gallery, int position);
        void onRatingClicked();
        void onReviewsClicked();
        void onPanelsClicked();
        void onMapRequested();
        void onPanoramaClicked();
        void onMoreClicked();
        void onPromoClicked();
        void onReviewEdited(Review review);
    }

    /**
     * One list row: a view type chosen in buildItems and the data that type's getView case casts
     * back out, or null when the holder reads from place instead.
     */
    private static class AdapterItem {
        /**
         * Boxed, but always set from an int literal, so getItemViewType can unbox it without a
         * null check.
         */
        private Integer viewType;
        /**
         * Its type depends on viewType: SectionTitleData for 6, ScrollPosition for the carousels,
         * ContactItem for 9, String for 14 and 26, Integer for 20, Review for 18, ModelCategory
         * for 28.
         */
        private Object data;

        private AdapterItem(Integer viewType, Object data){
            this.viewType = viewType;
            this.data = data;
        }
    }
}
