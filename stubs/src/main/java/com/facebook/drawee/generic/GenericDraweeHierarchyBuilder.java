// Stand-in for Fresco's GenericDraweeHierarchyBuilder: sets up the placeholder, failure image, scale
// types and rounding of a drawee view's hierarchy.
package com.facebook.drawee.generic;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.facebook.drawee.drawable.ScalingUtils;

/**
 * Collects a hierarchy's placeholder, failure image, scale types and rounding; build() copies them
 * into a new hierarchy, so setters called afterwards don't change a hierarchy already built.
 */
public class GenericDraweeHierarchyBuilder {

    final Resources resources;
    Drawable placeholderImage;
    ScalingUtils.ScaleType placeholderScaleType = ScalingUtils.ScaleType.CENTER_INSIDE;
    Drawable failureImage;
    ScalingUtils.ScaleType failureScaleType = ScalingUtils.ScaleType.CENTER_INSIDE;
    ScalingUtils.ScaleType actualScaleType = ScalingUtils.ScaleType.CENTER_CROP;
    RoundingParams roundingParams;

    public GenericDraweeHierarchyBuilder(Resources resources) {
        this.resources = resources;
    }

    public static GenericDraweeHierarchyBuilder newInstance(Resources resources) {
        return new GenericDraweeHierarchyBuilder(resources);
    }

    public GenericDraweeHierarchyBuilder setPlaceholderImage(int resourceId) {
        placeholderImage = resources.getDrawable(resourceId);
        return this;
    }

    public GenericDraweeHierarchyBuilder setPlaceholderImage(Drawable drawable, ScalingUtils.ScaleType scaleType) {
        placeholderImage = drawable;
        placeholderScaleType = scaleType;
        return this;
    }

    public GenericDraweeHierarchyBuilder setPlaceholderImageScaleType(ScalingUtils.ScaleType scaleType) {
        placeholderScaleType = scaleType;
        return this;
    }

    public GenericDraweeHierarchyBuilder setFailureImage(Drawable drawable, ScalingUtils.ScaleType scaleType) {
        failureImage = drawable;
        failureScaleType = scaleType;
        return this;
    }

    public GenericDraweeHierarchyBuilder setActualImageScaleType(ScalingUtils.ScaleType scaleType) {
        actualScaleType = scaleType;
        return this;
    }

    public GenericDraweeHierarchyBuilder setRoundingParams(RoundingParams roundingParams) {
        this.roundingParams = roundingParams;
        return this;
    }

    public GenericDraweeHierarchy build() {
        return new GenericDraweeHierarchy(this);
    }
}
