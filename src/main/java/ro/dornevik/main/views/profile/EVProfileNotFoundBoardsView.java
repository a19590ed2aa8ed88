/*
 * Builds the empty-state card that a profile's boards list shows as a RecyclerView row, created
 * through BoardsHolder. The constructor inflates the layout once, paints the bordered backgrounds
 * and tints the button icon. After that, bind runs for each row: it picks "mine" or "others"
 * wording from the session state and shows the action button only when the profile is the viewer's
 * own.
 */
package ro.dornevik.main.views.profile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.helpers.DrawableHelper;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.models.api.UserProfile;
import ro.dornevik.main.toolbox.ICTextView;

public class EVProfileNotFoundBoardsView extends RelativeLayout {

    private ICTextView title;
    private ICTextView hint;
    private RelativeLayout button;
    private ImageView icon;
    private ICTextView buttonText;

    public EVProfileNotFoundBoardsView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.profile_not_found_boards, this);

        RelativeLayout wrapper = (RelativeLayout) findViewById(R.id.item_wrapper);
        // The wrapper gets a rectangle whose border width and border colour come from resources
        // and whose fill is the not-found background colour, the same recipe the events and places
        // cards use.
        ViewUtils.setBackground(wrapper, DrawableHelper.createRectBackground(context.getResources().getDimensionPixelSize(R.dimen.ec_profile_not_found_border), context.getResources().getColor(R.color.ev_profile_not_found_border), context.getResources().getColor(R.color.ev_profile_not_found_background)));
        // setPadding replaces all four sides, so any left, top or right padding from the layout
        // resets to zero and only the bottom spacing from the dimension remains.
        wrapper.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.ec_profile_not_found_boards_places_padding_bottom));

        title = (ICTextView) findViewById(R.id.title);
        hint = (ICTextView) findViewById(R.id.hint);

        button = (RelativeLayout) findViewById(R.id.button);
        // The button uses its own border width in the primary colour but keeps the card's fill
        // colour, so it reads as an outlined button sitting on the card.
        ViewUtils.setBackground(button, DrawableHelper.createRectBackground(getResources().getDimensionPixelSize(R.dimen.ec_profile_not_found_boards_button_border), getResources().getColor(R.color.primary_color), context.getResources().getColor(R.color.ev_profile_not_found_background)));
        int buttonPadding = getResources().getDimensionPixelSize(R.dimen.ec_profile_not_found_boards_button_padding);
        // One dimension pads every side of the button equally.
        button.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
        icon = (ImageView) findViewById(R.id.button_icon);
        icon.setImageDrawable(DrawableTinter.tint(R.drawable.boards, getResources().getColor(R.color.primary_color)));
        buttonText = (ICTextView) findViewById(R.id.button_text);
    }

    /**
     * Chooses the wording by whether this profile belongs to the signed-in user. A null user or a
     * signed-out session selects the "others" title, and that title reads the user's first and
     * last name when a user is given. The click listener is attached even when the button is
     * hidden.
     */
    public void bind(final UserProfile userObject, final View.OnClickListener buttonListener) {
        // The flag stays false unless someone is signed in and a profile is given. The null check
        // also keeps getId from being called on a null profile.
        boolean isUserSession = false;
        if (EVAppController.getInstance().getSessionManager().isLoggedIn() && userObject != null) {
            // The session's Facebook id is compared as a string with the profile id, so an id of
            // 42 must match "42".
            isUserSession = EVAppController.getInstance().getSessionManager().getFacebookUserId().equals(String.valueOf(userObject.getId()));
        }
        if (isUserSession) {
            title.setText(getContext().getString(R.string.profile_not_found_boards_title_mine));
        } else {
            // String.format puts "first last" into the resource, or an empty name when there is no
            // profile, and the result is parsed as HTML so markup in that resource is rendered.
            String profileTitle = String.format(getContext().getString(R.string.profile_not_found_boards_title_others), userObject != null ? userObject.getFirstName() + " " + userObject.getLastName() : "");
            title.setText(Html.fromHtml(profileTitle));
        }
        hint.setText(getContext().getResources().getString(R.string.profile_not_found_boards_hint));
        // Visibility is set on every bind because a RecyclerView reuses this view, and an earlier
        // bind may have shown the button.
        button.setVisibility(isUserSession ? VISIBLE : GONE);
        button.setOnClickListener(buttonListener);
    }

    /**
     * Row holder whose itemView is always a new EVProfileNotFoundBoardsView, which lets getView
     * cast it back without a check.
     */
    public static class BoardsHolder extends RecyclerView.ViewHolder {

        public BoardsHolder(Context context) {
            super(new EVProfileNotFoundBoardsView(context));
        }

        public EVProfileNotFoundBoardsView getView() {
            return (EVProfileNotFoundBoardsView) itemView;
        }
    }

}
