/*
 * Renders a section heading in the place details list: an optional tinted icon, a title, and an
 * optional count with a right arrow. SectionTitleData carries the four values. bind reads its
 * private fields directly, which Java allows because the class is nested in the holder. Each bind
 * resets the visibility, text, icon and click listener, so nothing carries over from the section
 * the holder showed before.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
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

public class SectionTitleViewHolder extends RecyclerView.ViewHolder {

    private ICTextView titleText;
    private ICTextView arrowCount;
    private ImageView titleIcon;
    private ImageView arrowRight;

    public SectionTitleViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.fragment_place_item_section_title, parent, false));
        ViewUtils.setBackground(itemView, PlaceDrawables.sectionBackground(itemView.getContext()));

        titleIcon = (ImageView) itemView.findViewById(R.id.title_icon);
        titleText = (ICTextView) itemView.findViewById(R.id.title_text);
        arrowCount = (ICTextView) itemView.findViewById(R.id.arrow_count);
        arrowRight = (ImageView) itemView.findViewById(R.id.arrow_right);
        arrowRight.setImageDrawable(DrawableTinter.tintDrawable(R.drawable.right_arrow_gray, itemView.getResources().getColor(R.color.ev_place_section_arrow)));
    }

    public void bind(SectionTitleData data) {
        titleText.setText(data.title);

        // A count of -1 hides both the number and the arrow. A count of 0 shows the arrow with an
        // empty number. Any other value is shown as it is, e.g. 12 gives "12".
        if(data.count == -1) {
            arrowCount.setVisibility(View.GONE);
            arrowRight.setVisibility(View.GONE);
        } else {
            arrowCount.setVisibility(View.VISIBLE);
            arrowRight.setVisibility(View.VISIBLE);

            if(data.count == 0)
                arrowCount.setText("");
            else
                arrowCount.setText(String.valueOf(data.count));
        }

        // An iconRes of 0 means no icon, and the null drawable then clears whatever icon a
        // previous bind left.
        Drawable iconBg = null;
        if(data.iconRes != 0)
            iconBg = DrawableTinter.tintDrawable(data.iconRes, itemView.getResources().getColor(R.color.ev_place_section_title_icon));
        titleIcon.setImageDrawable(iconBg);

        // Each bind replaces the listener left by the previous section.
        itemView.setOnClickListener(data.listener);
    }

    public static class SectionTitleData {
        private CharSequence title;
        /**
         * if -1 hide the count and the arrow
         * if 0 write ''
         */
        private int count;
        /**
         * Drawable resource id, where 0 stands for no icon.
         */
        private int iconRes;
        private View.OnClickListener listener;

        public SectionTitleData(CharSequence title, int count, int iconRes, View.OnClickListener listener) {
            this.title = title;
            this.count = count;
            this.iconRes = iconRes;
            this.listener = listener;
        }
    }
}
