/*
 * Inflates the event details layout into itself, gives each section its own card background, and
 * tints the fixed icons once, all in the constructor. After that, callers reach every section
 * through the getters and fill in the content. Two setters set the address text with its icons and
 * switch the type icon on or off. A one-time global layout listener gives each IMDb title label
 * the measured height of its value view after the first layout pass, so that the left-hand labels
 * line up with rows that wrap.
 */
package ro.dornevik.main.views.event;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.ColorUtils;
import ro.dornevik.main.helpers.DrawableHelper;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICTextView;

public class EVEventDetailsView extends LinearLayout {

    /**
     * Each field holds a view found once in the constructor, and the getters return these same
     * instances.
     */
    private SimpleDraweeView youtubeThumbnail;
    private SimpleDraweeView addressPictureBg;
    private ICTextView infoAddressText;
    private ICTextView itemName;
    private ICTextView itemType;
    private ICTextView itemPrice;
    private ICTextView itemDateTime;
    private LinearLayout moreDatesButton;
    private ICTextView hostName;
    private ICTextView organizerName;
    private ICTextView itemDescriptionText;
    private ImageView itemImage;
    private SimpleDraweeView hostImage;
    private SimpleDraweeView organizerImage;
    private RelativeLayout hostWrapper;
    private LinearLayout organizerWrapper;
    private LinearLayout backgroundYoutube;
    private RelativeLayout suggestEditWrapper;
    private RelativeLayout addressWrapper;
    private RelativeLayout youtubeThumbnailViewWrapper;
    private SimpleDraweeView groupEventLogo;
    private LinearLayout descriptionWrapper;
    private ICTextView imdbRating;
    private ICTextView imdbGenre;
    private ICTextView imdbDirector;
    private ICTextView imdbActors;
    private ICTextView imdbGenreTitle;
    private ICTextView imdbDirectorTitle;
    private ICTextView imdbActorsTitle;
    private LinearLayout imdbBackground;

    /**
     * Inflation must come first: every findViewById call below searches the children that the
     * inflation adds, and would return null without them.
     */
    public EVEventDetailsView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fragment_event, this);

        // Background for Youtube video
        Drawable youtubeBackground = createCardBackground();
        backgroundYoutube = (LinearLayout) findViewById(R.id.background_youtube);
        ViewUtils.setBackground(backgroundYoutube, youtubeBackground);

        // Background for Event description
        Drawable descriptionBackground = createCardBackground();
        descriptionWrapper = (LinearLayout) findViewById(R.id.description_wrapper);
        ViewUtils.setBackground(descriptionWrapper, descriptionBackground);

        // Arrow Right for Host
        ImageView hostArrowRight = (ImageView) findViewById(R.id.host_arrow_right);
        hostArrowRight.setImageDrawable(DrawableTinter.tint(R.drawable.right_arrow_gray, Color.parseColor("#999999")));

        // Arrow Right for Organizer
        ImageView organizerArrowRight = (ImageView) findViewById(R.id.organizer_arrow_right);
        organizerArrowRight.setImageDrawable(DrawableTinter.tint(R.drawable.right_arrow_gray, Color.parseColor("#999999")));

        // Background for Imdb data
        Drawable imdbBackgroundDrawable = createCardBackground();
        imdbBackground = (LinearLayout) findViewById(R.id.imdb_background);
        ViewUtils.setBackground(imdbBackground, imdbBackgroundDrawable);

        // Background for Event image wrapper
        Drawable masterImageBackground = createCardBackground();
        RelativeLayout itemImageWrapper = (RelativeLayout) findViewById(R.id.item_image_wrapper);
        ViewUtils.setBackground(itemImageWrapper, masterImageBackground);

        // Background for Host wrapper
        Drawable hostBackground = createCardBackground();
        hostWrapper = (RelativeLayout) findViewById(R.id.host_wrapper);
        ViewUtils.setBackground(hostWrapper, hostBackground);

        // Background for Organizer wrapper
        Drawable organizerBackground = createCardBackground();
        organizerWrapper = (LinearLayout) findViewById(R.id.organizer_wrapper);
        ViewUtils.setBackground(organizerWrapper, organizerBackground);

        // Background for Address wrapper
        Drawable addressBackground = createCardBackground();
        addressWrapper = (RelativeLayout) findViewById(R.id.address_wrapper);
        ViewUtils.setBackground(addressWrapper, addressBackground);

        // Background for Suggest edit wrapper
        Drawable suggestEditBackground = createCardBackground();
        suggestEditWrapper = (RelativeLayout) findViewById(R.id.suggest_edit_wrapper);
        ViewUtils.setBackground(suggestEditWrapper, suggestEditBackground);

        // Apply overlay, play icon and background for Youtube thumbnail
        youtubeThumbnailViewWrapper = (RelativeLayout) findViewById(R.id.youtube_thumbnail_view_wrapper);
        // The overlay uses the given color with the alpha that ColorUtils.withAlpha sets, and is
        // applied as a plain background color on the overlay view.
        int overlay = ColorUtils.withAlpha(120, Color.parseColor("#000000"));
        findViewById(R.id.youtube_overlay).setBackgroundColor(overlay);

        ImageView youtubePlayIcon = (ImageView) findViewById(R.id.youtube_play_icon);
        youtubePlayIcon.setImageDrawable(DrawableTinter.tint(R.drawable.play_video_icon, Color.parseColor("#FFFFFF")));

        RelativeLayout youtubeCoverBackground = (RelativeLayout) findViewById(R.id.cover_background);
        // The cover behind the thumbnail gets its existing background tinted, rather than a new
        // drawable.
        DrawableTinter.tintBackground(youtubeCoverBackground, Color.parseColor("#000000"));

        ImageView suggestEditArrowRight = (ImageView) findViewById(R.id.suggest_edit_arrow_right);
        // Unlike the host and organizer arrows, which use a literal color, this arrow takes its
        // tint from a color resource.
        suggestEditArrowRight.setImageDrawable(DrawableTinter.tint(R.drawable.right_arrow_gray, this.getResources().getColor(R.color.ev_place_section_arrow)));

        imdbRating = (ICTextView) findViewById(R.id.imdb_rating);
        imdbGenre = (ICTextView) findViewById(R.id.imdb_genre);
        imdbDirector = (ICTextView) findViewById(R.id.imdb_director);
        imdbActors = (ICTextView) findViewById(R.id.imdb_actors);
        imdbGenreTitle = (ICTextView) findViewById(R.id.imdb_genre_title);
        imdbDirectorTitle = (ICTextView) findViewById(R.id.imdb_director_title);
        imdbActorsTitle = (ICTextView) findViewById(R.id.imdb_actors_title);


        // This fixes alignment between the rows from the left side
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // getHeight returns 0 until the view has been laid out, which is why this waits
                // for the layout pass.
                int height = imdbGenre.getHeight();
                ViewGroup.LayoutParams layoutParams = imdbGenreTitle.getLayoutParams();
                // The existing LayoutParams object is changed in place and then set again, so the
                // title view is marked as needing a new layout.
                layoutParams.height = height;
                imdbGenreTitle.setLayoutParams(layoutParams);

                height = imdbDirector.getHeight();
                layoutParams = imdbDirectorTitle.getLayoutParams();
                layoutParams.height = height;
                imdbDirectorTitle.setLayoutParams(layoutParams);

                height = imdbActors.getHeight();
                layoutParams = imdbActorsTitle.getLayoutParams();
                layoutParams.height = height;
                imdbActorsTitle.setLayoutParams(layoutParams);

                // The listener removes itself after the first run. Heights are copied only once,
                // so text placed in the value views after that pass does not resize the titles.
                ViewUtils.removeLayoutListener(EVEventDetailsView.this, this);
                // A new layout pass is requested so the new title heights take effect.
                EVEventDetailsView.this.requestLayout();
            }
        });


        itemDateTime = (ICTextView) findViewById(R.id.item_date_time);
        // The clock icon is drawn at the start of the date and time text, tinted with the shared
        // details icon color.
        itemDateTime.setCompoundDrawablesWithIntrinsicBounds(
                DrawableTinter.tint(R.drawable.event_clock, getResources().getColor(R.color.ev_event_item_details_icon_color)), null, null, null);

        itemName = (ICTextView) findViewById(R.id.item_name);

        moreDatesButton = (LinearLayout) findViewById(R.id.more_dates_button);

        // Uses the same helper as the cards, with the content background color first and the
        // primary color in place of the card border color.
        Drawable background = DrawableHelper.getBorderBackground(
                getResources().getColor(R.color.ev_event_content_background),
                getResources().getColor(R.color.primary_color));

        ViewUtils.setBackground(moreDatesButton, background);

        itemPrice = (ICTextView) findViewById(R.id.item_price);
        // The ticket icon sits at the start of the price text, tinted like the clock icon.
        itemPrice.setCompoundDrawablesWithIntrinsicBounds(
                DrawableTinter.tint(R.drawable.events_ticket_icon, getResources().getColor(R.color.ev_event_item_details_icon_color)), null, null, null);

        organizerName = (ICTextView) findViewById(R.id.organizer_name);
        itemType = (ICTextView) findViewById(R.id.item_type);

        itemDescriptionText = (ICTextView) findViewById(R.id.item_description_text);

        addressPictureBg = (SimpleDraweeView) findViewById(R.id.address_picture_bg);
        infoAddressText = (ICTextView) findViewById(R.id.info_address_text);


        hostName = (ICTextView) findViewById(R.id.host_name);
        itemImage = (ImageView) findViewById(R.id.item_image);
        hostImage = (SimpleDraweeView) findViewById(R.id.host_image);
        youtubeThumbnail = (SimpleDraweeView) findViewById(R.id.youtube_thumbnail_view);
        groupEventLogo = (SimpleDraweeView) findViewById(R.id.group_event_logo);
        organizerImage = (SimpleDraweeView) findViewById(R.id.organizer_image);

        ImageView moreDatesIcon = (ImageView) findViewById(R.id.more_dates_icon);
        // The more dates icon takes the primary color, the same color passed to that button's
        // background.
        moreDatesIcon.setImageDrawable(DrawableTinter.tint(R.drawable.multiple_dates, getResources().getColor(R.color.primary_color)));
    }

    /**
     * Each section calls this separately, so no drawable returned here is set on more than one
     * view.
     */
    private Drawable createCardBackground() {
        return DrawableHelper.getBorderBackground(
                getResources().getColor(R.color.ev_event_content_background),
                getResources().getColor(R.color.ev_event_content_border));
    }

    /**
     * Both icons are tinted again on every call. The map pin goes at the start of the text and the
     * arrow at the end, and the address text is set after them.
     */
    public void setInfoAddressText(String address) {
        Drawable mapPinIcon = DrawableTinter.tint(R.drawable.pin_map_icon, Color.parseColor("#999999"));
        Drawable arrowRightIcon = DrawableTinter.tint(R.drawable.right_arrow_gray, Color.parseColor("#999999"));
        infoAddressText.setCompoundDrawablesWithIntrinsicBounds(mapPinIcon, null, arrowRightIcon, null);

        infoAddressText.setText(address);
    }

    /**
     * hasImdbType is unboxed by the if, so it must not be null. True puts the tinted genre icon at
     * the start of the type text. False removes all four compound drawables from that view.
     */
    public void setHasImdbType(Boolean hasImdbType) {
        if (hasImdbType) {
            Drawable iconFilm = DrawableTinter.tint(
                    R.drawable.event_list_genre_icon, Color.parseColor("#FFFFFF"));

            itemType.setCompoundDrawablesWithIntrinsicBounds(iconFilm, null, null, null);
        } else {
            itemType.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * The getters below let callers set content, visibility and images on these views; nothing
     * here changes them after construction except the listener and the two setters above.
     */
    public LinearLayout getDescriptionWrapper() {
        return descriptionWrapper;
    }

    public SimpleDraweeView getAddressPictureBg() {
        return addressPictureBg;
    }

    public RelativeLayout getAddressWrapper() {
        return addressWrapper;
    }

    public SimpleDraweeView getYoutubeThumbnail() {
        return youtubeThumbnail;
    }

    public ICTextView getItemName() {
        return itemName;
    }

    public ICTextView getItemType() {
        return itemType;
    }

    public ICTextView getItemPrice() {
        return itemPrice;
    }

    public ICTextView getItemDateTime() {
        return itemDateTime;
    }

    public LinearLayout getMoreDatesButton() {
        return moreDatesButton;
    }

    public ICTextView getHostName() {
        return hostName;
    }

    public ICTextView getOrganizerName() {
        return organizerName;
    }

    public ICTextView getItemDescriptionText() {
        return itemDescriptionText;
    }

    public ImageView getItemImage() {
        return itemImage;
    }

    public SimpleDraweeView getHostImage() {
        return hostImage;
    }

    public SimpleDraweeView getOrganizerImage() {
        return organizerImage;
    }

    public RelativeLayout getHostWrapper() {
        return hostWrapper;
    }

    public LinearLayout getOrganizerWrapper() {
        return organizerWrapper;
    }

    public RelativeLayout getYoutubeThumbnailViewWrapper() {
        return youtubeThumbnailViewWrapper;
    }

    public SimpleDraweeView getGroupEventLogo() {
        return groupEventLogo;
    }

    public ICTextView getImdbRating() {
        return imdbRating;
    }

    public ICTextView getImdbGenre() {
        return imdbGenre;
    }

    public ICTextView getImdbDirector() {
        return imdbDirector;
    }

    public ICTextView getImdbActors() {
        return imdbActors;
    }

    public ICTextView getImdbGenreTitle() {
        return imdbGenreTitle;
    }

    public ICTextView getImdbDirectorTitle() {
        return imdbDirectorTitle;
    }

    public ICTextView getImdbActorsTitle() {
        return imdbActorsTitle;
    }

    public LinearLayout getImdbBackground() {
        return imdbBackground;
    }

    public LinearLayout getBackgroundYoutube() {
        return backgroundYoutube;
    }

    public RelativeLayout getSuggestEditWrapper() {
        return suggestEditWrapper;
    }
}
