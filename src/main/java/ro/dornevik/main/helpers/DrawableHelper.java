package ro.dornevik.main.helpers;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.View;

import java.util.EnumSet;

/**
 * Builds the rectangle backgrounds of lists and buttons in code: fills, borders, shadows and
 * rounded corners. Borders are 1dp wide unless a width is given.
 */
public class DrawableHelper {

    private static final int SHADOW_STEPS = 3;

    /**
     * A fill in fillColor with a border of borderWidth pixels in borderColor on every side.
     */
    public static GradientDrawable createRectBackground(int borderWidth, int borderColor, int fillColor) {
        GradientDrawable drawable = rect(fillColor);
        drawable.setStroke(borderWidth, borderColor);
        return drawable;
    }

    public static GradientDrawable getBorderBackground(int backgroundColor, int borderColor) {
        return createRectBackground(dp(1), borderColor, backgroundColor);
    }

    public static Drawable getBottomBorderBackground(int backgroundColor, int borderColor) {
        return bordered(backgroundColor, borderColor, 0, 0, 0, dp(1));
    }

    public static Drawable getLeftRightBorderBackground(int backgroundColor, int borderColor) {
        return bordered(backgroundColor, borderColor, dp(1), 0, dp(1), 0);
    }

    public static Drawable getLeftRightBottomBorderBackground(int backgroundColor, int borderColor) {
        return bordered(backgroundColor, borderColor, dp(1), 0, dp(1), dp(1));
    }

    /**
     * The bordered background with a shadow under its bottom edge.
     */
    public static Drawable getBorderAndShadowBackground(int backgroundColor, int borderColor) {
        return withShadow(getBorderBackground(backgroundColor, borderColor), false, true);
    }

    public static Drawable getBottomShadowBackground(int backgroundColor) {
        return withShadow(rect(backgroundColor), false, true);
    }

    public static Drawable getTopShadowBackground(int backgroundColor) {
        return withShadow(rect(backgroundColor), true, false);
    }

    public static Drawable getTopBottomShadowBackground(int backgroundColor) {
        return withShadow(rect(backgroundColor), true, true);
    }

    /**
     * A line 1dp high, for the dividers between list items.
     */
    public static Drawable dividerDrawable(int color) {
        GradientDrawable divider = rect(color);
        divider.setSize(1, dp(1));
        return divider;
    }

    /**
     * Puts a circle of the colour behind the view, showing as a ring of the padding's width around
     * its content.
     */
    public static void setCircleBackground(View view, int padding, int color) {
        GradientDrawable circle = rect(color);
        circle.setShape(GradientDrawable.OVAL);
        ViewUtils.setBackground(view, circle);
        view.setPadding(padding, padding, padding, padding);
    }

    private static GradientDrawable rect(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        return drawable;
    }

    /**
     * For borders on some sides: the border colour fills the whole rectangle and the background is
     * laid over it, inset by the border width on those sides.
     */
    private static Drawable bordered(int backgroundColor, int borderColor, int left, int top, int right, int bottom) {
        LayerDrawable drawable = new LayerDrawable(new Drawable[] {rect(borderColor), rect(backgroundColor)});
        drawable.setLayerInset(1, left, top, right, bottom);
        return drawable;
    }

    /**
     * Stacks translucent black layers, each inset 1dp more on the shadowed sides, under the
     * content, which is inset past all of them. The shadow darkens towards the content.
     */
    private static Drawable withShadow(Drawable content, boolean top, boolean bottom) {
        Drawable[] layers = new Drawable[SHADOW_STEPS + 1];
        for (int i = 0; i < SHADOW_STEPS; i++) {
            layers[i] = rect(Color.argb(12 * (i + 1), 0, 0, 0));
        }
        layers[SHADOW_STEPS] = content;

        LayerDrawable drawable = new LayerDrawable(layers);
        int step = dp(1);
        for (int i = 0; i <= SHADOW_STEPS; i++) {
            drawable.setLayerInset(i, 0, top ? i * step : 0, 0, bottom ? i * step : 0);
        }
        return drawable;
    }

    private static int dp(float value) {
        return Math.max(1, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, Resources.getSystem().getDisplayMetrics()));
    }

    /**
     * A background in one colour whose chosen corners are rounded and whose chosen sides show a
     * 1dp edge of the fill colour around it.
     */
    public static class RoundedBackgroundBuilder {

        /**
         * In the order of GradientDrawable's corner radii.
         */
        public enum Corner { TOP_LEFT, TOP_RIGHT, BOTTOM_RIGHT, BOTTOM_LEFT }

        public enum Side { LEFT, TOP, RIGHT, BOTTOM }

        private final int backgroundColor;
        private int fillColor;
        private final EnumSet<Corner> corners = EnumSet.noneOf(Corner.class);
        private final EnumSet<Side> sides = EnumSet.noneOf(Side.class);

        public RoundedBackgroundBuilder(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            this.fillColor = backgroundColor;
        }

        public RoundedBackgroundBuilder setFillColor(int color) {
            this.fillColor = color;
            return this;
        }

        public RoundedBackgroundBuilder setCornerRadius(Corner corner) {
            corners.add(corner);
            return this;
        }

        public RoundedBackgroundBuilder setSidePadding(Side side) {
            sides.add(side);
            return this;
        }

        /**
         * Rounded corners have a 4dp radius. With no side chosen, the fill colour doesn't show.
         */
        public Drawable build() {
            float[] radii = new float[8];
            for (Corner corner : corners) {
                radii[corner.ordinal() * 2] = radii[corner.ordinal() * 2 + 1] = dp(4);
            }

            GradientDrawable background = rect(backgroundColor);
            background.setCornerRadii(radii);
            if (sides.isEmpty()) {
                return background;
            }

            GradientDrawable fill = rect(fillColor);
            fill.setCornerRadii(radii);
            LayerDrawable drawable = new LayerDrawable(new Drawable[] {fill, background});
            int edge = dp(1);
            drawable.setLayerInset(1,
                    sides.contains(Side.LEFT) ? edge : 0,
                    sides.contains(Side.TOP) ? edge : 0,
                    sides.contains(Side.RIGHT) ? edge : 0,
                    sides.contains(Side.BOTTOM) ? edge : 0);
            return drawable;
        }
    }
}
