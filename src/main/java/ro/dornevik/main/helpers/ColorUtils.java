package ro.dornevik.main.helpers;

import android.graphics.Color;

public class ColorUtils {
	/**
	 * Set the alpha component of {@code baseColor} to be {@code alpha}.
	 */
	public static int withAlpha(int alpha, int baseColor) {
		// RGB is kept. Alpha 128 on 0xFF336699 gives 0x80336699.
		return Color.argb(alpha, Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor));
	}
}
