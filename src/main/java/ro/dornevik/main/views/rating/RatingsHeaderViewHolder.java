/*
 * Binds the header of the ratings section: the average as text and stars, a tinted title icon, and
 * an optional count-and-arrow control. The control is shown and wired only when a listener is
 * given and the total count exceeds the number of recent reviews. Otherwise it is hidden and its
 * listeners are cleared.
 */
package ro.dornevik.main.views.rating;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.models.api.ReviewSummary;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.place.place_details.PlaceDrawables;

public class RatingsHeaderViewHolder extends RecyclerView.ViewHolder {
  private ImageView titleIcon;
  private ImageView arrowRight;
  private ICTextView arrowCount;
  private ICTextView ratingAverage;
  private RatingBar ratingAverageStars;

  public RatingsHeaderViewHolder(Context context, ViewGroup viewParent) {
    super(LayoutInflater.from(context).inflate(R.layout.ratings_header, viewParent, false));

    ViewUtils.setBackground(itemView, PlaceDrawables.sectionBackground(itemView.getContext()));
    titleIcon = (ImageView) itemView.findViewById(R.id.title_icon);
    arrowRight = (ImageView) itemView.findViewById(R.id.arrow_right);
    arrowCount = (ICTextView) itemView.findViewById(R.id.arrow_count);
    ratingAverage = (ICTextView) itemView.findViewById(R.id.rating_average);
    ratingAverageStars = (RatingBar) itemView.findViewById(R.id.rating_average_stars);
    // Preset before any bind, and bind overwrites it with the average.
    ratingAverageStars.setRating(0.1f);

    final Drawable drawable = DrawableTinter.tint(R.drawable.right_arrow_gray, itemView.getResources().getColor(R.color.ev_place_section_arrow));
    arrowRight.setImageDrawable(drawable);
  }

  public void bind(ReviewSummary ratings, OnClickListener clickListener) {

    if (null == clickListener) {
      // INVISIBLE rather than GONE keeps the control's space in the layout.
      arrowCount.setVisibility(View.INVISIBLE);
      arrowRight.setVisibility(View.INVISIBLE);

      arrowRight.setOnClickListener(null);
      arrowCount.setOnClickListener(null);
    } else {
      // Example: count 5 with 3 recent reviews shows "5" and the arrow. Count 3 with 3 recent
      // reviews, or a null list, hides them.
      if (null == ratings.getMostRecent() || (ratings.getCount() <= ratings.getMostRecent().size())) {
        arrowCount.setVisibility(View.INVISIBLE);
        arrowRight.setVisibility(View.INVISIBLE);

        arrowRight.setOnClickListener(null);
        arrowCount.setOnClickListener(null);
      } else {
        // The number shown is the total count, not the number of reviews left unlisted.
        arrowCount.setText(String.valueOf(ratings.getCount()));

        arrowRight.setOnClickListener(clickListener);
        arrowCount.setOnClickListener(clickListener);

        arrowRight.setVisibility(View.VISIBLE);
        arrowCount.setVisibility(View.VISIBLE);
      }
    }

    // Default locale formatting, one decimal: 3.46 becomes "3.5" or "3,5".
    ratingAverage.setText(String.format("%.1f", ratings.getAverage()));
    // The star bar gets the unrounded average, and how it draws that value depends on the bar's
    // step size.
    ratingAverageStars.setRating(ratings.getAverage());

    Drawable drawable = DrawableTinter.tint(R.drawable.place_ratings, itemView.getResources().getColor(R.color.ev_place_section_title_icon));
    titleIcon.setImageDrawable(drawable);
  }
}
