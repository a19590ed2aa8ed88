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
 * View which represents a single contact action button and a memento button in the event offer
 *
 */
public class EVEventOfferContactActionSingleMementoView extends LinearLayout {

    private ICTextView contactActionButton;
    private RelativeLayout mementoButton;

    /**
     * Built in code only, from a Context. The inflated layout must contain memento_button,
     * memento_icon and contact_action_button with the cast types, or the casts and setPadding
     * calls below fail.
     */
    public EVEventOfferContactActionSingleMementoView(Context context) {
        super(context);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.event_offer_contact_action_single_memento, this);

        // Set the background for memento button
        int borderSize = getContext().getResources().getDimensionPixelSize(R.dimen.ec_actions_item_border);
        mementoButton = (RelativeLayout) findViewById(R.id.memento_button);
        // The memento button gets a primary_color border over the section background. The action
        // button below uses the horeca border color instead.
        Drawable backgroundDrawableMemento = DrawableHelper.createRectBackground(borderSize, getResources().getColor(R.color.primary_color), getResources().getColor(R.color.ev_place_section_background));
        ViewUtils.setBackground(mementoButton, backgroundDrawableMemento);

        // Set the paddings for the memento button
        int mementoLeftRightPadding = getContext().getResources().getDimensionPixelSize(R.dimen.ec_event_offer_actions_button_memento_padding_left_right);
        int mementoTopBottomPadding = getContext().getResources().getDimensionPixelSize(R.dimen.ec_event_offer_actions_button_memento_padding_top_bottom);
        // Set after the background, so padding from a background drawable cannot override it. Left
        // padding is zero.
        mementoButton.setPadding(0, mementoTopBottomPadding, mementoLeftRightPadding, mementoTopBottomPadding);

        // Add the tinted memento icon
        ImageView mementoIcon = (ImageView) findViewById(R.id.memento_icon);
        mementoIcon.setImageDrawable(DrawableTinter.tint(R.drawable.memento, getResources().getColor(R.color.primary_color)));

        // Add background to contact action button
        contactActionButton = (ICTextView) findViewById(R.id.contact_action_button);
        // This reuses borderSize from the memento step, so both buttons draw the same border
        // width. It builds a new drawable instead of sharing backgroundDrawableMemento, because
        // one Drawable instance holds a single set of bounds and cannot back two views.
        Drawable backgroundDrawable = DrawableHelper.createRectBackground(borderSize, getResources().getColor(R.color.ev_place_horeca_action_button_border), getResources().getColor(R.color.ev_place_section_background));
        ViewUtils.setBackground(contactActionButton, backgroundDrawable);

        // Set the left/right text paddings for the action button
        int paddingLeftRight = getContext().getResources().getDimensionPixelSize(R.dimen.ec_event_offer_actions_button_single_action_padding_left_right);
        // Only horizontal padding is applied here; top and bottom are set to zero. It must follow
        // setBackground for the same reason as the memento padding.
        contactActionButton.setPadding(paddingLeftRight, 0, paddingLeftRight, 0);

    }

    /**
     * Getter for single contact action button
     * @return instance of ICTextView
     */
    public ICTextView getContactActionButton() {
        return contactActionButton;
    }

    /**
     * Getter for memento button
     * @return instance of RelativeLayout
     */
    public RelativeLayout getMementoButton() {
        return mementoButton;
    }

}
