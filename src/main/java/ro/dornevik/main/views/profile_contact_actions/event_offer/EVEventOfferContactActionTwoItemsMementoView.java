package ro.dornevik.main.views.profile_contact_actions.event_offer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableHelper;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICTextView;

/**
 *
 * View which represents two contact action buttons and a memento button in the event offer
 *
 */
public class EVEventOfferContactActionTwoItemsMementoView extends LinearLayout {

    private ICTextView contactActionButtonLeft;
    private ICTextView contactActionButtonRight;
    private RelativeLayout mementoButton;

    /**
     * Built in code from a Context. The layout must provide memento_button, memento_icon and the
     * left and right contact action buttons with these types.
     */
    public EVEventOfferContactActionTwoItemsMementoView(Context context) {
        super(context);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This inflation must come before every findViewById below, or the lookups return null.
        layoutInflater.inflate(R.layout.event_offer_contact_action_two_items_memento, this);

        // Set the background for memento button
        int borderSize = getContext().getResources().getDimensionPixelSize(R.dimen.ec_actions_item_border);
        mementoButton = (RelativeLayout) findViewById(R.id.memento_button);
        // The memento button takes a primary_color border. The two action buttons below take the
        // horeca border color, all with the same borderSize.
        Drawable backgroundDrawableMemento = DrawableHelper.createRectBackground(borderSize, getResources().getColor(R.color.primary_color), getResources().getColor(R.color.ev_place_section_background));
        ViewUtils.setBackground(mementoButton, backgroundDrawableMemento);

        // Set the paddings for the memento button
        int mementoLeftRightPadding = getContext().getResources().getDimensionPixelSize(R.dimen.ec_event_offer_actions_button_memento_padding_left_right);
        int mementoTopBottomPadding = getContext().getResources().getDimensionPixelSize(R.dimen.ec_event_offer_actions_button_memento_padding_top_bottom);
        // Left padding is zero, and the right, top and bottom come from the memento dimensions.
        // Keep this after setBackground, since a background with its own padding resets the view's
        // padding.
        mementoButton.setPadding(0, mementoTopBottomPadding, mementoLeftRightPadding, mementoTopBottomPadding);

        // Add the tinted memento icon
        ImageView mementoIcon = (ImageView) findViewById(R.id.memento_icon);
        mementoIcon.setImageDrawable(DrawableTinter.tint(R.drawable.memento, getResources().getColor(R.color.primary_color)));

        // Add background to left contact action button
        contactActionButtonLeft = (ICTextView) findViewById(R.id.contact_action_button_left);
        // Each button gets its own drawable. A single Drawable instance keeps one set of bounds
        // and cannot serve two views.
        Drawable backgroundDrawable = DrawableHelper.createRectBackground(borderSize, getResources().getColor(R.color.ev_place_horeca_action_button_border), getResources().getColor(R.color.ev_place_section_background));
        ViewUtils.setBackground(contactActionButtonLeft, backgroundDrawable);

        // Add background to right contact action button
        contactActionButtonRight = (ICTextView) findViewById(R.id.contact_action_button_right);
        // This is a separate instance from backgroundDrawable even though the arguments are
        // identical.
        Drawable backgroundDrawable2 = DrawableHelper.createRectBackground(borderSize, getResources().getColor(R.color.ev_place_horeca_action_button_border), getResources().getColor(R.color.ev_place_section_background));
        ViewUtils.setBackground(contactActionButtonRight, backgroundDrawable2);

        // Set the left/right text paddings for the action buttons
        int paddingLeftRight = context.getResources().getDimensionPixelSize(R.dimen.ec_event_offer_actions_button_action_padding_left_right);
        // Both buttons share the same horizontal padding, with zero top and bottom. This must run
        // after their backgrounds are set.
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

    /**
     * Getter for the memento button
     * @return instance of RelativeLayout
     */
    public RelativeLayout getMementoButton() {
        return mementoButton;
    }

}
