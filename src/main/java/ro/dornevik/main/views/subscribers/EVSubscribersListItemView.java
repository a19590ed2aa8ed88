/*
 * Renders one row of a subscribers list: the avatar, the full name, and two counters for active
 * event and profile subscriptions. The constructor inflates the layout, caches its views and hides
 * the subscribe wrapper. bind fills the views from a UserProfile and sends row taps and
 * follow-button taps to a ListItemListener. The follow button works in one of two modes: for the
 * current user it shows a my-profile hint and opens the profile, and for anyone else it reflects
 * the viewer's subscription and reports follow clicks.
 */
package ro.dornevik.main.views.subscribers;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.models.api.UserProfile;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.EVFollowButton;

public class EVSubscribersListItemView extends RelativeLayout {
    private ICSimpleDraweeView avatarView;
    private ICTextView nameView;
    private ICTextView leftCountView;
    private ICTextView leftNameView;
    private ICTextView rightCountView;
    private ICTextView rightNameView;
    private EVFollowButton followButton;

    public EVSubscribersListItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.subscribers_list_item_view, this);
        avatarView = (ICSimpleDraweeView) findViewById(R.id.avatar);
        nameView = (ICTextView) findViewById(R.id.name);
        leftCountView = (ICTextView) findViewById(R.id.counter_left_count);
        leftNameView = (ICTextView) findViewById(R.id.counter_left_name);
        rightCountView = (ICTextView) findViewById(R.id.counter_right_count);
        rightNameView = (ICTextView) findViewById(R.id.counter_right_name);

        followButton = (EVFollowButton) findViewById(R.id.follow_button);

        // The subscribe wrapper is hidden once here, and nothing in this class makes it visible
        // again.
        final FrameLayout followWrapper = (FrameLayout) findViewById(R.id.user_subscribe_wrapper);
        followWrapper.setVisibility(GONE);
    }

    public void bind(final UserProfile user, final ListItemListener listener) {
        avatarView.setImageURI(Uri.parse(user.getAvatarUrl()));
        // First and last name are joined with a single space between them.
        final String name = user.getFirstName() + " " + user.getLastName();
        nameView.setText(name);
        // The counts are turned into strings because TextView.setText with an int argument is read
        // as a string resource id, not as a number to show.
        leftCountView.setText(String.valueOf(user.getActiveEventsSubscriptionsCount()));
        leftNameView.setText(R.string.ev_events);
        rightCountView.setText(String.valueOf(user.getActiveProfileSubscriptionsCount()));
        rightNameView.setText(R.string.ev_places);

        // Each bind installs a new listener that captures this user, which replaces the one from
        // any earlier bind of the same view.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOpen(user);
            }
        });

        boolean isMe = user.isCurrentUser();
        // For the current user, setFollowing is passed true and the unfollow text is replaced by
        // the my-profile hint, so the button reads as that hint, and a tap calls onOpen instead of
        // onFollowClick.
        if (isMe) {
            followButton.setUnfollowText(getResources().getString(R.string.subscribers_my_profile_hint));
            followButton.setFollowing(new Runnable() {
                @Override
                public void run() {
                    listener.onOpen(user);
                }
            }, true);
        } else {
            // The following state stays false unless a session is logged in and the profile
            // carries a subscription, so a logged-out viewer always sees the not-following state.
            boolean isFollowing = false;
            boolean isLoggedIn = EVAppController.getInstance().getSessionManager().isLoggedIn();
            if (isLoggedIn && user.getSubscription() != null) {
                isFollowing = user.getSubscription().getIsSubscribed();
            }
            followButton.showFollowingText();
            followButton.setFollowing(new Runnable() {
                @Override
                public void run() {
                    listener.onFollowClick(user);
                }
            }, isFollowing);
        }
    }

    /**
     * onOpen receives row taps and the current user's button taps, and onFollowClick receives
     * button taps for every other user.
     */
    public interface ListItemListener {
        public void onOpen(UserProfile user);
        public void onFollowClick(UserProfile user);
    }
}
