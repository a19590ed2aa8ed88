/*
 * Builds the row shown when the signed-in user manages the place: the user's own picture in a
 * circle, next to the place name and a clickable hint. The constructor applies the section
 * background and the logo border once. bind fills in the picture and name and wires the hint.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.helpers.DrawableHelper;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class RedeemUserManagesViewHolder extends RecyclerView.ViewHolder {

    private ICSimpleDraweeView logo;
    private ICTextView placeName;
    private ICTextView hint;

    public RedeemUserManagesViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.fragment_place_item_redeem_user_manages, parent, false));
        ViewUtils.setBackground(itemView, PlaceDrawables.sectionBackground(itemView.getContext()));

        logo = (ICSimpleDraweeView) itemView.findViewById(R.id.logo);
        // As in the no-manager row, the border is 2 dp converted to pixels and drawn in the
        // section background colour.
        DrawableHelper.setCircleBackground(
                logo,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics()),
                itemView.getResources().getColor(R.color.ev_place_section_background));
        placeName = (ICTextView) itemView.findViewById(R.id.place_name);
        hint = (ICTextView) itemView.findViewById(R.id.hint);
    }

    public void bind(Place2 place, View.OnClickListener clickListener) {
        // Only the hint reacts to clicks, not the whole row.
        hint.setOnClickListener(clickListener);
        // The picture comes from the session manager rather than from the place, so every place
        // bound here shows the same image.
        logo.setImageURI(Uri.parse(EVAppController.getInstance().getSessionManager().getUserPicture()));
        placeName.setText(place.getName());
    }
}
