/*
 * Shows a place's city card listing as a section row with a badge, a logo, an optional description
 * and an optional call-to-action. bind reads the Listing from Place2.getCityCard and sets each
 * view's text and visibility on every call, so a reused holder keeps nothing from a previous
 * place. Both clickable parts report to PlaceDetailsListener.onLinkSelected. The card button sends
 * an InfoField built from the listing, and the stroke button sends the listing's own
 * call-to-action InfoField.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.ResourceTypes;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.models.api.InfoField;
import ro.dornevik.main.models.api.Listing;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.ui.adapters.placedetails.PlaceDetailsAdapter;

public class CityCardViewHolder extends RecyclerView.ViewHolder {
    private ICTextView buttonFull;
    private ICSimpleDraweeView icon;
    private ICTextView text;
    private ICTextView buttonStroke;
    private View separator;
    private ICTextView callToAction;
    private RelativeLayout cityCardButton;

    public CityCardViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.fragment_place_item_city_card, parent, false));

        ViewUtils.setBackground(itemView, PlaceDrawables.sectionBackground(itemView.getContext()));
        // This padding replaces whatever the layout set: horizontal padding from a dimension, no
        // top padding, and 15dp converted to pixels at the bottom, e.g. 45px at a density of 3.
        int padding = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.ec_place_details_padding_left_right);
        int paddingBottom = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, itemView.getContext().getResources().getDisplayMetrics()));
        itemView.setPadding(padding, 0, padding, paddingBottom);

        buttonFull = (ICTextView) itemView.findViewById(R.id.button_full);
        icon = (ICSimpleDraweeView) itemView.findViewById(R.id.icon);
        text = (ICTextView) itemView.findViewById(R.id.text);
        buttonStroke = (ICTextView) itemView.findViewById(R.id.button_stroke);
        separator = itemView.findViewById(R.id.separator);
        callToAction = (ICTextView) itemView.findViewById(R.id.call_to_action_text);
        cityCardButton = (RelativeLayout) itemView.findViewById(R.id.city_card_button);
    }

    public void bind(Place2 place, final PlaceDetailsAdapter.PlaceDetailsListener listener) {
        final Listing listing = place.getCityCard();
        buttonFull.setText(listing.getBadge());
        icon.setImageURI(Uri.parse(listing.getLogoUrl()));

        String description = listing.getLargeText();
        // A description made only of whitespace, such as "  ", counts as empty and hides the text
        // view.
        if (description != null && !description.trim().isEmpty()) {
            text.setText(description);
            text.setVisibility(View.VISIBLE);
        } else {
            text.setVisibility(View.GONE);
        }

        cityCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The InfoField is built at click time from the CITY_CARD resource type, the
                // listing id as a string and the listing name.
                InfoField cityCard = new InfoField(ResourceTypes.ResourceType.CITY_CARD, String.valueOf(listing.getId()), listing.getName());
                listener.onLinkSelected(cityCard);
            }
        });

        final InfoField callToActionIfAny = listing.getCallToAction();
        // Without a call to action, the separator, the description and the stroke button are
        // hidden.
        if (callToActionIfAny == null) {
            separator.setVisibility(View.GONE);
            callToAction.setVisibility(View.GONE);
            buttonStroke.setVisibility(View.GONE);
        } else {
            String callToActionDescription = callToActionIfAny.getDescription();
            // A call-to-action without a description still shows the separator and the stroke
            // button; only the description text is hidden.
            if (callToActionDescription == null) {
                callToAction.setVisibility(View.GONE);
            } else {
                callToAction.setText(callToActionDescription);
                callToAction.setVisibility(View.VISIBLE);
            }

            buttonStroke.setText(callToActionIfAny.getLabel());
            // The listener is replaced on every bind, so a click passes the call-to-action of the
            // listing bound last.
            buttonStroke.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onLinkSelected(callToActionIfAny);
                }
            });

            separator.setVisibility(View.VISIBLE);
            buttonStroke.setVisibility(View.VISIBLE);
        }
    }
}
