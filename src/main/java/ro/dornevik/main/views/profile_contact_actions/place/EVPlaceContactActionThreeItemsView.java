/*
 * Inflates a row of three contact action buttons, left, center and right, into this LinearLayout.
 * The constructor styles each one the same way, with a bordered rectangular background built from
 * the same border size and colours and with identical padding. The buttons are looked up by id
 * after inflation and kept in fields. The three getters hand them to callers, who set their
 * content and behaviour.
 */
package ro.dornevik.main.views.profile_contact_actions.place;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableHelper;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICTextView;

public class EVPlaceContactActionThreeItemsView extends LinearLayout {

    private ICTextView contactActionButtonLeft;
    private ICTextView contactActionButtonCenter;
    private ICTextView contactActionButtonRight;

    public EVPlaceContactActionThreeItemsView(Context context) {
        super(context);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflation must come before the findViewById calls, which search the views this call
        // attaches to this view.
        layoutInflater.inflate(R.layout.place_contact_action_three_items, this);

        // Add background to left contact action button
        int borderSize = getContext().getResources().getDimensionPixelSize(R.dimen.ec_actions_item_border);
        contactActionButtonLeft = (ICTextView) findViewById(R.id.contact_action_button_left);
        // Each button gets a drawable from its own createRectBackground call rather than sharing
        // one. A Drawable object holds a single set of bounds, and those bounds are set by the
        // view it is drawn in.
        Drawable backgroundDrawable = DrawableHelper.createRectBackground(borderSize, getResources().getColor(R.color.ev_place_horeca_action_button_border), getResources().getColor(R.color.ev_place_section_background));
        ViewUtils.setBackground(contactActionButtonLeft, backgroundDrawable);

        // Add background to center contact action button
        contactActionButtonCenter = (ICTextView) findViewById(R.id.contact_action_button_center);
        Drawable backgroundDrawable2 = DrawableHelper.createRectBackground(borderSize, getResources().getColor(R.color.ev_place_horeca_action_button_border), getResources().getColor(R.color.ev_place_section_background));
        ViewUtils.setBackground(contactActionButtonCenter, backgroundDrawable2);

        // Add background to right contact action button
        contactActionButtonRight = (ICTextView) findViewById(R.id.contact_action_button_right);
        Drawable backgroundDrawable3 = DrawableHelper.createRectBackground(borderSize, getResources().getColor(R.color.ev_place_horeca_action_button_border), getResources().getColor(R.color.ev_place_section_background));
        ViewUtils.setBackground(contactActionButtonRight, backgroundDrawable3);

        // Set the text paddings for the action buttons

        int paddingLeftRight = getContext().getResources().getDimensionPixelSize(R.dimen.ec_actions_place_single_item_padding_left_right);
        // The same single item left/right padding and item top/bottom padding go to all three
        // buttons, matching the single button place view.
        int paddingTopBottom = getContext().getResources().getDimensionPixelSize(R.dimen.ec_actions_place_item_padding);

        // The order of these three calls has no effect, since each one sets padding only on its
        // own button.
        contactActionButtonRight.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
        contactActionButtonLeft.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
        contactActionButtonCenter.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);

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

    /**
     * Getter for center side contact action button
     * @return instance of ICTextView
     */
    public ICTextView getContactActionButtonCenter() {
        return contactActionButtonCenter;
    }

}
