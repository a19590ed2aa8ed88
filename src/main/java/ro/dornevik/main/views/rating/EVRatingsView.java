/*
 * Rebuilds a vertical stack of rating rows from a ReviewSummary on each populate call. The rows go
 * in this order: a top border, a header only when the count is above zero, one row per recent
 * review, a row for leaving or changing a rating, and a closing border. Every row's callbacks are
 * forwarded to one RatingsActionListener from the caller, and the view keeps no state between
 * calls.
 */
package ro.dornevik.main.views.rating;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.models.api.UserProfile;
import ro.dornevik.main.models.api.Review;
import ro.dornevik.main.models.api.ReviewSummary;
import ro.dornevik.main.views.place.place_details.BorderViewHolder;

public class EVRatingsView extends LinearLayout {

  public EVRatingsView(Context context) {
    super(context);
    // Every constructor sets vertical orientation after super, so an orientation given in XML is
    // overridden.
    setOrientation(VERTICAL);
  }

  public EVRatingsView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(VERTICAL);
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public EVRatingsView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setOrientation(VERTICAL);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public EVRatingsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    setOrientation(VERTICAL);
  }

  public void populate(ReviewSummary ratingSummary, final RatingItemViewHolder.ReviewTarget reviewTarget, final RatingsActionListener listener) {

    // Clears earlier rows, so a repeated call replaces the list rather than appending to it.
    removeAllViews();

    // Holders are built with a null parent, and the LayoutParams passed to addView give them full
    // width and content height.
    BorderViewHolder holder = new BorderViewHolder(getContext(), null);
    this.addView(holder.itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

    // With zero ratings no header is added, so no average or show-all control appears.
    if (ratingSummary.getCount() > 0) {
      RatingsHeaderViewHolder ratingsHeaderViewHolder = new RatingsHeaderViewHolder(getContext(), null);
      ratingsHeaderViewHolder.bind(ratingSummary, new OnClickListener() {
        @Override
        public void onClick(View v) {
          listener.onShowAllClicked();
        }
      });

      this.addView(ratingsHeaderViewHolder.itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    // A null list skips the review rows, and an empty list adds none.
    if (null != ratingSummary.getMostRecent()) {

      for (Review review : ratingSummary.getMostRecent()) {
        // This holder gets this view as the inflation parent, but it is still attached only by the
        // addView below.
        RatingItemViewHolder itemViewHolder = new RatingItemViewHolder(getContext(), this);
        // getCanReply becomes the row's hasReply flag, which decides the right-icon drawables and
        // whether that icon opens the review.
        itemViewHolder.bind(ratingSummary.getCanReply(), review, reviewTarget, new RatingItemViewHolder.ReviewActionListener() {
          @Override
          public void onUserClicked(UserProfile user) {
            listener.onUserClicked(user);
          }

          @Override
          public void onReviewClicked(Review review) {
            listener.onReviewClicked(review);
          }

          @Override
          public void onReviewDeleted(Review review) {
            listener.onReviewDeleted(review);
          }
        });
        this.addView(itemViewHolder.itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      }
    }

    LeaveRatingViewHolder leaveRatingViewHolder = new LeaveRatingViewHolder(getContext(), null);
    // The session manager comes from the app controller singleton, so the row can show the
    // signed-in user's name and picture.
    leaveRatingViewHolder.bind(ratingSummary.getCurrentUserHasVoted(), new OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onLeaveRatingClicked();
      }
    }, EVAppController.getInstance().getSessionManager());

    this.addView(leaveRatingViewHolder.itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    holder = new BorderViewHolder(getContext(), null);
    this.addView(holder.itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
  }

  public interface RatingsActionListener {
    void onShowAllClicked();
    void onUserClicked(UserProfile user);
    void onReviewClicked(Review review);
    void onLeaveRatingClicked();
    void onReviewDeleted(Review review);
  }
}
