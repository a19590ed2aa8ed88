/*
 * Builds the place-details row shown when a place has no manager: a circled logo, a white arrow
 * and a subtitle that names the place. The constructor styles the logo and the arrow once. bind
 * sets the logo, the subtitle and a click handler for the whole row on each reuse.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableHelper;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class RedeemNoManagerViewHolder extends RecyclerView.ViewHolder {

    private ICSimpleDraweeView logo;
    private ImageView arrow;
    private ICTextView subtitle;


    public RedeemNoManagerViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.fragment_place_item_redeem_no_manager, parent, false));
        logo = (ICSimpleDraweeView) itemView.findViewById(R.id.logo);
        // The border width is 2 dp converted to pixels for the screen density and truncated by the
        // cast, e.g. 4 px at density 2.0. It is drawn in the section background colour.
        DrawableHelper.setCircleBackground(
                logo,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics()),
                itemView.getResources().getColor(R.color.ev_place_section_background));

        arrow = (ImageView) itemView.findViewById(R.id.arrow);
        arrow.setImageDrawable(DrawableTinter.tintDrawable(R.drawable.redeem_account_arrow_right, Color.parseColor("#FFFFFF")));
        subtitle = (ICTextView) itemView.findViewById(R.id.subtitle);
    }

    public void bind(Place2 place, View.OnClickListener clickListener) {
        logo.setImageURI(Uri.parse(place.getLogoUrl()));
        // The format string resource receives the place name as its single argument.
        subtitle.setText(String.format(itemView.getContext().getString(R.string.place_redeem_no_manager_subtitle), place.getName()));
        // The whole row is the click target, and each bind replaces the listener set by the
        // previous one.
        itemView.setOnClickListener(clickListener);
    }
}
