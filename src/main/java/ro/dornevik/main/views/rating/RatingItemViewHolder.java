/*
 * Binds one review row and its nested replies. bind sets click handlers on the row and on its
 * right icon. It fills the name, comment and avatar, then the title and stars depending on whether
 * the target is a place or an article, and formats the creation time through formatTimestamp.
 * Replies are inflated anew into repliesWrapper on each bind, and each reply gets a delete handler
 * only when the current user wrote it. Every action leaves through the ReviewActionListener passed
 * to bind.
 */
package ro.dornevik.main.views.rating;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Calendar;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.StringHelper;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.date.SmartDate;
import ro.dornevik.main.models.api.Review;
import ro.dornevik.main.models.api.UserProfile;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.place.place_details.PlaceDrawables;

public class RatingItemViewHolder extends RecyclerView.ViewHolder {
  private SimpleDraweeView userImage;
  private RatingBar itemRating;
  private ICTextView commentTimeAgo;
  private ICTextView commentUserName;
  private ICTextView commentTitle;
  private ICTextView commentText;
  private LinearLayout repliesWrapper;
  private ImageView rightIcon;

  public RatingItemViewHolder(Context context, ViewGroup viewParent) {
    // Inflated with attachToRoot false, so the caller must add itemView to a parent itself.
    super(LayoutInflater.from(context).inflate(R.layout.ratings_list_item, viewParent, false));
    ViewUtils.setBackground(itemView, PlaceDrawables.sectionBackground(itemView.getContext()));

    userImage = (SimpleDraweeView) itemView.findViewById(R.id.user_image);
    itemRating = (RatingBar) itemView.findViewById(R.id.item_rating);
    commentTimeAgo = (ICTextView) itemView.findViewById(R.id.comment_time_ago);
    commentUserName = (ICTextView) itemView.findViewById(R.id.comment_user_name);
    commentTitle = (ICTextView) itemView.findViewById(R.id.comment_title);
    commentText = (ICTextView) itemView.findViewById(R.id.comment_text);
    repliesWrapper = (LinearLayout) itemView.findViewById(R.id.replies_wrapper);
    rightIcon = (ImageView)itemView.findViewById(R.id.right_icon);
  }

  /**
   * hasReply picks the right-icon drawable and decides whether that icon is clickable; it also
   * picks the icon of every reply below.
   */
  public void bind(boolean hasReply, final Review review, ReviewTarget reviewTarget, final ReviewActionListener listener) {
    Uri userImageUri;

    // Tapping anywhere on the row reports the review's author, not the review itself.
    itemView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onUserClicked(review.getUser());
      }
    });

    // Without hasReply the listener is set to null, which clears any handler left from an earlier
    // bind.
    rightIcon.setOnClickListener(hasReply ? new OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onReviewClicked(review);
      }
    } : null);

    final Drawable drawable = DrawableTinter.tint(hasReply ? R.drawable.comment_reply : R.drawable.right_arrow_gray, itemView.getResources().getColor(R.color.ev_place_section_arrow));
    rightIcon.setImageDrawable(drawable);
    // Names are joined with one space; a null part shows as the text "null" through string
    // concatenation.
    String userName = review.getUser().getFirstName() + " " + review.getUser().getLastName();
    commentUserName.setText(userName);

    // A null comment hides the text, while an empty string leaves it visible with no text.
    if(review.getComment() != null){
      commentText.setText(review.getComment());
      commentText.setVisibility(View.VISIBLE);
    }else{
      commentText.setVisibility(View.GONE);
    }

    // The avatar is set only when an avatar URL exists; otherwise the image view is left unchanged.
    if (null != review.getUser().getAvatarUrl()) {
      userImageUri = Uri.parse(review.getUser().getAvatarUrl());
      userImage.setImageURI(userImageUri);
    }

    // ARTICLE hides both title and stars. For other targets the title shows only when non-null,
    // and the stars always show the review's rating.
    if (ReviewTarget.ARTICLE == reviewTarget) {
      commentTitle.setVisibility(View.GONE);
      itemRating.setVisibility(View.GONE);
    } else {

      if(review.getTitle() != null){
      commentTitle.setText(review.getTitle());
      commentTitle.setVisibility(View.VISIBLE);
    }else{
        commentTitle.setVisibility(View.GONE);
      }

      itemRating.setRating(review.getRating());
      itemRating.setVisibility(View.VISIBLE);
    }

    String dateString = formatTimestamp(review);
    commentTimeAgo.setText(dateString);

    // getReplies must be non-null. With no replies the wrapper is only hidden; with replies, its
    // old children are removed first so rebinding does not duplicate them.
    if (review.getReplies().isEmpty()) {
      repliesWrapper.setVisibility(View.GONE);
    } else {
      repliesWrapper.removeAllViews();
      repliesWrapper.setVisibility(View.VISIBLE);

      for (int i = 0 ; i < review.getReplies().size() ; ++i) {
        // Each reply gets a newly inflated layout, and views are not reused across binds.
        View view = LayoutInflater.from(itemView.getContext()).inflate(R.layout.ratings_list_item_reply, repliesWrapper, false);
        final Review reply = review.getReplies().get(i);

        View replyWrapper = view.findViewById(R.id.reply_wrapper);
        SimpleDraweeView replyUserImage = (SimpleDraweeView) view.findViewById(R.id.reply_user_image);
        ICTextView replyTimeAgo = (ICTextView) view.findViewById(R.id.reply_time_ago);
        ICTextView replyUserName = (ICTextView) view.findViewById(R.id.reply_user_name);
        ICTextView replyText = (ICTextView) view.findViewById(R.id.reply_text);
        ImageView replyRightIcon = (ImageView)view.findViewById(R.id.right_icon);

        // As with the review avatar, the image is set only when an avatar URL exists.
        if (null != reply.getUser().getAvatarUrl()) {
          Uri replyUserImageUri = Uri.parse(reply.getUser().getAvatarUrl());
          replyUserImage.setImageURI(replyUserImageUri);
        }
        replyUserName.setText(reply.getUser().getFirstName() + " " + reply.getUser().getLastName());

        dateString = formatTimestamp(reply);
        replyTimeAgo.setText(dateString);

        replyText.setText(reply.getComment());

        // The reply icon follows the parent row's hasReply: the delete icon when true, the gray
        // arrow otherwise, whoever wrote the reply.
        replyRightIcon.setImageDrawable(DrawableTinter.tint(hasReply ? R.drawable.comment_delete : R.drawable.right_arrow_gray, itemView.getResources().getColor(R.color.ev_place_section_arrow)));

        // Read once per reply; a null current user means no reply gets a delete handler.
        UserProfile userProfile = UserProfile.getCurrentUser();

        replyWrapper.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            listener.onUserClicked(reply.getUser());
          }
        });

        // Only the author of a reply may delete it
        replyRightIcon.setOnClickListener(null != userProfile && userProfile.equals(reply.getUser()) ? new OnClickListener() {
          @Override
          public void onClick(View v) {
            listener.onReviewDeleted(reply);
          }
        } : null);

        repliesWrapper.addView(view);
      }
    }
  }

  // "Today", the weekday within the last seven days, otherwise the full date
  private String formatTimestamp(Review review) {
    // The creation time is wrapped in SmartDate, and its calendar is compared with the current
    // time.
    SmartDate smartDate = new SmartDate(review.getCreatedAt());

    Calendar commentCalendar = smartDate.toCalendar();
    Calendar todayCalendar = Calendar.getInstance();
    String dateString;
    // Cases in order: a different calendar year gives day, month and year. The same day of year
    // gives the localized today string. Otherwise, a timestamp under seven days old gives the
    // weekday and time, and anything older this year gives day, month and time.
    if (commentCalendar.get(Calendar.YEAR) != todayCalendar.get(Calendar.YEAR)) {
      dateString = smartDate.formatDayNoLeadingZero() + " " + (StringHelper.capitalize(smartDate.formatMonthName())) + ", " + smartDate.formatYear();
    } else if (commentCalendar.get(Calendar.DAY_OF_YEAR) == todayCalendar.get(Calendar.DAY_OF_YEAR)) {
      dateString = StringHelper.capitalize(itemView.getResources().getString(R.string.today));
    } else {
      Calendar weekCalendar = smartDate.toCalendar();
      // Example: a comment from Monday 10:00 read on Thursday. Monday plus seven days is next
      // Monday, later than now, and the comment is earlier than now, so the weekday-and-time form
      // is used.
      weekCalendar.add(Calendar.DAY_OF_YEAR, 7);

      // The second test sends future timestamps to the day-and-month form.
      if (weekCalendar.getTimeInMillis() > todayCalendar.getTimeInMillis() && commentCalendar.getTimeInMillis() < todayCalendar.getTimeInMillis()) {
        dateString = StringHelper.capitalize(smartDate.formatWeekday()) + ", " + smartDate.formatTime();
      } else {
        dateString = smartDate.formatDayNoLeadingZero() + " " + (StringHelper.capitalize(smartDate.formatMonthName())) + ", " + smartDate.formatTime();
      }
    }

    return dateString;
  }

  public interface ReviewActionListener {
    void onUserClicked(UserProfile user);
    void onReviewClicked(Review review);
    void onReviewDeleted(Review review);
  }

  /**
   * Only ARTICLE changes what bind shows; PLACE shows the title and stars.
   */
  public enum ReviewTarget {
    PLACE, ARTICLE;
  }
}
