/*
 * Shows a group header row of the left menu as a label beside a remote icon loaded through Fresco.
 * The constructor inflates the row layout and gives the icon a hierarchy with a tinted placeholder
 * for both loading and failure. bind then chooses, from the item's selected flag, the selected or
 * normal image URI and the colour used both to tint the icon and to colour the label.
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

public class EVLeftMenuGroupItemView extends RelativeLayout {

    private ICTextView text;
    private SimpleDraweeView image;

    public EVLeftMenuGroupItemView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.menu_left_group_item, this);

        text = (ICTextView) findViewById(R.id.text);
        image = (SimpleDraweeView) findViewById(R.id.image);

        // Configure image
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());

        GenericDraweeHierarchy hierarchy;
        // One tinted drawable is used as placeholder and as failure image, so a missing icon looks
        // the same as one still loading.
        Drawable placeholder = DrawableTinter.tint(R.drawable.placeholder_menu_icon, getResources().getColor(R.color.ev_menu_v1_item_disabled));

        // CENTER_INSIDE keeps the placeholder at its size or smaller; FIT_CENTER scales the loaded
        // icon to the view keeping its aspect ratio.
        hierarchy = builder
                .setFailureImage(placeholder, ScalingUtils.ScaleType.CENTER_INSIDE)
                .setPlaceholderImage(placeholder, ScalingUtils.ScaleType.CENTER_INSIDE)
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .build();

        image.setHierarchy(hierarchy);
    }

    /**
     * Here the URI strings are parsed with no null check, so the item must carry a selected image
     * when selected and a normal image otherwise, or Uri.parse throws.
     */
    public void bind(EVLeftMenuItem item){
        text.setText(item.getName());
        if (item.getSelected()) {
            // SRC_ATOP fills the icon's opaque pixels with the section colour, marking the
            // selected group.
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.left_menu_v1_section), PorterDuff.Mode.SRC_ATOP);
            image.getHierarchy().setActualImageColorFilter(colorFilter);

            Uri imageSelected = Uri.parse(item.getImageSelected());
            image.setImageURI(imageSelected);

            text.setTextColor(getResources().getColor(R.color.left_menu_v1_section));
        } else {
            // Unselected groups get the grey item colour on the icon and the normal text colour on
            // the label.
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.ev_menu_v1_item_disabled), PorterDuff.Mode.SRC_ATOP);
            image.getHierarchy().setActualImageColorFilter(colorFilter);

            Uri imageSelected = Uri.parse(item.getImage());
            image.setImageURI(imageSelected);

            text.setTextColor(getResources().getColor(R.color.ev_menu_v1_item_text_color));
        }
    }

}
