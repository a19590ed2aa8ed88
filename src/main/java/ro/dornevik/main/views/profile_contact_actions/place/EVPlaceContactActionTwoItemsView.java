/*
 * Inflates a row of two contact action buttons, left and right, into this LinearLayout. The
 * constructor gives both the same bordered rectangular background and padding. The getters return
 * the buttons found after inflation so callers can fill them in and wire them up.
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

public class EVPlaceContactActionTwoItemsView extends LinearLayout {

    private ICTextView contactActionButtonLeft;
    private ICTextView contactActionButtonRight;

    public EVPlaceContactActionTwoItemsView(Context context) {
        super(context);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This has to come before the findViewById calls, which look up the buttons among the
        // views this call attaches to this view.
        layoutInflater.inflate(R.layout.place_contact_action_two_items, this);

        // Add background to left contact action button
        int borderSize = getContext().getResources().getDimensionPixelSize(R.dimen.ec_actions_item_border);
        contactActionButtonLeft = (ICTextView) findViewById(R.id.contact_action_button_left);
        Drawable backgroundDrawable = DrawableHelper.createRectBackground(borderSize, getResources().getColor(R.color.ev_place_horeca_action_button_border), getResources().getColor(R.color.ev_place_section_background));
        ViewUtils.setBackground(contactActionButtonLeft, backgroundDrawable);


        // Add background to right contact action button
        contactActionButtonRight = (ICTextView) findViewById(R.id.contact_action_button_right);
        // A second createRectBackground call with the same arguments builds a separate drawable,
        // so the two buttons do not share one Drawable object and its bounds.
        Drawable backgroundDrawable3 = DrawableHelper.createRectBackground(borderSize, getResources().getColor(R.color.ev_place_horeca_action_button_border), getResources().getColor(R.color.ev_place_section_background));
        ViewUtils.setBackground(contactActionButtonRight, backgroundDrawable3);

        // Set the text paddings for the action buttons

        int paddingLeftRight = getContext().getResources().getDimensionPixelSize(R.dimen.ec_actions_place_single_item_padding_left_right);
        // Both buttons reuse the single item left/right padding and the item top/bottom padding,
        // the same values as the single and three button place views.
        int paddingTopBottom = getContext().getResources().getDimensionPixelSize(R.dimen.ec_actions_place_item_padding);

        // Setting the right button before the left changes nothing, as each call touches only its
        // own button.
        contactActionButtonRight.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
        contactActionButtonLeft.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);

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
