/*
 * Shows a popup for an existing subscription to a place or a user profile, where the user can
 * change push and email notification settings or drop the subscription. The constructor checks the
 * target's type and its subscription settings and dismisses early if either check fails. Otherwise
 * it fills a view holder inflated from a layout with the title, hint and switch states. The OK
 * button writes the switch values back onto the target's SubscriptionSettings object and sends an
 * update request. The unfollow button sends a delete request, marks the settings unsubscribed,
 * lowers the target's count by one and calls the caller's callback before dismissing.
 */
package ro.dornevik.main.controllers.popups;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.helpers.ResourceTypes;
import ro.dornevik.main.helpers.SubscriptionRequests;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.DrawableHelper;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.models.api.SubscriptionSettings;
import ro.dornevik.main.models.api.UserProfile;
import ro.dornevik.main.toolbox.ICTextView;

public class PlaceUnfollowDialog extends BasePopup {

    /**
     * maybePlace must be a Place2 or a UserProfile, type is passed unchanged to both subscription
     * requests, and manager is called only after an unfollow.
     */
    public PlaceUnfollowDialog(final EVMainActivity activity, final Object maybePlace, final ResourceTypes.ResourceType type, final UnfollowCallback manager) {
        super(activity);

        // Because && binds tighter than ||, this rejects null and any object that is neither type.
        // The return stops all further setup after the dismiss.
        if (maybePlace == null || !(maybePlace instanceof Place2) && !(maybePlace instanceof UserProfile)) {
            dismiss();
            return;
        }

        final Context context = activity.getApplicationContext();

        setTitleIcon(R.drawable.follow);
        setupLayout();

        // create the place follow field
        String followTitle;
        if (maybePlace instanceof Place2) {
            Place2 place = (Place2) maybePlace;
            followTitle = place.getName();
        } else {
            UserProfile user = (UserProfile) maybePlace;
            // A user's title joins first and last name with one space, so "Ana" and "Pop" give
            // "Ana Pop".
            followTitle = user.getFirstName() + " " + user.getLastName();
        }

        final String resourceId;
        if (maybePlace instanceof Place2) {
            resourceId = ((Place2) maybePlace).getId();
        } else {
            // A UserProfile id is turned into a String so both branches give the requests the same
            // id type.
            resourceId = String.valueOf(((UserProfile) maybePlace).getId());
        }

        final SubscriptionSettings subscriptionSettings;
        if (maybePlace instanceof Place2) {
            subscriptionSettings = ((Place2) maybePlace).getSubscription();
        } else {
            subscriptionSettings = ((UserProfile) maybePlace).getSubscription();
        }

        // Without subscription settings there are no switch states to show or update, so the popup
        // closes before the title is set.
        if (subscriptionSettings == null) {
            dismiss();
            return;
        }

        // The localized label is bolded and the name follows it; the combined string is parsed as
        // HTML.
        setTitle(Html.fromHtml("<b>"+context.getString(R.string.place_following)+"</b> "+followTitle));

        final UnfollowViewHolder holder = new UnfollowViewHolder(context);

        String place_following_hint_placeholder = context.getResources().getString(R.string.unfollow_place_hint);
        // The hint resource is used as a format pattern with the name as its argument, and the
        // result is parsed as HTML.
        String title = String.format(place_following_hint_placeholder, followTitle);
        holder.hint.setText(Html.fromHtml(title));

        if (subscriptionSettings.getHasPush()) {
            holder.pushSwitch.setChecked(true);
        } else {
            holder.pushSwitch.setChecked(false);
        }
        // The email row is made visible whatever the subscription's email state is.
        holder.emailWrapper.setVisibility(View.VISIBLE);
        if (subscriptionSettings.getHasEmail()) {
            holder.emailSwitch.setChecked(true);
        } else {
            holder.emailSwitch.setChecked(false);
        }

        final SubscriptionSettings finalSubscriptionSettings = subscriptionSettings;
        holder.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listeners change the same settings object the target's getter returned, so
                // the local model takes the new switch values before the request is sent and does
                // not depend on its result.
                finalSubscriptionSettings.setHasPush(holder.pushSwitch.isChecked());
                finalSubscriptionSettings.setHasEmail(holder.emailSwitch.isChecked());

                SubscriptionRequests.updateSubscription(resourceId, type, holder.pushSwitch.isChecked(), holder.emailSwitch.isChecked());

                dismiss();
            }
        });

        holder.unfollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // deal with the request: type, placeId
                SubscriptionRequests.deleteResource(resourceId, type);
                // The local model is updated right after the delete request is issued, without
                // waiting for a response: the subscription is marked off and the count drops by
                // one, for example from 5 to 4.
                finalSubscriptionSettings.setIsSubscribed(false);
                if (maybePlace instanceof Place2)
                    ((Place2)maybePlace).setActiveSubscriptionsCount(((Place2)maybePlace).getActiveSubscriptionsCount() - 1);
                else if (maybePlace instanceof UserProfile)
                    ((UserProfile)maybePlace).decrementFollowersCount();

                // manager is called with no null check, so callers must pass one; it runs before
                // the dismiss.
                manager.onUnfollowed();
                dismiss();
            }
        });

        setPopupContent(holder.itemView);

        showContent();
    }

    /**
     * Holds the inflated popup layout and references to its views; only the constructor above uses
     * it.
     */
    private static class UnfollowViewHolder extends RecyclerView.ViewHolder {

        private ICTextView hint;
        private ICTextView unfollowButton;
        private SwitchCompat pushSwitch;

        private SwitchCompat emailSwitch;
        private RelativeLayout emailWrapper;
        private ICTextView okButton;

        public UnfollowViewHolder(Context context) {
            // Inflating with a null parent means the XML root's layout parameters are not applied.
            super(LayoutInflater.from(context).inflate(R.layout.place_unfollow_popup, null));

            // The primary color is used both for the OK button's background drawable and for its
            // text.
            int tintColor = context.getResources().getColor(R.color.primary_color);

            hint = (ICTextView) itemView.findViewById(R.id.hint);
            unfollowButton = (ICTextView) itemView.findViewById(R.id.unfollow_button);
            pushSwitch = (SwitchCompat) itemView.findViewById(R.id.push_switch);

            emailSwitch = (SwitchCompat) itemView.findViewById(R.id.email_switch);
            emailWrapper = (RelativeLayout) itemView.findViewById(R.id.email_wrapper);

            // ok button
            okButton = (ICTextView) itemView.findViewById(R.id.ok_button);
            // ok button.setBackground
            int okButtonStroke = context.getResources().getDimensionPixelSize(R.dimen.ec_place_unfollow_ok_button_border);
            int okButtonFill = tintColor;
            int okButtonBackgroundColor = context.getResources().getColor(R.color.ev_popup_background);

            // The background drawable is built from the border width in pixels, the primary color
            // and the popup background color.
            ViewUtils.setBackground(okButton, DrawableHelper.createRectBackground(okButtonStroke, okButtonFill, okButtonBackgroundColor));
            // end ok button.setBackground

            // ok button.setTextColor
            int okButtonTextColor = tintColor;
            okButton.setTextColor(okButtonTextColor);
            // end ok button.setTextColor

            // ok button.setPadding
            int okButtonPadding = context.getResources().getDimensionPixelSize(R.dimen.ec_place_unfollow_ok_button_padding_left_right);
            int okButtonPaddingVertical = context.getResources().getDimensionPixelSize(R.dimen.ec_place_unfollow_ok_button_padding_top_bottom);
            // The horizontal padding value is used for left and right, and the vertical value for
            // top and bottom.
            okButton.setPadding(okButtonPadding, okButtonPaddingVertical, okButtonPadding, okButtonPaddingVertical);
            // end ok button.setPadding
            // end ok button
        }
    }

    /**
     * Lets the opener react after an unfollow; it is not called when the settings are only changed
     * with OK.
     */
    public interface UnfollowCallback {
        void onUnfollowed();
    }
}
