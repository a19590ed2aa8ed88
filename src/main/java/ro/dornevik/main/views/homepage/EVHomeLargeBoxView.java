/*
 * Builds one large home-page box in code. After inflating a layout that holds a padded wrapper, it
 * creates a Fresco image view and a one-line bold title. It places the image below the title
 * inside that wrapper and gives the wrapper a border-and-shadow background. Callers load the
 * picture and set the title through getImage and getText.
 */
package ro.dornevik.main.views.homepage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableHelper;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.FontManager;
import ro.dornevik.main.toolbox.ICTextView;

/**
 * Inflated view for large homepage boxes
 * */
public class EVHomeLargeBoxView extends RelativeLayout {

    private SimpleDraweeView image;
    private ICTextView text;

    public EVHomeLargeBoxView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fragment_home_box_large, this);
        final RelativeLayout itemPadding = (RelativeLayout) findViewById(R.id.item_padding);

        image = new SimpleDraweeView(context);
        image.setId(R.id.box_image);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Fresco's aspect ratio is width over height, so with MATCH_PARENT width and WRAP_CONTENT
        // height a 720px-wide image is measured 360px tall.
        image.setAspectRatio(2.0f);
        // The same placeholder drawable is shown while loading and on failure, both centre-cropped
        // like the loaded picture.
        image.setHierarchy(new GenericDraweeHierarchyBuilder(getResources())
                .setFailureImage(context.getResources().getDrawable(R.drawable.placeholder_picture), ScalingUtils.ScaleType.CENTER_CROP)
                .setPlaceholderImage(context.getResources().getDrawable(R.drawable.placeholder_picture), ScalingUtils.ScaleType.CENTER_CROP)
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .build());
        text = new ICTextView(context);
        text.setId(R.id.box_text);

        final RelativeLayout.LayoutParams textLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final RelativeLayout.LayoutParams imageLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The rule stores the title's id, so text.setId must run before this line or the image
        // would be positioned against no view.
        imageLP.addRule(RelativeLayout.BELOW, text.getId());

        // 5dp converted to pixels and truncated, e.g. 15px on every side of the title at density
        // 3.
        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());

        image.setLayoutParams(imageLP);
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.FIT_XY);

        text.setLayoutParams(textLP);
        text.setMaxLines(1);
        text.setPadding(padding, padding, padding, padding);
        text.setFont(FontManager.FontStyle.ROBOTO_BOLD);
        text.setTextSize(17); // sp

        itemPadding.addView(image, imageLP);
        // The title is added after the image yet sits above it, because RelativeLayout places
        // children by the BELOW rule, not by child order.
        itemPadding.addView(text, textLP);

        text.setTextColor(getResources().getColor(R.color.ev_home_item_text_color));
        text.setBackgroundColor(getResources().getColor(R.color.ev_home_item_name_background));

        // border for wrapper
        final Drawable border = DrawableHelper.getBorderAndShadowBackground(getResources().getColor(R.color.ev_home_item_name_background),
                getResources().getColor(R.color.ev_home_item_border_color));

        ViewUtils.setBackground(itemPadding, border);
    }

    public SimpleDraweeView getImage() {
        return image;
    }

    public ICTextView getText() {
        return text;
    }
}
