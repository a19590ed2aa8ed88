/*
 * Builds a profile section header row: an icon in the primary colour, a title and, for non-empty
 * sections, a count and an arrow that make the header clickable. SectionData carries the icon
 * resource, title, item count and click listener, and bind reads them. SectionHolder wraps the
 * view as a RecyclerView row.
 */
package ro.dornevik.main.views.profile;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.toolbox.ICTextView;

public class EVProfileSectionTitleView extends RelativeLayout {

    private ImageView icon;
    private ICTextView title;
    private ICTextView count;
    private ImageView arrow;

    public EVProfileSectionTitleView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.profile_section_title_view, this);

        arrow = (ImageView) findViewById(R.id.arrow);
        // The arrow is tinted once in the constructor because its colour does not depend on the
        // bound data.
        arrow.setImageDrawable(DrawableTinter.tint(R.drawable.right_arrow_gray, getContext().getResources().getColor(R.color.ev_profile_section_title_arrow)));
        icon = (ImageView) findViewById(R.id.icon);
        title = (ICTextView) findViewById(R.id.title);
        count = (ICTextView) findViewById(R.id.count);
    }

    public void bind(SectionData data) {
        int color = getResources().getColor(R.color.primary_color);
        Drawable drawable = DrawableTinter.tint(data.iconRes, color);
        icon.setImageDrawable(drawable);
        title.setText(data.title);
        // A count of zero hides the count and arrow and clears the click listener, so an empty
        // section offers nothing to open.
        if (data.count == 0) {
            count.setVisibility(GONE);
            arrow.setVisibility(GONE);
            setOnClickListener(null);
        } else {
            // Counts up to two, including any negative value, are shown as the plain number.
            if (data.count <= 2) {
                count.setText(String.valueOf(data.count));
            } else {
                // Above two, the count resource is formatted with the count minus two, so a count
                // of 5 formats it with 3.
                count.setText(String.format(getContext().getString(R.string.profile_section_title_count), (data.count - 2)));
            }
            setOnClickListener(data.listener);
            count.setVisibility(VISIBLE);
            arrow.setVisibility(VISIBLE);
        }
    }

    public static class SectionHolder extends RecyclerView.ViewHolder {

        public SectionHolder(Context context) {
            super(new EVProfileSectionTitleView(context));
        }

        public EVProfileSectionTitleView getView() {
            return (EVProfileSectionTitleView) itemView;
        }
    }

    /**
     * Header inputs fixed at construction. The fields are private but readable by the outer
     * class's bind, as Java allows for nested classes.
     */
    public static class SectionData {

        private int iconRes;
        private String title;
        private int count;
        private View.OnClickListener listener;

        public SectionData(int iconRes, String title, int count, View.OnClickListener listener) {
            this.iconRes = iconRes;
            this.title = title;
            this.count = count;
            this.listener = listener;
        }
    }


}
