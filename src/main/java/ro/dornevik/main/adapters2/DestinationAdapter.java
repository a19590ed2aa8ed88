/*
 * Turns one Place2 into an ordered list of typed rows and draws each row for an AbsListView. The
 * constructor calls buildItems once, which adds a cover row, one row for each profile section
 * whose type it knows, and then, if the place has a schedule, an address or contact details, a
 * contact block of contact rows with dividers and spacers around them. getView switches on the
 * integer type stored in each ListItem. It inflates a new row or reuses a recycled one, keeps the
 * matching holder in the view's tag, and binds that holder. Taps caught by the holders, and the
 * click actions prepared in buildItems, are passed to the DestinationListener given to the
 * constructor.
 */
package ro.dornevik.main.adapters2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PagerSnapHelper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.ColorUtils;
import ro.dornevik.main.helpers.DrawableHelper;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.YoutubeUtils;
import ro.dornevik.main.models.api.Contact;
import ro.dornevik.main.models.api.Gallery;
import ro.dornevik.main.models.api.InfoField;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.models.api.ProfileSection;
import ro.dornevik.main.models.api.TimeRange;
import ro.dornevik.main.toolbox.ICCircleIndicator;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.toolbox.recycler_view.ICLinearLayoutManager;

public class DestinationAdapter extends BaseAdapter {
    private Context context;
    private Place2 place;
    private DestinationListener listener;
    /**
     * Flat row list built by buildItems; each entry's integer type drives both getItemViewType and
     * the switch in getView, so the two must agree on the codes.
     */
    private ArrayList<ListItem> items;

    @Override
    public int getCount() {
        // items is created in buildItems, which the constructor always calls, so it is never null
        // here; a null place gives zero rows.
        return items.size();
    }

    /**
     * Callbacks the holders and the contact rows call on taps; the adapter only passes each event
     * on and does not act on it itself.
     */
    public interface DestinationListener {
        void onScheduleClick();
        void onAddressClick();
        void onContactClick(Contact contact);
        void onMediaClick(InfoField field);
        void onCoverClick();
        void onPhotoClick(Gallery images, int position);
        void onUrlClick(String url);
    }

    /**
     * Groups the row holders. Each one finds its child views once in its constructor and is stored
     * as the row view's tag, so a recycled view can be rebound without another findViewById pass.
     */
    private static final class DestinationHolders {
        private static final class CoverHolder {
            private ICSimpleDraweeView imageView;
            private ICTextView titleView;

            /**
             * The shadow background does not depend on the place, so it is applied once when the
             * row is created.
             */
            private CoverHolder(View itemView) {
                imageView = (ICSimpleDraweeView) itemView.findViewById(R.id.image);
                titleView = (ICTextView) itemView.findViewById(R.id.title);
                ViewUtils.setBackground(
                        itemView,
                        DrawableHelper.getBottomShadowBackground(
                                itemView.getResources().getColor(R.color.destination_page_background)
                        )
                );
            }

            /**
             * The aspect ratio comes from the place before the image URI is set. Only the image,
             * not the whole row, is clickable, and a tap calls onCoverClick.
             */
            private void bind(final Place2 place, final DestinationListener listener) {
                imageView.setAspectRatio(place.getCoverRatio());
                imageView.setImageURI(Uri.parse(place.getCoverUrl()));
                titleView.setText(place.getName());
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onCoverClick();
                    }
                });
            }
        }

        private static final class ContactHolder {
            private View itemView;
            private ICTextView textView;

            /**
             * The text color and the right-arrow icon are the same for every contact row, so they
             * are set once here and not in bind.
             */
            private ContactHolder(final View itemView) {
                this.itemView = itemView;
                textView = (ICTextView) itemView.findViewById(R.id.text);
                textView.setTextColor(Color.parseColor("#5E5E5E"));

                    Drawable d = DrawableTinter.getTintedDrawable(  // drawable right arrow
                            R.drawable.destination_contact_item_arrow_right,
                            Color.parseColor("#5E5E5E"));
                ImageView arrowView = (ImageView) itemView.findViewById(R.id.arrow);
                arrowView.setImageDrawable(d);
                arrowView.setVisibility(View.VISIBLE);
            }

            /**
             * The icon is tinted again for each item because rows are recycled between items with
             * different icons. The whole row view gets the item's click listener, which replaces
             * the one a recycled row had before.
             */
            private void bind(final ContactItem item) {
                    Drawable d = DrawableTinter.getTintedDrawable(item.iconRes, Color.parseColor("#7B7B7B"));
                textView.setCompoundDrawables(d, null, null, null);
                textView.setText(item.text);
                itemView.setOnClickListener(item.clickListener);
            }

            /**
             * Row data built ahead of time in buildItems: an icon resource, the display text (a
             * styled SpannableString for the schedule row) and the click action. iconRes is 0 when
             * buildItems met a contact type it has no icon for.
             */
            public static class ContactItem {
                private int iconRes;
                private CharSequence text;
                private View.OnClickListener clickListener;

                public ContactItem(
                        int iconRes,
                        CharSequence text,
                        View.OnClickListener clickListener) {
                    this.iconRes = iconRes;
                    this.text = text;
                    this.clickListener = clickListener;
                }
            }
        }

        private static final class ContentHolder {
            private ICTextView titleView;
            private ICTextView detailsView;

            private ContentHolder(View v) {
                titleView = (ICTextView) v.findViewById(R.id.title);
                detailsView = (ICTextView) v.findViewById(R.id.details);
            }

            /**
             * Hides the title when the section name is null or empty, so only the description
             * shows. Otherwise the name is shown upper-cased: a name "History" becomes "HISTORY".
             */
            private void bind(ProfileSection section) {
                if(section.getName()!=null && !section.getName().isEmpty()) {
                    titleView.setVisibility(View.VISIBLE);
                    titleView.setText(section.getName().toUpperCase());
                } else {
                    titleView.setVisibility(View.GONE);
                }
                detailsView.setText(section.getDescription());
            }
        }

        private static final class VideoHolder {
            private ICSimpleDraweeView thumbnail;

            /**
             * The play icon tint and a translucent overlay (alpha value 120) over the thumbnail
             * are the same for every video, so they are set once.
             */
            private VideoHolder(View v) {
                thumbnail = (ICSimpleDraweeView) v.findViewById(R.id.image);

                ((ImageView) v.findViewById(R.id.play_button)).setImageDrawable(
                        DrawableTinter.getTintedDrawable(R.drawable.play_video_icon, Color.parseColor("#FFFFFF"))
                );
                v.findViewById(R.id.overlay).setBackgroundColor(
                        ColorUtils.withAlpha(120, Color.parseColor("#000000")));
            }

            /**
             * The thumbnail URL is derived from the section's video URL. The click passes only the
             * extracted video id to onUrlClick, not the full URL.
             */
            private void bind(final ProfileSection section, final DestinationListener listener) {
                Uri uri = Uri.parse(YoutubeUtils.getThumbnailUrl(section.getUrl()));
                thumbnail.setImageURI(uri);
                thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onUrlClick(YoutubeUtils.extractVideoId(section.getUrl()));
                    }
                });
            }
        }

        private static final class LinkHolder {
            private RelativeLayout background;
            private ICTextView nameView;

            private LinkHolder(View v) {
                background = (RelativeLayout) v.findViewById(R.id.background);
                nameView = (ICTextView) v.findViewById(R.id.name);
                ((ImageView) v.findViewById(R.id.arrow)).setImageDrawable(
                        DrawableTinter.getTintedDrawable(R.drawable.page_destination_link_arrow,
                                v.getResources().getColor(R.color.destination_link_text_color)));
            }

            /**
             * Copies the caption onto the section's action as its title, so the InfoField handed
             * to onMediaClick carries the caption the user saw. This changes the ProfileSection
             * held in items on every bind.
             */
            private void bind(final ProfileSection section, final DestinationListener listener) {
                nameView.setText(section.getCaption());
                section.getAction().setTitle(section.getCaption());
                background.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onMediaClick(
                                section.getAction());
                    }
                });
            }
        }

        private static class GalleryHolder {
            private RecyclerView recycler;
            private ICCircleIndicator indicator;

            /**
             * Indicator colors and stroke are fixed here; the count and current page are set in
             * each bindGallery call.
             */
            private GalleryHolder(View v) {
                recycler = (RecyclerView) v.findViewById(R.id.recycler);
                indicator = (ICCircleIndicator) v.findViewById(R.id.indicator);
                indicator.setFillColor(v.getResources().getColor(R.color.destination_gallery_active_color));
                indicator.setStrokeWidth(0.0f);
                indicator.setPageColor(Color.parseColor("#1C1C1C"));
            }

            /**
             * Rebinds a possibly recycled gallery row with a fresh GalleryAdapter and layout
             * manager, restores the section's saved scroll state, then replaces the scroll
             * listeners and the snap helper. The scroll position lives in the ProfileSection, not
             * in the holder, so it survives when the row view is recycled for another item.
             */
            private void bindGallery(
                    final Context context,
                    final ProfileSection section,
                    final DestinationListener listener) {
                indicator.setCount(section.getGallery().getLargeImages().size());
                GalleryAdapter adapter = new GalleryAdapter(
                        context,
                        section.getGallery(),
                        listener);
                recycler.setAdapter(adapter);
                // The page indicator is shown only when there are at least two large images; with
                // zero or one it is gone.
                indicator.setVisibility(
                        (section.getGallery().getLargeImages().size()>1)?View.VISIBLE:View.GONE
                );
                final ICLinearLayoutManager layoutManager = new ICLinearLayoutManager(
                        context,
                        ICLinearLayoutManager.HORIZONTAL,
                        false);
                // The indicator starts at page 0; syncIndicator below moves it to the restored
                // page only if one item is fully visible.
                indicator.setCurrentItem(0);
                    layoutManager.restoreState(section.getScrollPosition());
                recycler.setLayoutManager(layoutManager);
                syncIndicator(layoutManager);
                // The RecyclerView is reused across binds, so old listeners are removed first.
                // PagerSnapHelper.attachToRecyclerView throws if an OnFlingListener is already
                // set, and a stale scroll listener would keep writing into the previous section's
                // scroll state.
                recycler.clearOnScrollListeners();
                recycler.setOnFlingListener(null);
                new PagerSnapHelper().attachToRecyclerView(recycler);
                recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // Each scroll event saves the layout state into the section and moves the
                        // indicator.
                        section.getScrollPosition().saveState(layoutManager);
                        syncIndicator(layoutManager);
                    }
                });
            }

            /**
             * findFirstCompletelyVisibleItemPosition returns -1 while no page is fully visible,
             * for example in the middle of a swipe; the indicator then keeps its last page.
             */
            private void syncIndicator(ICLinearLayoutManager layoutManager) {
                int position = layoutManager.findFirstCompletelyVisibleItemPosition();
                if(position != -1) {
                    indicator.setCurrentItem(position);
                }
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the ids carry no row identity.
        return 0;
    }

    /**
     * type is a code from 0 to 7: cover, content, link, gallery, video, contact, divider, spacer.
     * payload is null for cover, divider and spacer, a ProfileSection for codes 1 to 4, and a
     * ContactItem for code 5.
     */
    private static class ListItem {
        private Integer type;
        private Object payload;

        private ListItem(Integer type, Object payload) {
            this.type = type;
            this.payload = payload;
        }
    }

    public DestinationAdapter(Context context,
                              DestinationListener listener,
                              Place2 place) {
        this.context = context;
        this.listener = listener;
        this.place = place;
        // Rows are built once, from the place as it is at this moment.
        buildItems();
    }

    /**
     * Creates the list or clears it, so each call rebuilds from scratch. A null place leaves the
     * list empty.
     */
    private void buildItems() {
        if(items==null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }

        if(place==null) {
            return;
        }

        // When a place is present, the cover row is always first.
        items.add(new ListItem(0, null)); // cover
        // Sections whose type has no case below are skipped and get no row.
        for(ProfileSection section : place.getProfileSections()) {
            switch (section.getType()) {
                case CONTENT:
                    items.add(new ListItem(1, section));
                    break;
                case LINK:
                    items.add(new ListItem(2, section));
                    break;
                case PHOTO_GALLERY:
                    items.add(new ListItem(3, section));
                    break;
                case YOUTUBE_VIDEO:
                    items.add(new ListItem(4, section));
                    break;
            }
        }

        StringBuilder ranges;
        String rangeData;

        // The contact block appears when any one of these holds: a schedule, a location, or
        // contact details. It opens with three spacer rows and closes with two.
        if(place.getIsOpen() != Place2.OpenStatus.NO_SCHEDULE
                || place.getLocation()!=null
                || !place.getContactDetails().isEmpty()) {
            items.add(new ListItem(7, null)); // spacer
            items.add(new ListItem(7, null)); // spacer
            items.add(new ListItem(7, null)); // spacer
            if(place.getIsOpen() != Place2.OpenStatus.NO_SCHEDULE) {
                // Missing or empty hours show as " - ". Otherwise the ranges are joined with ", ":
                // ranges (9, 12) and (14, 18) give "9 - 12, 14 - 18".
                if(place.getTodayBusinessHours()==null || place.getTodayBusinessHours().getValues().size()==0) {
                    rangeData = " - ";
                } else {
                    ranges  = new StringBuilder("");
                    for(TimeRange range : place.getTodayBusinessHours().getValues()) {
                        if(ranges.length()!=0) {
                            ranges.append(", ");
                        }
                        ranges.append(range.getStartHour());
                        ranges.append(" - ");
                        ranges.append(range.getEndHour());
                    }
                    rangeData = ranges.toString();
                }
                SpannableString text;
                // Builds "label (hours)". The span from 0 to the label's length takes the status
                // color and the rest takes a fixed color. With a 6-character label, 0 to 6 is the
                // label and 6 to the end is " (hours)". Any status other than CLOSED reaching here
                // takes the open label and color, since NO_SCHEDULE never enters this branch.
                if(place.getIsOpen() == Place2.OpenStatus.CLOSED) {
                    String partOne = context.getResources().getString(
                            R.string.place_now_closed_text);
                    text = new SpannableString(partOne + " (" + rangeData + ")");
                    text.setSpan(new ForegroundColorSpan(context.getResources().getColor(
                            R.color.ev_place_now_closed)), 0, partOne.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    text.setSpan(new ForegroundColorSpan(Color.parseColor(
                            "#5E5E5E")), partOne.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    String partOne = context.getResources().getString(
                            R.string.place_now_open_text);
                    text = new SpannableString(partOne + " (" + rangeData + ")");
                    text.setSpan(new ForegroundColorSpan(context.getResources().getColor(
                            R.color.ev_place_now_open)), 0, partOne.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    text.setSpan(new ForegroundColorSpan(Color.parseColor(
                            "#5E5E5E")), partOne.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                DestinationHolders.ContactHolder.ContactItem item =
                        new DestinationHolders.ContactHolder.ContactItem(
                                R.drawable.place_contact_schedule,
                                text,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        listener.onScheduleClick();
                                    }
                                });
                // The schedule row comes first in the block. A divider follows it only if a
                // contact or address row will come after.
                items.add(new ListItem(5, item));
                if(place.getLocation()!=null || !place.getContactDetails().isEmpty()) {
                    items.add(new ListItem(6, null)); // divider
                }
            }
            // Each contact gets a row, with dividers between contacts but not after the last one:
            // three contacts give contact, divider, contact, divider, contact.
            if(place.getContactDetails()!=null && !place.getContactDetails().isEmpty()) {
                for(int i=0;i<place.getContactDetails().size();i++) {
                    // Stays 0 for a contact type with no case below.
                    int icon = 0;
                    // Declared final so each row's click listener reports its own contact, not the
                    // loop's last one.
                    final Contact contact = place.getContactDetails().get(i);
                    switch(contact.getType()) {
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
                    DestinationHolders.ContactHolder.ContactItem item =
                            new DestinationHolders.ContactHolder.ContactItem(
                                    icon,
                                    contact.getValue(),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            listener.onContactClick(contact);
                                        }
                                    });
                    items.add(new ListItem(5, item));
                    if(i<(place.getContactDetails().size()-1)) {
                        items.add(new ListItem(6, null)); // divider
                    }
                }
            }
            if(place.getLocation()!=null) {
                DestinationHolders.ContactHolder.ContactItem item =
                        new DestinationHolders.ContactHolder.ContactItem(
                                R.drawable.place_contact_address,
                                place.getLocation().getAddress(),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        listener.onAddressClick();
                                    }
                                });
                // The address row goes last. Its divider is placed before it whenever a schedule
                // or contact row comes earlier in the block, which completes the separator the
                // contact loop left off after its final row.
                if(place.getIsOpen() != Place2.OpenStatus.NO_SCHEDULE || !place.getContactDetails().isEmpty()) {
                    items.add(new ListItem(6, null)); // divider
                }
                items.add(new ListItem(5, item));
            }
            items.add(new ListItem(7, null)); // spacer
            items.add(new ListItem(7, null)); // spacer
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every type code used in items, 0 through 7. ListView requires getItemViewType
        // to return values below this count.
        return 8;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; rows are read from items inside this class, not through
        // getItem.
        return null;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // ListView only hands back a recycled view of the same view type as position, so each
        // branch can cast the tag to its own holder type.
        switch (getItemViewType(position)) {
            case 0:
            // default shares the cover branch, so a type code outside 0 to 7 would be drawn as a
            // cover.
            default: {// cover
                DestinationHolders.CoverHolder holder;
                if(v==null) {
                    v = LayoutInflater.from(context).inflate(
                            R.layout.fragment_page_destination_cover_item,
                            parent,
                            false);
                    holder = new DestinationHolders.CoverHolder(v);
                    v.setTag(holder);
                } else {
                    holder = (DestinationHolders.CoverHolder) v.getTag();
                }
                holder.bind(place, listener);
            } break;
            case 1: { // content
                DestinationHolders.ContentHolder holder;
                if (v == null) {
                    v = LayoutInflater.from(context).inflate(
                            R.layout.fragment_page_destination_content_item,
                            parent,
                            false);
                    holder = new DestinationHolders.ContentHolder(v);
                    v.setTag(holder);
                } else {
                    holder = (DestinationHolders.ContentHolder) v.getTag();
                }
                holder.bind((ProfileSection) items.get(position).payload);
            } break;
            case 2: { // link
                DestinationHolders.LinkHolder holder;
                if (v == null) {
                    v = LayoutInflater.from(context).inflate(
                            R.layout.fragment_page_destination_link_item,
                            parent,
                            false);
                    holder = new DestinationHolders.LinkHolder(v);
                    v.setTag(holder);
                } else {
                    holder = (DestinationHolders.LinkHolder) v.getTag();
                }
                holder.bind(
                        (ProfileSection) items.get(position).payload,
                        listener);
            } break;
            case 3: { // gallery
                DestinationHolders.GalleryHolder holder;
                if (v == null) {
                    v = LayoutInflater.from(context).inflate(
                            R.layout.fragment_page_destination_gallery_item,
                            parent,
                            false);
                    holder = new DestinationHolders.GalleryHolder(v);
                    v.setTag(holder);
                } else {
                    holder = (DestinationHolders.GalleryHolder) v.getTag();
                }
                holder.bindGallery(
                        context,
                        (ProfileSection) items.get(position).payload,
                        listener);
            } break;
            case 4: { // video
                DestinationHolders.VideoHolder holder;
                if (v == null) {
                    v = LayoutInflater.from(context).inflate(
                            R.layout.fragment_page_destination_youtube_item,
                            parent,
                            false);
                    holder = new DestinationHolders.VideoHolder(v);
                    v.setTag(holder);
                } else {
                    holder = (DestinationHolders.VideoHolder) v.getTag();
                }
                holder.bind(
                        (ProfileSection) items.get(position).payload,
                        listener);
            } break;
            case 5: { // contact
                DestinationHolders.ContactHolder holder;
                if(v==null) {
                    v = LayoutInflater.from(context).inflate(
                            R.layout.fragment_place_item_contact_item,
                            parent,
                            false);
                    holder = new DestinationHolders.ContactHolder(v);
                    v.setTag(holder);
                } else {
                    holder = (DestinationHolders.ContactHolder) v.getTag();
                }
                holder.bind((DestinationHolders.ContactHolder.ContactItem) items.get(position).payload);
            } break;
            case 6: { // divider
                // Divider and spacer rows carry no data, so a recycled view is returned as is and
                // only a new one is built. The divider is a 1dp line inside a FrameLayout whose
                // AbsListView.LayoutParams suit the list as its parent.
                if(v==null) {
                    int height = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            1,
                            context.getResources().getDisplayMetrics());
                    AbsListView.LayoutParams wrapper = new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT,
                            height);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);
                    int margin = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            20,
                            context.getResources().getDisplayMetrics());
                    int startMargin = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            47,
                            context.getResources().getDisplayMetrics());
                    // Left inset 47dp and right inset 20dp, in pixels converted from the display
                    // density.
                    lp.setMargins(startMargin, 0, margin, 0);
                    View divider = new View(context);
                    FrameLayout wrapperView = new FrameLayout(context);
                    wrapperView.addView(divider, lp);
                    wrapperView.setLayoutParams(wrapper);
                    divider.setBackgroundColor(Color.parseColor("#DDDDDD"));
                    v = wrapperView;
                }
            } break;
            case 7: { // spacer
                // The spacer is a plain 10dp-high full-width view.
                if(v==null) {
                    int height = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            10,
                            context.getResources().getDisplayMetrics());
                    View spacer = new View(context);
                    spacer.setLayoutParams(new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT,
                            height));
                    v = spacer;
                }
            } break;
        }
        return v;
    }
}
