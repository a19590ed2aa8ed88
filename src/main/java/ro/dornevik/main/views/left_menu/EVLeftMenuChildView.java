/*
 * Shows one child entry of the left menu as a label beside a remote icon loaded through Fresco.
 * The constructor inflates the row layout and gives the icon a hierarchy whose loading and failure
 * state is a tinted placeholder. Then bind is called for each item: it picks the selected or the
 * normal image URI and a matching tint for both icon and label, so one view can be reused for
 * items in either state.
 */
package ro.dornevik.main.views.left_menu;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.models.left_menu.EVLeftMenuItem;
import ro.dornevik.main.toolbox.ICTextView;

public class EVLeftMenuChildView extends RelativeLayout {

    private ICTextView text;
    private SimpleDraweeView image;

    public EVLeftMenuChildView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.menu_left_child_item, this);

        text = (ICTextView) findViewById(R.id.text);
        image = (SimpleDraweeView) findViewById(R.id.image);

        // Configure image
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());

        GenericDraweeHierarchy hierarchy;
        // The same tinted drawable serves as placeholder and failure image, so a row looks the
        // same while its icon loads as when the load fails.
        Drawable placeholder = DrawableTinter.tint(R.drawable.placeholder_menu_icon, getResources().getColor(R.color.ev_menu_v1_item_disabled));

        // Placeholder images are centred without upscaling (CENTER_INSIDE), while a loaded icon is
        // scaled to fit the view keeping its aspect ratio (FIT_CENTER).
        hierarchy = builder
                .setFailureImage(placeholder, ScalingUtils.ScaleType.CENTER_INSIDE)
                .setPlaceholderImage(placeholder, ScalingUtils.ScaleType.CENTER_INSIDE)
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .build();

        image.setHierarchy(hierarchy);
    }

    /**
     * The label text is always set, but the icon changes only when the chosen URI string is
     * non-null; otherwise the image and filter from the last bind stay as they were.
     */
    public void bind(EVLeftMenuItem item){
        text.setText(item.getName());
        if (item.getSelected()) {
            if (item.getImageSelected() != null) {
                // SRC_ATOP paints the section colour over the icon's opaque pixels only, so any
                // source icon takes that one colour and keeps its shape.
                PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.left_menu_v1_section), PorterDuff.Mode.SRC_ATOP);
                image.getHierarchy().setActualImageColorFilter(colorFilter);

                Uri imageSelected = Uri.parse(item.getImageSelected());
                image.setImageURI(imageSelected);
            }

            text.setTextColor(getResources().getColor(R.color.left_menu_v1_section));
        } else {
            if (item.getImage() != null) {
                // The grey item colour recolours the normal icon the same way, so unselected rows
                // look muted.
                PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.ev_menu_v1_item_disabled), PorterDuff.Mode.SRC_ATOP);
                image.getHierarchy().setActualImageColorFilter(colorFilter);

                Uri imageSelected = Uri.parse(item.getImage());
                image.setImageURI(imageSelected);
            }

            text.setTextColor(getResources().getColor(R.color.ev_menu_v1_item_text_color));
        }
    }

}
