/*
 * Inflates a layout holding only a memento button into this LinearLayout. The constructor styles
 * that button once, giving it a border background in the primary colour, padding with no left
 * inset, and a memento icon tinted to that same colour. getMementoButton then hands the button to
 * callers.
 */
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

/**
 *
 * View which represents a single memento button in the event offer
 *
 */
public class EVEventOfferContactActionNoActionMementoView extends LinearLayout {

    private RelativeLayout mementoButton;

    public EVEventOfferContactActionNoActionMementoView(Context context) {
        super(context);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the inflated views to this view. The findViewById calls
        // below rely on that, and run before it they would find nothing.
        layoutInflater.inflate(R.layout.event_offer_contact_action_no_action_memento, this);

        // Set the background for memento button
        int borderSize = getContext().getResources().getDimensionPixelSize(R.dimen.ec_actions_item_border);
        mementoButton = (RelativeLayout) findViewById(R.id.memento_button);
        // Unlike the other event offer views, which call createRectBackground with a fill colour
        // as well, this button gets only a border size and colour.
        Drawable backgroundDrawableMemento = DrawableHelper.getBorderBackground(borderSize, getResources().getColor(R.color.primary_color));
        ViewUtils.setBackground(mementoButton, backgroundDrawableMemento);

        // Set the paddings for the memento button
        int mementoLeftRightPadding = getContext().getResources().getDimensionPixelSize(R.dimen.ec_event_offer_actions_button_memento_padding_left_right);
        int mementoTopBottomPadding = getContext().getResources().getDimensionPixelSize(R.dimen.ec_event_offer_actions_button_memento_padding_top_bottom);
        // The left padding is zero while right, top and bottom come from dimensions, so the
        // content sits against the button's left edge.
        mementoButton.setPadding(0, mementoTopBottomPadding, mementoLeftRightPadding, mementoTopBottomPadding);

        // Add the tinted memento icon
        ImageView mementoIcon = (ImageView) findViewById(R.id.memento_icon);
        mementoIcon.setImageDrawable(DrawableTinter.tint(R.drawable.memento, getResources().getColor(R.color.primary_color)));
    }

    /**
     * Getter for memento button
     * @return instance of RelativeLayout
     */
    public RelativeLayout getMementoButton() {
        return mementoButton;
    }

}
