/*
 * Follow button variant with a notifications control: initViews, called by every constructor,
 * inflates a follow layout and an unfollow layout into this FrameLayout, hides both and attaches
 * click listeners that forward to the listener field. Taps on the follow view and on the unfollow
 * text both call onFollowClick, and taps on the notifications wrapper call onNotificationsClick.
 * The callbacks run directly inside the click handler and are not posted.
 */
package ro.dornevik.main.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Locale;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.toolbox.ICTextView;

/**
 * Follow and unfollow states like EVFollowButton, with a notifications area on the unfollow side.
 * Taps are reported to a listener instead of running a runnable. Both views start GONE, so nothing
 * shows until setFollowing is called.
 */
public class EVFollowWithNotificationsButton extends FrameLayout
{
    /**
     * Shared by all three click listeners and read at tap time, so a later setFollowing call
     * redirects listeners that were already wired.
     */
    private FollowListener listener;

    private View followView;
    private View unfollowView;
    private FrameLayout notificationsWrapper;
    private ImageView notificationsIcon;

    public EVFollowWithNotificationsButton(Context context)
    {
        super(context);
        initViews();
    }

    public EVFollowWithNotificationsButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    public EVFollowWithNotificationsButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * TargetApi only silences lint for the four-argument super constructor and adds no runtime
     * check of the platform level.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public EVFollowWithNotificationsButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * isFollowing true shows the unfollow view with its notifications area, and false shows the
     * follow view. A null listener makes taps do nothing.
     */
    public void setFollowing(FollowListener listener, boolean isFollowing)
    {
        this.listener = listener;
        followView.setVisibility(isFollowing ? View.GONE : View.VISIBLE);
        unfollowView.setVisibility(isFollowing ? View.VISIBLE : View.GONE);
    }

    private void initViews()
    {
        final LayoutInflater inflater = LayoutInflater.from(getContext());

        // Init follow view
        inflater.inflate(R.layout.ev_follow_button_with_notifications_item_follow, this,true);

        followView = findViewById(R.id.follow_view);
        followView.setVisibility(View.GONE);
        followView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(listener != null)
                    listener.onFollowClick();
            }
        });


        // Inflated second, so the unfollow view comes after the follow view in this FrameLayout's
        // child order and draws above it.
        inflater.inflate(R.layout.ev_follow_button_with_notifications_item_unfollow, this,true);

        unfollowView = findViewById(R.id.unfollow_view);
        unfollowView.setVisibility(View.GONE);

        notificationsWrapper = (FrameLayout) findViewById(R.id.notifications_wrapper);

        // Only the text, not the whole unfollow view, reports follow taps; the notifications
        // wrapper reports its own taps separately.
        ICTextView unfollowText = (ICTextView) findViewById(R.id.unfollow_text);
        unfollowText.setText(getResources().getString(R.string.place_following).toUpperCase(Locale.ROOT));
        unfollowText.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                    listener.onFollowClick();
            }

        });


        // Icon and labels are set once here, and setFollowing changes only visibility, never these
        // contents.
        final ImageView followIcon = (ImageView) findViewById(R.id.follow_icon);
        followIcon.setImageDrawable(DrawableTinter.tint(R.drawable.ev_follow_button_follow_icon, getResources().getColor(R.color.follow_button_tx_color)));

        final ICTextView followText = (ICTextView) findViewById(R.id.follow_text);
        followText.setText(getResources().getString(R.string.place_follow).toUpperCase(Locale.ROOT));

        notificationsIcon =(ImageView) findViewById(R.id.notifications_icon);
        final FrameLayout notificationsWrapper = (FrameLayout) findViewById(R.id.notifications_wrapper);
        // The whole wrapper takes the tap, so a tap on the notifications icon inside it reaches
        // this listener as long as the icon is not clickable itself.
        notificationsWrapper.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(listener != null)
                    listener.onNotificationsClick();
            }
        });
    }

    /**
     * Callbacks for the listener passed to setFollowing; both run on the thread that delivers the
     * click, the UI thread.
     */
    public interface FollowListener
    {
        void onFollowClick();
        void onNotificationsClick();
    }
}
