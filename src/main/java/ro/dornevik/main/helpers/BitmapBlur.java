package ro.dornevik.main.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Blurs a capture of the screen for the backgrounds of full-screen popups.
 */
public class BitmapBlur {

    /**
     * The bitmap is scaled down by scale (8 makes it an eighth as wide and high), box-blurred
     * over radius pixels of the small bitmap across and down, and covered with filterColor, whose
     * alpha decides how much of the blur shows. The drawable stretches it back to full size.
     */
    public static Drawable createBlurredDrawable(Context context, Bitmap bitmap, int radius, float scale, int filterColor) {
        int width = Math.max(1, Math.round(bitmap.getWidth() / scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() / scale));
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true).copy(Bitmap.Config.ARGB_8888, true);

        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        pixels = blurPass(blurPass(pixels, width, height, radius, true), width, height, radius, false);
        small.setPixels(pixels, 0, width, 0, 0, width, height);

        new Canvas(small).drawColor(filterColor);
        return new BitmapDrawable(context.getResources(), small);
    }

    /**
     * Each pixel becomes the average of the pixels up to radius away along its row or column,
     * fewer at the edges.
     */
    private static int[] blurPass(int[] pixels, int width, int height, int radius, boolean alongRows) {
        int[] blurred = new int[pixels.length];
        int lines = alongRows ? height : width;
        int length = alongRows ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int pixel = pixels[alongRows ? line * width + k : k * width + line];
                    a += pixel >>> 24;
                    r += (pixel >> 16) & 0xFF;
                    g += (pixel >> 8) & 0xFF;
                    b += pixel & 0xFF;
                    count++;
                }
                blurred[alongRows ? line * width + i : i * width + line] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
        return blurred;
    }
}
