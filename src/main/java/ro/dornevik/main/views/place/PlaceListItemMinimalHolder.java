/*
 * RecyclerView holder for a compact place row. It fills the same kinds of views as
 * PlaceListItemHolder from a Place2, but it does not look up a city card or a reviews-following
 * wrapper, and its cover ratio is fixed. The constructor inflates the minimal item layout detached
 * from the parent, caches the child views and tints the distance arrow. bind sets text, images,
 * rating, badge, follower and distance state, then the click listener. Every optional part is
 * shown or hidden on each bind because holders are reused across places.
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
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class PlaceListItemMinimalHolder extends RecyclerView.ViewHolder {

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

    public PlaceListItemMinimalHolder(Context context, ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the item view to the list itself.
        super(LayoutInflater.from(context).inflate(R.layout.ev_place_list_item_minimal, parent, false));

        imageView = ((ICSimpleDraweeView) itemView.findViewById(R.id.image));
        nameView = ((ICTextView) itemView.findViewById(R.id.name));
        typeView = ((ICTextView) itemView.findViewById(R.id.type));
        followingCountView = ((ICTextView) itemView.findViewById(R.id.following_count));

        ratingBar = (RatingBar) itemView.findViewById(R.id.rating_bar);
        reviewsView = (ICTextView) itemView.findViewById(R.id.reviews);
        logoView = (ICSimpleDraweeView) itemView.findViewById(R.id.logo);

        distanceIconView = (ImageView) itemView.findViewById(R.id.distance_icon);
        distanceView = (ICTextView) itemView.findViewById(R.id.distance);

        badgeWrapper = (LinearLayout) itemView.findViewById(R.id.badge_wrapper);
        badgeText = (ICTextView) itemView.findViewById(R.id.badge_text);
        badgeIcon = (ICSimpleDraweeView) itemView.findViewById(R.id.badge_icon);

        followingWrapper = (LinearLayout) itemView.findViewById(R.id.following_wrapper);

        distanceIconView.setImageDrawable(DrawableTinter.tint(R.drawable.place_distance_arrow, itemView.getResources().getColor(R.color.primary_color)));
        // The cover ratio is set once here, since bind never changes it, unlike
        // PlaceListItemHolder, which picks the ratio per place.
        imageView.setAspectRatio(1.928f);
    }

    public void bind(Place2 place, View.OnClickListener onClickListener) {
        // getCoverUrl and getLogoUrl must not return null, because Uri.parse throws on null input.
        imageView.setImageURI(Uri.parse(place.getCoverUrl()));
        nameView.setText(place.getName());
        typeView.setText(place.getCategoryLabels().toUpperCase());
        followingCountView.setText(String.valueOf(place.getActiveSubscriptionsCount()));
        ratingBar.setRating(place.getRatings().getAverage());
        logoView.setImageURI(Uri.parse(place.getLogoUrl()));
        // With Locale.ROOT an average of 3.84 formats as "3.8" on every device. The bold span
        // below covers only those first three characters, not the count or the lowercased reviews
        // title in brackets.
        String reviewsText = String.format(Locale.ROOT, "%.1f", place.getRatings().getAverage());
        SpannableString reviewsSpannableString = new SpannableString(reviewsText + " ( " + place.getRatings().getCount() +" " + itemView.getContext().getResources().getString(R.string.place_reviews_title).toLowerCase(Locale.ROOT) + " )");
        reviewsSpannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, reviewsText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        reviewsView.setText(reviewsSpannableString);

        if (place.getBadge() != null) {
            badgeText.setText(place.getBadge().getLabel());
            badgeIcon.setImageURI(Uri.parse(place.getBadge().getIcon()));
            badgeWrapper.setVisibility(View.VISIBLE);

        } else {
            // Hiding here clears any badge left from the place previously bound to this recycled
            // holder.
            badgeWrapper.setVisibility(View.GONE);

        }

        // INVISIBLE keeps the following block's space reserved, so surrounding views do not move
        // when the place cannot have followers.
        followingWrapper.setVisibility(place.canHaveFollowers() ? View.VISIBLE : View.INVISIBLE);

        // Both distance views share one condition, so the text and the arrow appear or vanish
        // together. Null and empty strings both hide them.
        if (place.getDistanceInKmFromUserLocation() != null && !place.getDistanceInKmFromUserLocation().isEmpty()) {

            distanceView.setText(LocationProvider.formatDistance(place.getDistanceInKmFromUserLocation()));
            distanceView.setVisibility(View.VISIBLE);
            distanceIconView.setVisibility(View.VISIBLE);
        } else {
            distanceView.setVisibility(View.GONE);
            distanceIconView.setVisibility(View.GONE);
        }

        itemView.setOnClickListener(onClickListener);
    }

}
