/*
 * Builds a home-page row of two equal boxes, left and right, inside wrappers taken from the
 * inflated layout. Each box is a title above a Fresco image. The constructor creates the four
 * child views in code and sizes both images from the shorter screen side reported by ScreenInfo.
 * It applies the same font, padding and colours to both halves and attaches them. One border
 * Drawable object is set on both wrappers. Callers fill the boxes through the getters.
 */
package ro.dornevik.main.views.homepage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableHelper;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.models.ScreenInfo;
import ro.dornevik.main.toolbox.FontManager;
import ro.dornevik.main.toolbox.ICTextView;

/**
 * Inflated view for small home page boxes that contains two boxes next to each other
 * */
public class EVHomeSmallBoxView extends LinearLayout {

    /**
     * The wrappers come from the inflated layout; the images and texts below are created here and
     * added into them.
     */
    private RelativeLayout wrapperLeft;
    private RelativeLayout wrapperRight;
    private SimpleDraweeView imageLeft;
    private SimpleDraweeView imageRight;
    private ICTextView textLeft;
    private ICTextView textRight;

    public EVHomeSmallBoxView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fragment_home_box_small, this);
        wrapperLeft = (RelativeLayout) findViewById(R.id.box_wrapper_left);
        wrapperRight = (RelativeLayout) findViewById(R.id.box_wrapper_right);

        // left view
        imageLeft = new SimpleDraweeView(context);
        // Each side gets its own id because the BELOW rules further down refer to the titles by
        // id.
        imageLeft.setId(R.id.left_box_image);
        imageLeft.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageLeft.setAspectRatio(1.0f);
        // A Fresco hierarchy belongs to a single view, so the builder is repeated for the right
        // image instead of shared.
        imageLeft.setHierarchy(new GenericDraweeHierarchyBuilder(getResources())
                .setFailureImage(context.getResources().getDrawable(R.drawable.placeholder_logo), ScalingUtils.ScaleType.CENTER_CROP)
                .setPlaceholderImage(context.getResources().getDrawable(R.drawable.placeholder_logo), ScalingUtils.ScaleType.CENTER_CROP)
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .build());

        // right view
        imageRight = new SimpleDraweeView(context);
        imageRight.setId(R.id.right_box_image);
        imageRight.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageRight.setAspectRatio(1.0f);
        imageRight.setHierarchy(new GenericDraweeHierarchyBuilder(getResources())
                .setFailureImage(context.getResources().getDrawable(R.drawable.placeholder_logo), ScalingUtils.ScaleType.CENTER_CROP)
                .setPlaceholderImage(context.getResources().getDrawable(R.drawable.placeholder_logo), ScalingUtils.ScaleType.CENTER_CROP)
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .build());

        // left text
        textLeft = new ICTextView(context);
        textLeft.setId(R.id.left_box_text);

        // right text
        textRight = new ICTextView(context);
        textRight.setId(R.id.right_box_text);

        // setup layout params
        final ScreenInfo screenInfo = ScreenInfo.getInstance();
        // Image height is half the shorter screen side: 1080x1920 in portrait and 1920x1080 in
        // landscape both give 1080 / 2 = 540, so rotation keeps the box height. Integer division
        // drops an odd pixel, e.g. 1081 gives 540.
        final RelativeLayout.LayoutParams imageLeftLP = screenInfo.getWidth() < screenInfo.getHeight() ? new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (screenInfo.getWidth() / 2))
                : new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (screenInfo.getHeight() / 2));
        // Each child gets its own LayoutParams object, since one object holds the rules of a
        // single child.
        final RelativeLayout.LayoutParams textLeftLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final RelativeLayout.LayoutParams imageRightLP = screenInfo.getWidth() < screenInfo.getHeight() ? new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (screenInfo.getWidth() / 2))
                : new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (screenInfo.getHeight() / 2));
        final RelativeLayout.LayoutParams textRightLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageLeft.setLayoutParams(imageLeftLP);
        imageLeft.setAdjustViewBounds(true);
        imageLeft.setScaleType(ImageView.ScaleType.FIT_XY);
        imageRight.setLayoutParams(imageRightLP);
        imageRight.setAdjustViewBounds(true);
        imageRight.setScaleType(ImageView.ScaleType.FIT_XY);

        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
        textLeft.setMaxLines(1);
        textLeft.setLayoutParams(textLeftLP);
        textLeft.setPadding(padding, padding, padding, padding);
        textLeft.setFont(FontManager.FontStyle.ROBOTO_BOLD);
        textRight.setMaxLines(1);
        textRight.setLayoutParams(textRightLP);
        textRight.setPadding(padding, padding, padding, padding);
        textRight.setFont(FontManager.FontStyle.ROBOTO_BOLD);
        textLeft.setTextSize(17); //sp
        textRight.setTextSize(17);

        // addRule changes these LayoutParams objects in place, so a view already holding one of
        // them picks up the BELOW rule as well.
        imageLeftLP.addRule(RelativeLayout.BELOW, textLeft.getId());
        imageRightLP.addRule(RelativeLayout.BELOW, textRight.getId());
        imageLeft.setLayoutParams(imageRightLP);
        imageRight.setLayoutParams(imageRightLP);

        // add views
        wrapperLeft.addView(textLeft, textLeftLP);
        wrapperRight.addView(textRight, textRightLP);
        wrapperRight.addView(imageRight, imageRightLP);
        // Passing imageLeftLP here makes it the left image's layout params, carrying the BELOW
        // rule that points at the left title.
        wrapperLeft.addView(imageLeft, imageLeftLP);

        // One Drawable object is built here and set as the background of both wrappers below.
        final Drawable border = DrawableHelper.getBorderAndShadowBackground(getResources().getColor(R.color.ev_home_item_name_background),
                getResources().getColor(R.color.ev_home_item_border_color));

        textLeft.setTextColor(getResources().getColor(R.color.ev_home_item_text_color));
        textLeft.setBackgroundColor(getResources().getColor(R.color.ev_home_item_name_background));
        ViewUtils.setBackground(wrapperLeft, border);

        textRight.setTextColor(getResources().getColor(R.color.ev_home_item_text_color));
        textRight.setBackgroundColor(getResources().getColor(R.color.ev_home_item_name_background));
        ViewUtils.setBackground(wrapperRight, border);
    }

    public RelativeLayout getWrapperLeft() {
        return wrapperLeft;
    }

    public RelativeLayout getWrapperRight() {
        return wrapperRight;
    }

    public SimpleDraweeView getImageLeft() {
        return imageLeft;
    }

    public SimpleDraweeView getImageRight() {
        return imageRight;
    }

    public ICTextView getTextLeft() {
        return textLeft;
    }

    public ICTextView getTextRight() {
        return textRight;
    }
}
