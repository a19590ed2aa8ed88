package ro.dornevik.main.views.profile_contact_actions.event_offer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableHelper;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICTextView;

/**
 *
 * View which represents a single button in the event offer
 *
 */
public class EVEventOfferContactActionSingleView extends LinearLayout {

    private ICTextView contactActionButton;

    /**
     * Built in code from a Context. The layout must contain an ICTextView with id
     * contact_action_button.
     */
    public EVEventOfferContactActionSingleView(Context context) {
        super(context);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is attached to this view first, so findViewById can reach the button.
        layoutInflater.inflate(R.layout.event_offer_contact_action_single, this);

        // Add background to contact action button
        contactActionButton = (ICTextView) findViewById(R.id.contact_action_button);
        int borderSize = getContext().getResources().getDimensionPixelSize(R.dimen.ec_actions_item_border);
        // Unlike the other event offer action buttons, this one takes primary_color for both its
        // border and its text.
        Drawable backgroundDrawable = DrawableHelper.createRectBackground(borderSize, getResources().getColor(R.color.primary_color), getResources().getColor(R.color.ev_place_section_background));
        ViewUtils.setBackground(contactActionButton, backgroundDrawable);

        // change the color of the text from the action button
        contactActionButton.setTextColor(getResources().getColor(R.color.primary_color));

        // Set the left/right text paddings for the action button
        int paddingLeftRight = getContext().getResources().getDimensionPixelSize(R.dimen.ec_event_offer_actions_button_single_action_padding_left_right);
        // Applied after the background so drawable padding cannot replace it. Top and bottom
        // padding are zero.
        contactActionButton.setPadding(paddingLeftRight, 0, paddingLeftRight, 0);

    }

    /**
     * Getter for single contact action button
     * @return instance of ICTextView
     */
    public ICTextView getContactActionButton() {
        return contactActionButton;
    }

}
