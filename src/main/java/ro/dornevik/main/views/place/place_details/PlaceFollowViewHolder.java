/*
 * Renders a place's follow section in two alternate layouts, one for an active subscription and
 * one for none, and fills both on each bind. The constructor looks up every view once and styles
 * the buttons and arrows with tinted icons and bordered backgrounds. bindFollow sets the button
 * captions, the follower-count hint, the follower avatar strip and the click targets, then picks
 * which layout is visible. Two listeners come in: one for the two buttons, and one for the arrows,
 * the followed hint and the avatar area.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.models.api.UserProfile;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class PlaceFollowViewHolder extends RecyclerView.ViewHolder {

    /**
     * Buttons, hints and arrows come in pairs, one for each alternate layout; bindFollow writes
     * the same caption and the same hint text to both members of a pair.
     */
    private ICTextView notFollowedButton;
    private ICTextView followedButton;

    private ICTextView notFollowedHint;
    private ICTextView followedHint;

    /**
     * The avatar tap area is shown only when the place has at least one follower user.
     */
    private LinearLayout notFollowedAvatarsWrapper;
    private RelativeLayout avatarsClickableArea;

    private ImageView notFollowedArrow;
    private ImageView followedArrow;

    /**
     * Root containers of the two alternate layouts; exactly one is visible after bindFollow.
     */
    private RelativeLayout followedLayout;
    private RelativeLayout notFollowedLayout;


    public PlaceFollowViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.fragment_place_item_follow, parent, false));

        ViewUtils.setBackground(itemView, PlaceDrawables.sectionBackground(itemView.getContext()));

        int paddingTopBottom = context.getResources().getDimensionPixelSize(R.dimen.ec_place_follow_padding_top_bottom);
        int paddingLeftRight = context.getResources().getDimensionPixelSize(R.dimen.ec_place_follow_padding_left_right);
        // Padding is set in code from dimension resources, replacing whatever padding the layout
        // declares.
        itemView.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);

        int buttonPaddingTopBottom = context.getResources().getDimensionPixelSize(R.dimen.ec_place_follow_button_padding_top_bottom);
        // getDimensionPixelOffset truncates to whole pixels, while getDimensionPixelSize above
        // rounds and keeps a non-zero value at least one pixel.
        int buttonPaddingLeftRight = context.getResources().getDimensionPixelOffset(R.dimen.ec_place_follow_button_padding_left_right);


        notFollowedButton = (ICTextView) itemView.findViewById(R.id.not_followed_button);
        // Both buttons get the same tinted follow icon and a border in the primary color over the
        // section background color, so they look alike whichever layout is showing.
        notFollowedButton.setCompoundDrawables(DrawableTinter.getTintedDrawable(R.drawable.follow,
                itemView.getResources().getColor(R.color.primary_color)), null, null, null);
        ViewUtils.setBackground(notFollowedButton, PlaceDrawables.borderedDrawable(itemView.getContext().getResources().getDimensionPixelSize(R.dimen.ec_place_follow_button_border), itemView.getResources().getColor(R.color.primary_color), itemView.getResources().getColor(R.color.ev_place_section_background)));
        notFollowedButton.setPadding(buttonPaddingLeftRight, buttonPaddingTopBottom, buttonPaddingLeftRight, buttonPaddingTopBottom);


        followedButton = (ICTextView) itemView.findViewById(R.id.followed_button);
        followedButton.setCompoundDrawables(DrawableTinter.getTintedDrawable(R.drawable.follow,
                itemView.getResources().getColor(R.color.primary_color)), null, null, null);
        ViewUtils.setBackground(followedButton, PlaceDrawables.borderedDrawable(itemView.getContext().getResources().getDimensionPixelSize(R.dimen.ec_place_follow_button_border), itemView.getResources().getColor(R.color.primary_color), itemView.getResources().getColor(R.color.ev_place_section_background)));
        followedButton.setPadding(buttonPaddingLeftRight, buttonPaddingTopBottom, buttonPaddingLeftRight, buttonPaddingTopBottom);


        notFollowedHint = (ICTextView) itemView.findViewById(R.id.not_followed_hint);
        followedHint = (ICTextView) itemView.findViewById(R.id.followed_hint);

        notFollowedAvatarsWrapper = (LinearLayout) itemView.findViewById(R.id.not_followed_avatars_wrapper);
        avatarsClickableArea = (RelativeLayout) itemView.findViewById(R.id.avatars_clickable_area);

        notFollowedArrow = (ImageView) itemView.findViewById(R.id.not_followed_arrow);
        notFollowedArrow.setImageDrawable(DrawableTinter.getTintedDrawable(R.drawable.right_arrow_gray,
                itemView.getResources().getColor(R.color.ev_place_section_arrow)));

        followedArrow = (ImageView) itemView.findViewById(R.id.followed_arrow);
        followedArrow.setImageDrawable(DrawableTinter.getTintedDrawable(R.drawable.right_arrow_gray,
                itemView.getResources().getColor(R.color.ev_place_section_arrow)));

        followedLayout = (RelativeLayout) itemView.findViewById(R.id.followed_layout);
        notFollowedLayout = (RelativeLayout) itemView.findViewById(R.id.not_followed_layout);
    }

    public void bindFollow(Place2 place, View.OnClickListener followClickListener, View.OnClickListener followedClickListener) {
        notFollowedButton.setOnClickListener(followClickListener);
        followedButton.setOnClickListener(followClickListener);
        // The caption reads "following" only when a subscription exists and is flagged as
        // subscribed; a null subscription counts as not followed. Both captions are uppercased.
        if (place.getSubscription() != null && place.getSubscription().getIsSubscribed()) {
            notFollowedButton.setText(itemView.getContext().getString(R.string.place_following).toUpperCase());
            followedButton.setText(itemView.getContext().getString(R.string.place_following).toUpperCase());
        } else {
            notFollowedButton.setText(itemView.getContext().getString(R.string.place_follow).toUpperCase());
            followedButton.setText(itemView.getContext().getString(R.string.place_follow).toUpperCase());
        }

        // The hint has three forms. A count of zero or less gives the "none" text, and one gives
        // the single-follower text. Larger counts put the number directly before a shared body
        // string with no separator added, e.g. 5 becomes "5" followed by the many-body text.
        int subscriptions = place.getActiveSubscriptionsCount();
        String followDescription;
        if (subscriptions <= 0) {
            followDescription = itemView.getContext().getResources().getString(R.string.place_follow_hint_none);
        } else if (subscriptions == 1) {

            followDescription = itemView.getContext().getResources().getString(R.string.place_follow_hint_one);
        } else {

            followDescription = subscriptions + itemView.getContext().getResources().getString(R.string.place_follow_hint_many_body);
        }

        notFollowedHint.setText(followDescription);
        followedHint.setText(followDescription);

        // A null or empty follower list skips avatar building and hides the avatar tap area and
        // the not-followed arrow.
        if (place.getFollowerUsers() != null && place.getFollowerUsers().size() != 0) {
            // Removes avatars from a previous bind, since recycled rows keep their child views.
            notFollowedAvatarsWrapper.removeAllViews();

            int sideSize = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.ec_place_follow_avatar_size);
            int marginBetween = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.ec_place_follow_avatars_margin_between);
            // Each follower gets a circular, center-cropped avatar sideSize pixels square, with a
            // placeholder while loading. For n followers the strip holds n avatars and n-1
            // spacers, e.g. 3 followers give avatar, spacer, avatar, spacer, avatar.
            for (int idx = 0; idx < place.getFollowerUsers().size(); ++idx) {

                UserProfile profile = place.getFollowerUsers().get(idx);

                RoundingParams roundingParams = new RoundingParams()
                        .setRoundAsCircle(true);
                GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(itemView.getContext().getResources())
                        .setPlaceholderImage(itemView.getContext().getResources().getDrawable(R.drawable.placeholder_logo), ScalingUtils.ScaleType.CENTER_CROP)
                        .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                        .setRoundingParams(roundingParams)
                        .build();

                ICSimpleDraweeView avatarImage = new ICSimpleDraweeView(itemView.getContext());
                avatarImage.setHierarchy(hierarchy);
                avatarImage.setLayoutParams(new LinearLayout.LayoutParams(sideSize, sideSize));
                avatarImage.setImageURI(Uri.parse(profile.getAvatarUrl()));
                notFollowedAvatarsWrapper.addView(avatarImage);

                // Spacer between avatars, none after the last one
                if (idx + 1 < place.getFollowerUsers().size()) {
                    View space = new View(itemView.getContext());
                    // Zero height keeps the spacer from adding to the strip's height; only its
                    // width separates the avatars.
                    space.setLayoutParams(new LinearLayout.LayoutParams(marginBetween, 0));
                    notFollowedAvatarsWrapper.addView(space);
                }
            }
            avatarsClickableArea.setVisibility(View.VISIBLE);
            notFollowedArrow.setVisibility(View.VISIBLE);
        } else {
            avatarsClickableArea.setVisibility(View.GONE);
            notFollowedArrow.setVisibility(View.GONE);
        }

        // Listeners are set on every bind, even on hidden views, so they always point at the
        // current callback.
        notFollowedArrow.setOnClickListener(followedClickListener);
        notFollowedAvatarsWrapper.setOnClickListener(followedClickListener);
        avatarsClickableArea.setOnClickListener(followedClickListener);

        followedArrow.setOnClickListener(followedClickListener);
        followedHint.setOnClickListener(followedClickListener);


        // Uses the same subscription test as the captions, here to decide which of the two layouts
        // is visible.
        if (place.getSubscription() != null && place.getSubscription().getIsSubscribed()) {
            followedLayout.setVisibility(View.VISIBLE);
            notFollowedLayout.setVisibility(View.GONE);
        } else {
            followedLayout.setVisibility(View.GONE);
            notFollowedLayout.setVisibility(View.VISIBLE);
        }
    }
}
