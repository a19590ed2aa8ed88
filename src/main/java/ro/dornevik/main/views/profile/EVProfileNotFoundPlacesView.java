/*
 * Builds the empty-state card for a profile's places list, shown as a RecyclerView row via
 * PlacesHolder. Construction inflates the layout and sets the bordered background once. Each bind
 * call then decides from the session whether the profile is the viewer's own to pick the title. It
 * also rebuilds the hint text with its middle piece coloured in the primary colour.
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

public class EVProfileNotFoundPlacesView extends RelativeLayout {

    private ICTextView title;
    private ICTextView hint;

    public EVProfileNotFoundPlacesView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.profile_not_found_places, this);

        RelativeLayout wrapper = (RelativeLayout) findViewById(R.id.item_wrapper);
        // Background is a rectangle with the shared not-found border width, border colour and fill
        // colour.
        ViewUtils.setBackground(wrapper, DrawableHelper.createRectBackground(context.getResources().getDimensionPixelSize(R.dimen.ec_profile_not_found_border), context.getResources().getColor(R.color.ev_profile_not_found_border), context.getResources().getColor(R.color.ev_profile_not_found_background)));
        // Left, top and right padding are forced to zero here, and the bottom reuses the same
        // dimension as the boards and events cards.
        wrapper.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.ec_profile_not_found_boards_places_padding_bottom));

        title = (ICTextView) findViewById(R.id.title);
        hint = (ICTextView) findViewById(R.id.hint);
    }

    /**
     * Signed-in users see their own title. Any other case, including a null user, takes the
     * "others" branch, which formats the user's full name when there is a user.
     */
    public void bind(final UserProfile userObject) {
        boolean isUserSession = false;
        if (EVAppController.getInstance().getSessionManager().isLoggedIn() && userObject != null) {
            // The profile counts as the viewer's own when a signed-in session's Facebook id
            // matches String.valueOf of the profile id. The comparison is skipped for a null
            // profile.
            isUserSession = EVAppController.getInstance().getSessionManager().getFacebookUserId().equals(String.valueOf(userObject.getId()));
        }
        if (isUserSession) {
            title.setText(getContext().getString(R.string.profile_not_found_places_title_mine));
        } else {
            // The name slot gets "first last", or an empty string when no profile is given.
            String profileTitle = String.format(getContext().getString(R.string.profile_not_found_places_title_others), userObject != null ? userObject.getFirstName() + " " + userObject.getLastName() : "");
            // HTML parsing lets markup in the "others" title resource take effect.
            title.setText(Html.fromHtml(profileTitle));
        }

        String hint1 = getResources().getString(R.string.profile_not_found_places_hint_prefix);
        String hint2 = getResources().getString(R.string.profile_not_found_places_hint_highlight);
        String hint3 = getResources().getString(R.string.profile_not_found_places_hint_suffix);
        // The spans below are placed by cumulative lengths over the joined text. For example, a
        // prefix of 5, a highlight of 3 and a suffix of 7 give ranges 0–5, 5–8 and 8–15.
        SpannableString word = new SpannableString(hint1 + hint2 + hint3);
        word.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ev_profile_not_found_hint_text)), 0, hint1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The highlight piece alone uses the primary colour, and the prefix and suffix both use
        // the hint colour.
        word.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary_color)), hint1.length(), hint1.length() + hint2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        word.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ev_profile_not_found_hint_text)), hint1.length() + hint2.length(), word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        hint.setText(word);
    }


    /**
     * Holder for a places empty-state row, whose itemView is always an
     * EVProfileNotFoundPlacesView.
     */
    public static class PlacesHolder extends RecyclerView.ViewHolder {

        public PlacesHolder(Context context) {
            super(new EVProfileNotFoundPlacesView(context));
        }

        public EVProfileNotFoundPlacesView getView() {
            return (EVProfileNotFoundPlacesView) itemView;
        }
    }

}
