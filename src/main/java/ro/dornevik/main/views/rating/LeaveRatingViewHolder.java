/*
 * Binds the row that invites the user to rate. The constructor looks up the child views, tints the
 * comment icon and presets the star bar. bind picks between a leave-new-review block and a
 * change-your-review block from the login state and the voted flag. It routes taps on both blocks
 * and on the fake edit text to one listener.
 */
package ro.dornevik.main.views.rating;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.facebook.drawee.view.SimpleDraweeView;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.SessionManager;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.place.place_details.PlaceDrawables;

public class LeaveRatingViewHolder extends RecyclerView.ViewHolder {
  private SimpleDraweeView userImage;
  private ICTextView fakeEditText;
  private ICTextView changeYourReview;
  private LinearLayout leaveNewReview;
  private RatingBar itemRating;
  private ICTextView itemUserName;

  public LeaveRatingViewHolder(Context context, ViewGroup viewParent) {
    super(LayoutInflater.from(context).inflate(R.layout.ratings_leave_rating, viewParent, false));

    ViewUtils.setBackground(itemView, PlaceDrawables.sectionBackground(itemView.getContext()));
    fakeEditText = (ICTextView) itemView.findViewById(R.id.fake_edit_text);
    userImage = (SimpleDraweeView) itemView.findViewById(R.id.user_fb_image);
    changeYourReview = (ICTextView)itemView.findViewById(R.id.change_your_review);
    leaveNewReview =  (LinearLayout) itemView.findViewById(R.id.leave_new_review);
    itemRating = (RatingBar)itemView.findViewById(R.id.item_rating);
    itemUserName = (ICTextView)itemView.findViewById(R.id.item_user_name);

    ICTextView bottomComment = (ICTextView)itemView.findViewById(R.id.comments_leave_us_review_id);

    // The comment icon is tinted a fixed dark gray and set as the left compound drawable of the
    // bottom text.
    Drawable drawable = DrawableTinter.tint(R.drawable.comments_icon, Color.parseColor("#444A4E"));
    bottomComment.setCompoundDrawablesWithIntrinsicBounds( drawable, null, null, null);
    // Preset before any bind; bind never changes it.
    itemRating.setRating(0.1f);
  }

  public void bind(Boolean currentUserHasVoted, final OnClickListener clickListener, SessionManager sessionManager) {
    // Stays null for a signed-out user, so the image view below receives a null URI.
    Uri userImageUri = null;

    if (sessionManager.isLoggedIn()) {
      itemUserName.setText(sessionManager.getUserName());
      itemUserName.setVisibility(View.VISIBLE);

      userImageUri = Uri.parse(sessionManager.getUserPicture());
      // The voted flag is read only for a logged-in user; true shows only the change block, false
      // only the leave block.
      if (currentUserHasVoted) {
        leaveNewReview.setVisibility(View.GONE);
        changeYourReview.setVisibility(View.VISIBLE);
      } else {
        itemUserName.setText(sessionManager.getUserName());
        leaveNewReview.setVisibility(View.VISIBLE);
        changeYourReview.setVisibility(View.GONE);
      }

    } else {
      // When signed out, the name is hidden and cleared, and the leave block shows whatever
      // currentUserHasVoted holds.
      itemUserName.setVisibility(View.GONE);
      itemUserName.setText("");
      leaveNewReview.setVisibility(View.VISIBLE);
      changeYourReview.setVisibility(View.GONE);

    }


    userImage.setImageURI(userImageUri);
    // All three targets share one listener, so the caller cannot tell which of them was tapped.
    fakeEditText.setOnClickListener(clickListener);
    leaveNewReview.setOnClickListener(clickListener);
    changeYourReview.setOnClickListener(clickListener);
  }
}
