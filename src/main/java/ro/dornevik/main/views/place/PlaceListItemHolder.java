/*
 * RecyclerView holder that shows one place as a list row. The constructor inflates the item layout
 * detached from the parent, caches the child views and tints the distance arrow. bind fills the
 * views from a Place2, hands the optional city card to bindCityCard and sets the row's click
 * listener. Holders are reused for different places, so each optional part is explicitly shown or
 * hidden on every bind. Premium places get a different cover ratio and show the reviews and
 * following block.
 */
package ro.dornevik.main.views.place;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import net.dornevik.android.explorero.R;

import java.util.Locale;

import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.LocationProvider;
import ro.dornevik.main.models.api.Listing;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class PlaceListItemHolder extends RecyclerView.ViewHolder {

    private ICSimpleDraweeView imageView;
    private ICTextView nameView;
    private ICTextView typeView;
    private ICTextView followingCountView;
    private RatingBar ratingBar;
    private ICTextView reviewsView;
    private ICSimpleDraweeView logoView;
    private ImageView distanceIconView;
    private ICTextView distanceView;
    private LinearLayout badgeWrapper;
    private ICTextView badgeText;
    private ICSimpleDraweeView badgeIcon;
    private LinearLayout followingWrapper;
    private LinearLayout cityCardWrapper;
    private ICTextView cityCardButton;
    private ICTextView cityCardText;
    private ICSimpleDraweeView cityCardIcon;
    private View reviewsFollowingWrapper;

    public PlaceListItemHolder(Context context, ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the item view itself. The parent is
        // passed only so the layout params resolve.
        super(LayoutInflater.from(context).inflate(R.layout.ev_place_list_item, parent, false));

        imageView = ((ICSimpleDraweeView) itemView.findViewById(R.id.image));
        nameView = ((ICTextView) itemView.findViewById(R.id.name));
        typeView = ((ICTextView) itemView.findViewById(R.id.type));
        followingCountView = ((ICTextView) itemView.findViewById(R.id.following_count));

        ratingBar = (RatingBar) itemView.findViewById(R.id.rating_bar);
        reviewsView = (ICTextView) itemView.findViewById(R.id.reviews);
        logoView = (ICSimpleDraweeView) itemView.findViewById(R.id.logo);

        cityCardWrapper = (LinearLayout) itemView.findViewById(R.id.city_card_wrapper);
        cityCardButton = (ICTextView) itemView.findViewById(R.id.city_card_button);
        cityCardIcon = (ICSimpleDraweeView) itemView.findViewById(R.id.city_card_icon);
        cityCardText = (ICTextView) itemView.findViewById(R.id.city_card_text);

        distanceIconView = (ImageView) itemView.findViewById(R.id.distance_icon);
        distanceView = (ICTextView) itemView.findViewById(R.id.distance);
        reviewsFollowingWrapper = itemView.findViewById(R.id.reviews_following_wrapper);

        badgeWrapper = (LinearLayout) itemView.findViewById(R.id.badge_wrapper);
        badgeText = (ICTextView) itemView.findViewById(R.id.badge_text);
        badgeIcon = (ICSimpleDraweeView) itemView.findViewById(R.id.badge_icon);

        followingWrapper = (LinearLayout) itemView.findViewById(R.id.following_wrapper);

        // The arrow is tinted once here rather than on each bind, since its colour does not depend
        // on the place.
        distanceIconView.setImageDrawable(DrawableTinter.tint(R.drawable.place_distance_arrow, itemView.getResources().getColor(R.color.primary_color)));
    }

    public void bind(Place2 place, View.OnClickListener onClickListener) {
        // getCoverUrl and getLogoUrl must not return null, because Uri.parse throws
        // NullPointerException on null.
        imageView.setImageURI(Uri.parse(place.getCoverUrl()));
        nameView.setText(place.getName());
        typeView.setText(place.getCategoryLabels().toUpperCase());
        followingCountView.setText(String.valueOf(place.getActiveSubscriptionsCount()));
        ratingBar.setRating(place.getRatings().getAverage());
        logoView.setImageURI(Uri.parse(place.getLogoUrl()));
        // Locale.ROOT keeps a dot as the decimal separator on every device. An average of 4.36
        // with a count of 12 gives "4.4 ( 12 reviews )" when the title string is "Reviews". The
        // span below bolds only the "4.4".
        String reviewsText = String.format(Locale.ROOT, "%.1f", place.getRatings().getAverage());
        SpannableString reviewsSpannableString = new SpannableString(reviewsText + " ( " + place.getRatings().getCount() +" " + itemView.getContext().getResources().getString(R.string.place_reviews_title).toLowerCase(Locale.ROOT) + " )");
        reviewsSpannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, reviewsText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        reviewsView.setText(reviewsSpannableString);

        // The wrapper is hidden when there is no badge, so a recycled row cannot keep the previous
        // place's badge.
        if (place.getBadge() != null) {
            badgeText.setText(place.getBadge().getLabel());
            badgeIcon.setImageURI(Uri.parse(place.getBadge().getIcon()));
            badgeWrapper.setVisibility(View.VISIBLE);

        } else {
            badgeWrapper.setVisibility(View.GONE);

        }
        reviewsFollowingWrapper.setVisibility(place.isPremium() ? View.VISIBLE : View.GONE);
        // The ratio is reset on every bind because one holder can show premium and non-premium
        // places in turn: 1.928 for premium, 5.357 otherwise.
        imageView.setAspectRatio(place.isPremium() ? 1.928f : 5.357f);

        // INVISIBLE rather than GONE keeps the block's space reserved, so the layout around it
        // does not shift.
        followingWrapper.setVisibility(place.canHaveFollowers() ? View.VISIBLE : View.INVISIBLE);

        // The text and the arrow are shown or hidden as a pair. A null or empty distance string
        // hides both.
        if (place.getDistanceInKmFromUserLocation() != null && !place.getDistanceInKmFromUserLocation().isEmpty()) {

            distanceView.setText(LocationProvider.formatDistance(place.getDistanceInKmFromUserLocation()));
            distanceView.setVisibility(View.VISIBLE);
            distanceIconView.setVisibility(View.VISIBLE);
        } else {
            distanceView.setVisibility(View.GONE);
            distanceIconView.setVisibility(View.GONE);
        }

        bindCityCard(place);

        itemView.setOnClickListener(onClickListener);
    }

    /**
     * Fills the city card, or hides the whole wrapper when the place has none. The early return
     * leaves the child views untouched, but they stay hidden inside the gone wrapper.
     */
    private void bindCityCard(Place2 place) {
        Listing cityCard = place.getCityCard();
        if (cityCard == null) {
            cityCardWrapper.setVisibility(View.GONE);
            return;
        }
        cityCardButton.setText(cityCard.getBadge());
        cityCardIcon.setImageURI(Uri.parse(cityCard.getLogoUrl()));

        String shortText = cityCard.getShortText();
        // Blank text such as spaces counts as missing, so the text view collapses instead of
        // showing an empty line.
        if (shortText == null || shortText.trim().isEmpty()) {
            cityCardText.setVisibility(View.GONE);
        } else {
            cityCardText.setText(cityCard.getShortText());
            cityCardText.setVisibility(View.VISIBLE);
        }

        cityCardWrapper.setVisibility(View.VISIBLE);
    }
}
