/*
 * Two-state follow button: every constructor calls initViews, which inflates a follow layout and
 * an unfollow layout into this FrameLayout, hides both and wires their taps to the shared action
 * field. Nothing shows until setFollowing stores the action and makes exactly one of the two views
 * visible. Taps are posted to the main thread's handler rather than run inside the click callback.
 * setUnfollowText and showFollowingText change only the unfollow label.
 */
package ro.dornevik.main.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Locale;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.toolbox.ICTextView;

public class EVFollowButton extends FrameLayout
{
    private View followView;
    private View unfollowView;
    private ICTextView unfollowText;
    /**
     * Run on each tap in either state, and a null value makes taps do nothing; it is replaced on
     * every setFollowing call.
     */
    private Runnable action;

    public EVFollowButton(Context context)
    {
        super(context);
        initViews();
    }

    public EVFollowButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    public EVFollowButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public EVFollowButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    public void setFollowing(Runnable action, boolean isFollowing)
    {
        this.action = action;
        followView.setVisibility(isFollowing ? View.GONE : View.VISIBLE);
        unfollowView.setVisibility(isFollowing ? View.VISIBLE : View.GONE);
    }

    private void initViews()
    {
        // Init follow view
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.ev_follow_button_item_follow, this,true);

        followView = findViewById(R.id.follow_view);
        // Hidden until setFollowing picks a state, so an unconfigured button shows neither view.
        followView.setVisibility(View.GONE);
        followView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The action is queued on the main looper, so it runs after the current click has
                // returned rather than inside it.
                if(action !=null)
                    new Handler(Looper.getMainLooper()).post(action);
            }
        });

        ImageView followIcon = (ImageView) findViewById(R.id.follow_icon);
        followIcon.setImageDrawable(DrawableTinter.tint(R.drawable.ev_follow_button_follow_icon, getResources().getColor(R.color.follow_button_tx_color)));


        // Init unfollow view
        inflater.inflate(R.layout.ev_follow_button_item_unfollow, this,true);
        unfollowView = findViewById(R.id.unfollow_view);
        unfollowView.setVisibility(View.GONE);

        unfollowText = (ICTextView) findViewById(R.id.unfollow_text);
        unfollowText.setText(getResources().getString(R.string.place_following).toUpperCase(Locale.ROOT));
        // In the unfollow state only the text is clickable, while the follow state listens on its
        // whole view.
        unfollowText.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(action !=null)
                    new Handler(Looper.getMainLooper()).post(action);
            }
        });

        final ICTextView followText = (ICTextView) findViewById(R.id.follow_text);
        followText.setText(getResources().getString(R.string.place_follow).toUpperCase(Locale.ROOT));
    }

    public void setUnfollowText(String text)
    {
        unfollowText.setText(text);
    }

    /**
     * Restores the uppercase following label after setUnfollowText has changed it.
     */
    public void showFollowingText()
    {
        unfollowText.setText(getResources().getString(R.string.place_following).toUpperCase(Locale.ROOT));
    }
}
