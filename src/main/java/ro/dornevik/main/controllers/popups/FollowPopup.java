/*
 * Popup that asks how a followed place or user profile should notify the user, offering push and
 * email switches that both start on. Pressing OK writes the switch states into the element's
 * SubscriptionSettings, marks it subscribed, sends the update through SubscriptionRequests, and
 * calls the listener before dismissing. A null element, or any type other than these two,
 * dismisses the popup before content is built.
 */
package ro.dornevik.main.controllers.popups;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.helpers.DrawableHelper;
import ro.dornevik.main.helpers.ResourceTypes;
import ro.dornevik.main.helpers.SubscriptionRequests;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.models.api.SubscriptionSettings;
import ro.dornevik.main.models.api.UserProfile;
import ro.dornevik.main.toolbox.ICTextView;

public class FollowPopup extends BasePopup {
    public FollowPopup(EVMainActivity mainActivity, final Object followedElement, final ResourceTypes.ResourceType resourceType, final OnUnfollowListener listener) {
        super(mainActivity);

        // Only Place2 and UserProfile are supported; anything else dismisses at once and returns,
        // so setPopupContent and show are never reached.
        if(followedElement == null || (!(followedElement instanceof Place2) && !(followedElement instanceof UserProfile))) {
            dismiss();
            return;
        }

        final Context context = mainActivity.getApplicationContext();
        setTitleIcon(R.drawable.follow);
        setupLayout();

        // Name, id and settings come from whichever type was passed; a user shows as first and
        // last name joined by a space, and its numeric id is turned into a string.
        final String elementName = followedElement instanceof Place2 ? ((Place2)followedElement).getName() : ((UserProfile)followedElement).getFirstName() + " " + ((UserProfile)followedElement).getLastName();
        final String id = followedElement instanceof Place2 ? ((Place2)followedElement).getId() : String.valueOf(((UserProfile)followedElement).getId());
        final SubscriptionSettings settings = followedElement instanceof Place2 ? ((Place2)followedElement).getSubscription() : ((UserProfile)followedElement).getSubscription();
        setTitle(Html.fromHtml("<b>" + context.getString(R.string.place_following) + "</b> " + elementName));

        final FollowViewHolder holder = new FollowViewHolder(context);
        // The name is inserted into the unfollow hint format string, which is then rendered as
        // HTML.
        String hintText = String.format(context.getResources().getString(R.string.unfollow_place_hint), elementName);
        holder.hintText.setText(Html.fromHtml(hintText));
        holder.pushSwitch.setChecked(true);
        holder.emailWrapper.setVisibility(View.VISIBLE);
        holder.emailSwitch.setChecked(true);
        holder.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The element's own settings object is updated to match what is sent, so the
                // caller's model shows the new choice without reloading.
                settings.setHasPush(holder.pushSwitch.isChecked());
                settings.setHasEmail(holder.emailSwitch.isChecked());
                settings.setIsSubscribed(true);
                SubscriptionRequests.updateSubscription(id, resourceType, holder.pushSwitch.isChecked(), holder.emailSwitch.isChecked());

                // The listener is called right after updateSubscription returns, before the popup
                // is dismissed.
                listener.onUnfollowConfirmed();
                dismiss();
            }
        });

        setPopupContent(holder.itemView);
        show();
    }

    /**
     * ViewHolder used only to inflate the popup layout and keep references to its views; it is not
     * bound to any RecyclerView here.
     */
    private static class FollowViewHolder extends RecyclerView.ViewHolder {
        private ICTextView hintText;
        private SwitchCompat pushSwitch;
        private SwitchCompat emailSwitch;
        private RelativeLayout emailWrapper;
        private ICTextView okButton;

        public FollowViewHolder(Context context) {
            super(LayoutInflater.from(context).inflate(R.layout.place_follow_popup, null));

            int color = context.getResources().getColor(R.color.primary_color);

            hintText = (ICTextView)itemView.findViewById(R.id.hint);
            pushSwitch = (SwitchCompat)itemView.findViewById(R.id.push_switch);
            emailSwitch = (SwitchCompat)itemView.findViewById(R.id.email_switch);
            emailWrapper = (RelativeLayout)itemView.findViewById(R.id.email_wrapper);
            okButton = (ICTextView)itemView.findViewById(R.id.ok_button);
            // The OK button gets a primary-colour border over the popup background colour, with
            // matching text colour and padding from dimension resources.
            Drawable drawable = DrawableHelper.createRectBackground(context.getResources().getDimensionPixelSize(R.dimen.ec_place_unfollow_ok_button_border), color, context.getResources().getColor(R.color.ev_popup_background));
            ViewUtils.setBackground(okButton, drawable);
            okButton.setTextColor(color);

            int paddingLeftRight = context.getResources().getDimensionPixelSize(R.dimen.ec_place_unfollow_ok_button_padding_left_right);
            int paddingUpDown = context.getResources().getDimensionPixelSize(R.dimen.ec_place_unfollow_ok_button_padding_top_bottom);
            okButton.setPadding(paddingLeftRight, paddingUpDown, paddingLeftRight, paddingUpDown);
        }
    }

    /**
     * Called when OK is pressed, after the subscription update has been issued.
     */
    public interface OnUnfollowListener {
        void onUnfollowConfirmed();
    }
}
