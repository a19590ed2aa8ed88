// Stand-in for Fresco's GenericDraweeHierarchy: what a drawee view shows. It shows the placeholder until
// the image arrives, then the image (its scale type and colour filter applied, cut to a circle if asked),
// or the failure image (else the placeholder) when the fetch fails.
package com.facebook.drawee.generic;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.facebook.drawee.drawable.ScalingUtils;

public class GenericDraweeHierarchy {

    private final Resources resources;
    private Drawable placeholderImage;
    private final ScalingUtils.ScaleType placeholderScaleType;
    private final Drawable failureImage;
    private final ScalingUtils.ScaleType failureScaleType;
    private ScalingUtils.ScaleType actualScaleType;
    private ColorFilter actualColorFilter;
    private final RoundingParams roundingParams;

    private ImageView view;
    private Bitmap image;
    private boolean failed;

    GenericDraweeHierarchy(GenericDraweeHierarchyBuilder builder) {
        resources = builder.resources;
        placeholderImage = builder.placeholderImage;
        placeholderScaleType = builder.placeholderScaleType;
        failureImage = builder.failureImage;
        failureScaleType = builder.failureScaleType;
        actualScaleType = builder.actualScaleType;
        roundingParams = builder.roundingParams;
    }

    public void setActualImageColorFilter(ColorFilter colorFilter) {
        actualColorFilter = colorFilter;
        show();
    }

    public void setActualImageScaleType(ScalingUtils.ScaleType scaleType) {
        actualScaleType = scaleType;
        show();
    }

    public void setPlaceholderImage(int resourceId) {
        placeholderImage = resources.getDrawable(resourceId);
        show();
    }

    /** Shows this hierarchy in the view (the drawee view calls it when the hierarchy is set). */
    public void attach(ImageView view) {
        this.view = view;
        show();
    }

    /** Back to the placeholder, for a new image or none. */
    public void reset() {
        image = null;
        failed = false;
        show();
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
        failed = false;
        show();
    }

    public void setFailure() {
        image = null;
        failed = true;
        show();
    }

    private void show() {
        if (view == null) {
            return;
        }
        if (image != null) {
            view.setScaleType(ImageView.ScaleType.valueOf(actualScaleType.name()));
            view.setImageDrawable(round(new BitmapDrawable(resources, image)));
            view.setColorFilter(actualColorFilter);
        } else {
            boolean failure = failed && failureImage != null;
            view.setScaleType(ImageView.ScaleType.valueOf((failure ? failureScaleType : placeholderScaleType).name()));
            view.setImageDrawable(round(failure ? failureImage : placeholderImage));
            view.clearColorFilter();
        }
    }

    private Drawable round(Drawable drawable) {
        if (roundingParams == null || !roundingParams.roundAsCircle || !(drawable instanceof BitmapDrawable)) {
            return drawable;
        }
        RoundedBitmapDrawable circle = RoundedBitmapDrawableFactory.create(resources, ((BitmapDrawable) drawable).getBitmap());
        circle.setCircular(true);
        return circle;
    }
}
