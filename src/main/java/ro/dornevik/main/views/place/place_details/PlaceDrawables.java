/*
 * Builds the drawables the place-detail rows use as backgrounds from plain rectangles and
 * LayerDrawables. A LayerDrawable insets each layer by the padding of the layers below it. A
 * padded colored rectangle under another rectangle therefore shows as a frame of that padding's
 * width. Most methods here use this to make margins, borders and shadows without images. Fixed
 * sizes come from dimension resources or from dp conversions through the app-wide EVAppController
 * resources.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.TypedValue;

import java.util.ArrayList;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.EVAppController;

/**
 * Used for creating custom drawables for the place details sections.
 *
 * Depends heavily on using LayerDrawables.
 */
public class PlaceDrawables {

    /**
     * Used for sections backgrounds
     */
    public static Drawable sectionBackground(final Context c) {
        ShapeDrawable outerSection = new ShapeDrawable(new RectShape());
        outerSection.getPaint().setColor(c.getResources().getColor(R.color.ev_pages_main_background));
        int outerMargin = c.getResources().getDimensionPixelSize(R.dimen.ec_place_section_margin);
        // The padding is horizontal only, so the page-background layer shows as side margins with
        // no top or bottom gap.
        outerSection.setPadding(outerMargin, 0, outerMargin, 0);

        // Place the border over outerSection
        ShapeDrawable borderedSection = new ShapeDrawable(new RectShape());
        borderedSection.getPaint().setColor(c.getResources().getColor(R.color.ev_place_section_border));
        int borderMargin = c.getResources().getDimensionPixelSize(R.dimen.ec_place_section_border);
        // This padding adds to the outer margin, so the top layer starts outerMargin plus
        // borderMargin in from each side. For example, 16px and 1px give a 1px border line at
        // 16px.
        borderedSection.setPadding(borderMargin, 0, borderMargin, 0);

        // Place the background over borderedSection
        ShapeDrawable backgroundedSection = new ShapeDrawable(new RectShape());
        backgroundedSection.getPaint().setColor(c.getResources().getColor(R.color.ev_place_section_background));

        Drawable[] drawables = new Drawable[] {outerSection, borderedSection, backgroundedSection};

        return new LayerDrawable(drawables);
    }

    public static Drawable coverLogoBackground(final Context c) {
        ShapeDrawable image = new ShapeDrawable(new RectShape());
        image.getPaint().setColor(Color.parseColor("#FFFFFF"));
        int imageMargin = c.getResources().getDimensionPixelSize(R.dimen.ec_place_cover_logo_border);
        // Padding on all four sides leaves a white band of imageMargin around the layer drawn
        // above it.
        image.setPadding(imageMargin, imageMargin, imageMargin, imageMargin);

        Drawable[] drawables = new Drawable[] {image, new ShapeDrawable(new RectShape())};

        return new LayerDrawable(drawables);
    }

    public static Drawable borderedDrawable(int borderSize, int borderColor, int backgroundColor) {
        ShapeDrawable border = new ShapeDrawable(new RectShape());
        border.getPaint().setColor(borderColor);
        // The border layer's padding insets the background layer, leaving a borderSize-wide frame
        // of borderColor on every side.
        border.setPadding(borderSize, borderSize, borderSize, borderSize);

        ShapeDrawable background = new ShapeDrawable(new RectShape());
        background.getPaint().setColor(backgroundColor);

        Drawable[] drawables = new Drawable[] {border, background};

        return new LayerDrawable(drawables);
    }

    public static Drawable shadowedDrawable(int borderSize, int innerColor, int bgColor) {
        LayerDrawable shadow = PlaceDrawables.createShadowLayers(false, false, false, true);

        ShapeDrawable innerRect = new ShapeDrawable(new RectShape());
        innerRect.getPaint().setColor(innerColor);
        // Placed after the shadow, innerRect is inset by the shadow's accumulated bottom padding.
        // Its own padding then leaves a borderSize frame of innerColor around outerRect, which is
        // filled with bgColor.
        innerRect.setPadding(borderSize, borderSize, borderSize, borderSize);

        ShapeDrawable outerRect = new ShapeDrawable(new RectShape());
        outerRect.getPaint().setColor(bgColor);

        Drawable[] drawables = new Drawable[] {shadow, innerRect, outerRect};

        return new LayerDrawable(drawables);
    }

    /**
     * @return step size for shadow in pixels. varies on different devices, depending on screen dpi.
     */
    private static int shadowStepSize() {
        Resources r = ro.dornevik.main.EVAppController.getInstance().getResources();
        float pxDpX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, r.getDisplayMetrics());
        // 6dp in pixels is split into 6 steps, so one step is 1dp: 2px at density 2.0. At density
        // 0.75 the 4.5px total truncates to 0, and the clamp below raises it to 1.
        int px = (int) (pxDpX / 6); // total drop shade size in dp, split into 6 steps

        if (px < 1) {
            return 1;
        }

        return px;
    }

    /**
     * Create the shadow effect for a drawable. You can choose which sides you want the shadow to be on
     * by passing the respective booleans to the method.
     */
    private static LayerDrawable createShadowLayers(boolean withLeft, boolean withTop, boolean withRight, boolean withBottom) {
        ArrayList<Drawable> shadowLayers = new ArrayList<Drawable>();
        int shadowSteps = 6;

        for (int i = 0; i < shadowSteps; i++) {
            ShapeDrawable layer = new ShapeDrawable(new RectShape());
            // Alpha grows by about 2.67 per layer and is truncated, giving 2 for the first layer,
            // 8 for the third and 16 for the sixth, out of 255.
            int shadowTransparency = (int) ((i+1) * 2.66666667f);
            int layerColor = Color.argb(shadowTransparency, 0, 0, 0);
            layer.getPaint().setColor(layerColor);
            // Each layer pads only the shadowed sides. Because padding nests, each later, darker
            // layer sits one step further in, and the overlapping strips darken toward the inside.
            layer.setPadding(
                    withLeft ? shadowStepSize() : 0,
                    withTop ? shadowStepSize() : 0,
                    withRight ? shadowStepSize() : 0,
                    withBottom ? shadowStepSize() : 0);

            shadowLayers.add(layer);
        }

        LayerDrawable layerDrawable = new LayerDrawable(shadowLayers.toArray(new Drawable[0]));

        // Nudge the inner layers of the shadow to extend over its sides
        int nudge = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, EVAppController.getInstance().getResources().getDisplayMetrics()));

        // Place the shadow in the specified direction
        for (int i=0; i<layerDrawable.getNumberOfLayers(); i++) {
            layerDrawable.setLayerInset(
                    i,
                    withLeft ? 0 : nudge,
                    withTop ? 0 : nudge,
                    withRight ? 0 : nudge,
                    withBottom ? 0 : nudge);
        }

        return layerDrawable;
    }

    public static Drawable gradientBackground(Context c) {
        int startColor = c.getResources().getColor(android.R.color.transparent);
        // The gradient runs from fully transparent at the top to opaque black at the bottom.
        // CoverViewHolder puts it behind its bottom wrapper.
        int endColor = Color.parseColor("#000000");
        int[] colors = new int[] {startColor, endColor};

        GradientDrawable rectShape = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, colors);

        return rectShape;
    }
}
