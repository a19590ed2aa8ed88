/*
 * Inflates a single contact action button into this LinearLayout and styles it once in the
 * constructor. It gets a bordered rectangular background and padding on all four sides, both taken
 * from resources. getContactActionButton then exposes the button to callers.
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

public class EVPlaceContactActionSingleView extends LinearLayout {

    private ICTextView contactActionButton;

    public EVPlaceContactActionSingleView(Context context) {
        super(context);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This must run before the findViewById call below, which looks the button up among the
        // views just attached to this view.
        layoutInflater.inflate(R.layout.place_contact_action_single, this);

        // Add background to contact action button
        contactActionButton = (ICTextView) findViewById(R.id.contact_action_button);
        int borderSize = getContext().getResources().getDimensionPixelSize(R.dimen.ec_actions_item_border);
        Drawable backgroundDrawable = DrawableHelper.createRectBackground(borderSize, getResources().getColor(R.color.ev_place_horeca_action_button_border), getResources().getColor(R.color.ev_place_section_background));
        ViewUtils.setBackground(contactActionButton, backgroundDrawable);

        // Set the text paddings for the action button
        int paddingLeftRight = getContext().getResources().getDimensionPixelSize(R.dimen.ec_actions_place_single_item_padding_left_right);
        int paddingTopBottom = getContext().getResources().getDimensionPixelSize(R.dimen.ec_actions_place_item_padding);
        // Unlike the event offer single view, the text colour is left as the layout defines it;
        // only the background and padding change.
        contactActionButton.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);

    }

    public ICTextView getContactActionButton() {
        // Returns the button found in the constructor, which is the same object for the life of
        // this view.
        return contactActionButton;
    }

}
