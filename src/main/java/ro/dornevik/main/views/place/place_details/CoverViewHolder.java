/*
 * Shows the cover header of a place: cover picture, logo, name and a rating summary over a
 * gradient. The cover is fetched with Volley's ImageLoader into a plain ImageView, while the logo
 * goes through a Fresco SimpleDraweeView. The ImageView also receives the click listener passed to
 * bind. The constructor sets up the fixed backgrounds once, and bind fills in the per-place data.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.toolbox.ICTextView;

public class CoverViewHolder extends RecyclerView.ViewHolder {
    private ImageView image;
    private SimpleDraweeView logo;
    private ICTextView title;
    private ICTextView ratingAverage;
    private ICTextView ratingCount;
    private RatingBar ratingStars;

    public CoverViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.fragment_place_item_cover, parent, false));

        ViewUtils.setBackground(itemView, PlaceDrawables.sectionBackground(itemView.getContext()));
        image = (ImageView) itemView.findViewById(R.id.image);
        logo = (SimpleDraweeView) itemView.findViewById(R.id.logo);
        ViewUtils.setBackground(logo, PlaceDrawables.coverLogoBackground(itemView.getContext()));
        title = (ICTextView) itemView.findViewById(R.id.title);
        ratingAverage = (ICTextView) itemView.findViewById(R.id.rating_average);
        ratingCount = (ICTextView) itemView.findViewById(R.id.rating_no_of_reviews);
        ViewUtils.setBackground((RelativeLayout) itemView.findViewById(R.id.bottom_side_wrapper), PlaceDrawables.gradientBackground(itemView.getContext()));
        ratingStars = (RatingBar) itemView.findViewById(R.id.rating_stars);
    }

    public void bind(Place2 place, View.OnClickListener onClickListener) {
        title.setText(place.getName());

        EVAppController c = EVAppController.getInstance();
        ImageLoader imageLoader = c.getImageLoader();
        // The placeholder drawable is shown both while loading and when the request fails.
        imageLoader.get(place.getCoverUrl(), ImageLoader.getImageListener(image, R.drawable.placeholder_picture, R.drawable.placeholder_picture));

        image.setOnClickListener(onClickListener);

        Uri uri = Uri.parse(place.getLogoUrl());
        logo.setImageURI(uri);

        // Ratings are shown only when they exist and their count is above zero. Otherwise the
        // average text shows just the bullet string, the count shows the no-reviews text and the
        // stars are cleared, so a reused row never keeps another place's rating.
        if (place.getRatings() != null && place.getRatings().getCount() > 0) {
            // The average gets one decimal in the default locale with the bullet string appended,
            // e.g. 4.36 becomes "4.4" followed by the bullet.
            String rating = String.format("%.1f", place.getRatings().getAverage()) + itemView.getResources().getString(R.string.place_cover_rating_bullet_right);
            ratingAverage.setText(rating);
            ratingStars.setRating(place.getRatings().getAverage());

            // The count both selects the plural form and fills the format argument, e.g. 1 and 12
            // pick different forms of the reviews string.
            String reviews = itemView.getContext().getResources().getQuantityString(R.plurals.no_of_reviews, place.getRatings().getCount(), place.getRatings().getCount());
            ratingCount.setText(reviews);
        } else {
            ratingAverage.setText(itemView.getResources().getString(R.string.place_cover_rating_bullet_right));

            ratingCount.setText(itemView.getResources().getString(R.string.place_cover_no_reviews));
            ratingStars.setRating(0.0f);
        }
    }
}
