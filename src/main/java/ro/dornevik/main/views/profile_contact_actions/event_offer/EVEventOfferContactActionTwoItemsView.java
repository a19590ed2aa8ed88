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
 * View which represents two contact action buttons in the event offer
 *
 */
public class EVEventOfferContactActionTwoItemsView extends LinearLayout {

    private ICTextView contactActionButtonLeft;
    private ICTextView contactActionButtonRight;

    /**
     * Built in code from a Context. The layout must hold ICTextViews with ids
     * contact_action_button_left and contact_action_button_right.
     */
    public EVEventOfferContactActionTwoItemsView(Context context) {
        super(context);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is attached to this view before the lookups, which would otherwise return
        // null.
        layoutInflater.inflate(R.layout.event_offer_contact_action_two_items, this);

        // Add background to left contact action button
        int borderSize = getContext().getResources().getDimensionPixelSize(R.dimen.ec_actions_item_border);
        contactActionButtonLeft = (ICTextView) findViewById(R.id.contact_action_button_left);
        // Both buttons use the horeca border color and the same borderSize.
        Drawable backgroundDrawable = DrawableHelper.createRectBackground(borderSize, getResources().getColor(R.color.ev_place_horeca_action_button_border), getResources().getColor(R.color.ev_place_section_background));
        ViewUtils.setBackground(contactActionButtonLeft, backgroundDrawable);

        // Add background to right contact action button
        contactActionButtonRight = (ICTextView) findViewById(R.id.contact_action_button_right);
        // A second drawable is created because one Drawable instance cannot back two views with
        // different bounds.
        Drawable backgroundDrawable2 = DrawableHelper.createRectBackground(borderSize, getResources().getColor(R.color.ev_place_horeca_action_button_border), getResources().getColor(R.color.ev_place_section_background));
        ViewUtils.setBackground(contactActionButtonRight, backgroundDrawable2);

        // Set the left/right text paddings for the action buttons
        int paddingLeftRight = context.getResources().getDimensionPixelSize(R.dimen.ec_event_offer_actions_button_action_padding_left_right);
        // Padding is applied after the backgrounds so drawable padding cannot override it. Only
        // left and right are padded; top and bottom are zero.
        contactActionButtonLeft.setPadding(paddingLeftRight, 0, paddingLeftRight, 0);
        contactActionButtonRight.setPadding(paddingLeftRight, 0, paddingLeftRight, 0);

    }

    /**
     * Getter for left side contact action button
     * @return instance of ICTextView
     */
    public ICTextView getContactActionButtonLeft() {
        return contactActionButtonLeft;
    }

    /**
     * Getter for right side contact action button
     * @return instance of ICTextView
     */
    public ICTextView getContactActionButtonRight() {
        return contactActionButtonRight;
    }

}
