// Stand-in for Fresco's ScalingUtils: the ways a drawee view fits an image, each shown through the
// ImageView.ScaleType of the same name.
package com.facebook.drawee.drawable;

public class ScalingUtils {

    public enum ScaleType {
        FIT_XY, FIT_CENTER, CENTER_INSIDE, CENTER_CROP
    }
}
