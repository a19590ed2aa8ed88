/*
 * Shows one contact line: a tinted icon beside a text, plus a gray right arrow only when the line
 * is clickable. ContactItem carries the icon resource, the text and an optional click listener,
 * and bind applies all three to the reused row.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICTextView;

public class ContactItemViewHolder extends RecyclerView.ViewHolder {
    private ICTextView text;
    private ImageView arrow;

    public ContactItemViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.fragment_place_item_contact_item, parent, false));

        ViewUtils.setBackground(itemView, PlaceDrawables.sectionBackground(itemView.getContext()));
        text = (ICTextView) itemView.findViewById(R.id.text);
        // The arrow is tinted once in the constructor, since its color does not depend on the
        // bound item.
        Drawable arrowDrawable = DrawableTinter.tint(R.drawable.right_arrow_gray, itemView.getResources().getColor(R.color.ev_place_section_arrow));
        arrow = (ImageView) itemView.findViewById(R.id.arrow);
        arrow.setImageDrawable(arrowDrawable);
    }

    public void bind(ContactItem item) {
        // Every icon is tinted the same fixed dark gray and placed to the left of the text as a
        // compound drawable.
        Drawable i = DrawableTinter.tint(item.iconRes, Color.parseColor("#4A4A4A"));
        text.setCompoundDrawables(i, null, null, null);

        text.setText(item.text);
        // Both branches set the listener and the arrow visibility. A reused row that was clickable
        // for one item is therefore reset for a non-clickable one.
        if (item.clickListener == null) {
            itemView.setOnClickListener(null);
            arrow.setVisibility(View.GONE);
        } else {
            itemView.setOnClickListener(item.clickListener);
            arrow.setVisibility(View.VISIBLE);
        }
    }

    public static class ContactItem {
        final private int iconRes;
        final private CharSequence text;

        // if null, no clicking action will be enabled
        final private  View.OnClickListener clickListener;

        public ContactItem(int iconRes, CharSequence text, View.OnClickListener clickListener) {
            this.iconRes = iconRes;
            this.text = text;
            this.clickListener = clickListener;
        }
    }
}
