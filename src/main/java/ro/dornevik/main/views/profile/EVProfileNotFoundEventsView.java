/*
 * Builds the empty-state card for a profile's events list, used as a RecyclerView row through
 * EventsHolder. The constructor inflates the layout and paints the bordered background once. Then
 * bind, called for each row, chooses the viewer's-own or someone-else title from the session and
 * rebuilds the hint as three coloured pieces. Unlike the boards card, it has no action button.
 */
package ro.dornevik.main.views.profile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.helpers.DrawableHelper;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.models.api.UserProfile;
import ro.dornevik.main.toolbox.ICTextView;

public class EVProfileNotFoundEventsView extends RelativeLayout {

    private ICTextView title;
    private ICTextView hint;

    public EVProfileNotFoundEventsView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.profile_not_found_events, this);

        RelativeLayout wrapper = (RelativeLayout) findViewById(R.id.item_wrapper);
        // Bordered rectangle background built from the shared not-found border width and colours.
        ViewUtils.setBackground(wrapper, DrawableHelper.createRectBackground(context.getResources().getDimensionPixelSize(R.dimen.ec_profile_not_found_border), context.getResources().getColor(R.color.ev_profile_not_found_border), context.getResources().getColor(R.color.ev_profile_not_found_background)));
        // Only the bottom padding survives, because setPadding also sets left, top and right to
        // zero over anything in the layout.
        wrapper.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.ec_profile_not_found_boards_places_padding_bottom));

        title = (ICTextView) findViewById(R.id.title);
        hint = (ICTextView) findViewById(R.id.hint);
    }

    /**
     * The title depends on whether the profile is the signed-in user's. A null user or a
     * signed-out session selects the "others" title, which reads the user's names when there is a
     * user.
     */
    public void bind(final UserProfile userObject) {
        boolean isUserSession = false;
        if (EVAppController.getInstance().getSessionManager().isLoggedIn() && userObject != null) {
            // The profile is the viewer's own only when the session's Facebook id equals the
            // profile id in string form. A null profile never reaches this comparison.
            isUserSession = EVAppController.getInstance().getSessionManager().getFacebookUserId().equals(String.valueOf(userObject.getId()));
        }
        if (isUserSession) {
            title.setText(getContext().getString(R.string.profile_not_found_events_title_mine));
        } else {
            // Full name is first name, a space, then last name. It is empty when there is no
            // profile, so the format still receives an argument.
            String profileName = userObject != null ? userObject.getFirstName() + " " + userObject.getLastName() : "";
            String profileTitle = String.format(getContext().getString(R.string.profile_not_found_events_title_others), profileName);
            // Parsed as HTML so that markup inside the title resource is rendered rather than
            // shown as text.
            title.setText(Html.fromHtml(profileTitle));
        }

        String hint1 = getResources().getString(R.string.profile_not_found_events_hint_prefix);
        String hint2 = getResources().getString(R.string.profile_not_found_events_hint_highlight);
        String hint3 = getResources().getString(R.string.profile_not_found_events_hint_suffix);
        // The three resource strings are joined, and each span covers exactly one piece through
        // running offsets. With pieces of 6, 4 and 8 characters, the spans are 0–6, 6–10 and
        // 10–18.
        SpannableString word = new SpannableString(hint1 + hint2 + hint3);
        word.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ev_profile_not_found_hint_text)), 0, hint1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Only the middle piece takes the primary colour, and the outer two share the hint colour.
        // Exclusive-exclusive spans do not grow if text is later inserted at their edges.
        word.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary_color)), hint1.length(), hint1.length() + hint2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        word.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ev_profile_not_found_hint_text)), hint1.length() + hint2.length(), word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        hint.setText(word);
    }


    /**
     * Row holder that always builds a fresh events card as its itemView, so getView's cast holds.
     */
    public static class EventsHolder extends RecyclerView.ViewHolder {

        public EventsHolder(Context context) {
            super(new EVProfileNotFoundEventsView(context));
        }

        public EVProfileNotFoundEventsView getView() {
            return (EVProfileNotFoundEventsView) itemView;
        }
    }

}
