/*
 * Looks up the organizer row inside a given view and styles the parts that need no data. It gives
 * the padding layout a bordered background and tints the right arrow. The name, image and wrapper
 * are kept and exposed for callers to fill.
 */
package ro.dornevik.main.views.event;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableHelper;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICTextView;

public class OrganizerHolder {
    private ICTextView organizerName;
    private SimpleDraweeView organizerImage;
    private LinearLayout organizerWrapper;

    public OrganizerHolder(View view) {
        organizerName = (ICTextView) view.findViewById(R.id.organizer_name);
        organizerWrapper = (LinearLayout) view.findViewById(R.id.organizer_wrapper);

        // The padding layout and the arrow are styled here once and not kept, since only the other
        // three views are exposed.
        LinearLayout organizerPadding = (LinearLayout) view.findViewById(R.id.organizer_padding);
        ViewUtils.setBackground(organizerPadding, DrawableHelper.getBorderBackground(view.getResources().getColor(R.color.ev_event_content_background), view.getResources().getColor(R.color.ev_event_content_border)));

        ImageView organizerArrowRight = (ImageView) view.findViewById(R.id.organizer_arrow_right);
        // The right arrow image is tinted with a fixed color.
        organizerArrowRight.setImageDrawable(DrawableTinter.tintDrawable(R.drawable.right_arrow_gray, Color.parseColor("#999999")));

        organizerImage = (SimpleDraweeView) view.findViewById(R.id.organizer_image);
    }

    public ICTextView getOrganizerName() {
        return organizerName;
    }

    public SimpleDraweeView getOrganizerImage() {
        return organizerImage;
    }

    public LinearLayout getOrganizerWrapper() {
        return organizerWrapper;
    }
}
