package ro.dornevik.main.views.offers;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.DrawableHelper;
import ro.dornevik.main.helpers.images.ImageLoader2;
import ro.dornevik.main.models.api.Offer;
import ro.dornevik.main.toolbox.ICTextView;

/**
 * View holder of an offer in the list of offers. Holds the image, the name, the type and the place of the offer
 *
 */

public class OffersListItemViewHolder extends RecyclerView.ViewHolder {
    /**
     * The column the item sits in within a two-column grid. It only affects the horizontal
     * paddings set in bind.
     */
    public static enum Side {
        RIGHT, LEFT
    };

    // Main layout wrapper and its paddings
    private int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, this.itemView.getResources().getDisplayMetrics());
    /**
     * Field initializers run right after super(...) returns, so itemView is already set for these
     * lookups. The base padding is 5dp in pixels, e.g. 10px at density 2.0, with doublePadding
     * 20px.
     */
    private int doublePadding = padding * 2;
    private RelativeLayout wrapper = (RelativeLayout)this.itemView.findViewById(R.id.wrapper);
    private SimpleDraweeView imageView;
    private ICTextView nameText;

    // Location items
    private LinearLayout locationWrapper;
    private SimpleDraweeView locationLogo;
    private ICTextView locationNameText;

    private ICTextView typeText;

    /**
     * @param context The context used to inflate the layout
     * @param parent  The parent the layout is inflated for
     */
    public OffersListItemViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.fragment_offers_list_item, parent, false));
        // The border and shadow background is set once here, since it does not depend on the
        // offer.
        ViewUtils.setBackground((LinearLayout) this.itemView.findViewById(R.id.item_background), DrawableHelper.getBorderAndShadowBackground(context.getResources().getColor(R.color.ev_offers_background), context.getResources().getColor(R.color.ev_offers_border)));

        imageView = (SimpleDraweeView) this.itemView.findViewById(R.id.item_image);
        locationLogo = (SimpleDraweeView) this.itemView.findViewById(R.id.item_location_logo);
        nameText = (ICTextView) this.itemView.findViewById(R.id.item_name);
        locationNameText = (ICTextView) this.itemView.findViewById(R.id.item_location_name);
        typeText = (ICTextView) this.itemView.findViewById(R.id.item_type);
        locationWrapper = (LinearLayout) this.itemView.findViewById(R.id.item_location_wrapper);
    }

    /**
     * Binds the offer's data to the views
     *
     * @param offer      The offer to bind
     * @param side       The column of the item, which sets the paddings
     * @param resourceId The background resource of the item
     */
    public void bind(final Offer offer, final Side side, final int resourceId) {
        // Sets the selectable background of the whole item.
        wrapper.setBackgroundResource(resourceId);

        // The location row is hidden when there is no place and shown again otherwise, because
        // holders are reused.
        if (offer.getPlace() == null) {
            locationWrapper.setVisibility(View.GONE);
        } else {
            locationNameText.setText(offer.getPlace().getName());
            // Uri.parse throws on a null string, so a place must have a logo URL.
            Uri logoUri = Uri.parse(offer.getPlace().getLogoUrl());
            ImageLoader2.load(locationLogo, logoUri);
            locationWrapper.setVisibility(View.VISIBLE);
        }

        typeText.setText("# " + offer.getOfferTypeLabel());

        // The same applies to the photo URL, which must be non-null.
        Uri imageUri = Uri.parse(offer.getPhotoUrl());
        ImageLoader2.load(imageView, imageUri);

        nameText.setText(offer.getName());

        // Outer edges get double padding and the inner edge single padding. Two adjacent items
        // then leave a gap of padding + padding between columns, equal to the outer margin. At
        // density 2.0, LEFT is 20,10,10,10 and RIGHT is 10,10,20,10.
        wrapper.setPadding(side == Side.LEFT ? doublePadding : padding, padding, side == Side.LEFT ? padding : doublePadding, padding);
    }
}
