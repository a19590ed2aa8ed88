/*
 * A RecyclerView holder for one transport row. The constructor inflates the row, sets its border
 * and shadow background, and puts a tinted arrow at the end of the name. These steps run once per
 * holder. bind then sets only the name and the logo, so rebinding a recycled holder replaces just
 * those two values.
 */
package ro.dornevik.main.views.transports;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableHelper;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class TransportViewHolder extends RecyclerView.ViewHolder {
    private ICTextView nameView;
    private ICSimpleDraweeView logoView;

    public TransportViewHolder(Context context, ViewGroup parent) {
        // Inflated with the parent but not attached to it, because RecyclerView adds item views
        // itself; the parent is passed so that the layout's own LayoutParams are applied.
        super(LayoutInflater.from(context).inflate(R.layout.fragment_transports_list_item, parent, false));

        Drawable itemBackground = DrawableHelper.getBorderAndShadowBackground(Color.parseColor("#FFFFFF"),
                Color.parseColor("#DDDDDD"));

        LinearLayout itemBackgroundLayout = (LinearLayout) itemView.findViewById(R.id.item_background);
        ViewUtils.setBackground(itemBackgroundLayout, itemBackground);

        nameView = (ICTextView) itemView.findViewById(R.id.name);
        nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, DrawableTinter.tint(R.drawable.right_arrow_gray,
                itemView.getResources().getColor(R.color.primary_color)), null);
        logoView = (ICSimpleDraweeView) itemView.findViewById(R.id.logo);
    }

    /**
     * Each call replaces both the name text and the logo image; the logo URL is parsed to a Uri
     * before it is handed to the drawee view.
     */
    public void bind(Place2 place) {
        nameView.setText(place.getName());
        logoView.setImageURI(Uri.parse(place.getLogoUrl()));
    }
}
