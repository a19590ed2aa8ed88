package ro.dornevik.main.helpers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ro.dornevik.main.EVAppController;

/**
 * Paints drawables, bitmaps and the drawables of views in one colour. Resource ids are read
 * through the application.
 */
public class DrawableTinter {

    public static Drawable tint(int drawableRes, int color) {
        return tint(ContextCompat.getDrawable(EVAppController.getInstance(), drawableRes), color);
    }

    /**
     * The drawable is mutated first, so other users of the same resource keep their colour. Its
     * bounds are set to its intrinsic size, as setCompoundDrawables needs. Null stays null.
     */
    public static Drawable tint(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        Drawable tinted = drawable.mutate();
        tinted.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        tinted.setBounds(0, 0, tinted.getIntrinsicWidth(), tinted.getIntrinsicHeight());
        return tinted;
    }

    /**
     * Tints the compound drawables (left, top, right, bottom) that the text view already has.
     */
    public static void tint(TextView view, int color) {
        for (Drawable drawable : view.getCompoundDrawables()) {
            tint(drawable, color);
        }
    }

    public static Drawable tintDrawable(int drawableRes, int color) {
        return tint(drawableRes, color);
    }

    public static Drawable tintDrawable(Drawable drawable, int color) {
        return tint(drawable, color);
    }

    public static Drawable getTintedDrawable(int drawableRes, int color) {
        return tint(drawableRes, color);
    }

    /**
     * A new bitmap of the drawable's intrinsic size, for map markers and image views.
     */
    public static Bitmap getTintedBitmap(int drawableRes, int color) {
        Drawable drawable = tint(drawableRes, color);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * A new bitmap the size of the first, with the second drawn centred over it.
     */
    public static Bitmap overlayBitmaps(Bitmap bottom, Bitmap top) {
        Bitmap result = Bitmap.createBitmap(bottom.getWidth(), bottom.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bottom, 0, 0, null);
        canvas.drawBitmap(top, (bottom.getWidth() - top.getWidth()) / 2f, (bottom.getHeight() - top.getHeight()) / 2f, null);
        return result;
    }

    /**
     * Colours come as "#RRGGBB", "#AARRGGBB" or the same without "#". An empty or unreadable value
     * gives 0, which is transparent.
     */
    public static int parseColor(String color) {
        if (color == null || color.isEmpty()) {
            return 0;
        }
        try {
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /**
     * A view without a background is left as it is.
     */
    public static void tintBackground(View view, int color) {
        Drawable background = view.getBackground();
        if (background == null) {
            return;
        }
        Rect bounds = background.copyBounds();
        tint(background, color).setBounds(bounds);
    }

    /**
     * Tints the image of each ImageView child and the compound drawables of each TextView child.
     */
    public static void tintChildren(ViewGroup group, int color) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ImageView) {
                tint(((ImageView) child).getDrawable(), color);
            } else if (child instanceof TextView) {
                tint((TextView) child, color);
            }
        }
    }
}
