/*
 * Static view and window helpers, most of which pick between an older and a newer platform API by
 * comparing Build.VERSION.SDK_INT with a fixed API level.
 */
package ro.dornevik.main.helpers;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;

import java.io.IOException;
import java.io.InputStream;

public class ViewUtils {

	public static void translateView(View view, int totalDy) {
		// A zero-duration animation with fill-after draws the view totalDy pixels higher and keeps
		// it there; the layout position and touch area stay put. Each call replaces the previous
		// animation, so the offset is absolute: a call with 120 and then one with 50 leaves the
		// view drawn 50 px up.
		TranslateAnimation ta = new TranslateAnimation(0, 0, -totalDy, -totalDy);
		ta.setFillAfter(true);
		ta.setDuration(0);
		view.startAnimation(ta);
		Logger.debug("set translation","totalDy="+String.valueOf(totalDy));
	}

	public static void setBackground(View v, Drawable background) {
		if (v == null) { return; }

		// View.setBackground exists from API 16, and older devices fall back to
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			v.setBackgroundDrawable(background);
		} else {
			v.setBackground(background);
		}
	}

	/**
	 * Draws the drawable between the rows of a vertical list.
	 */
	public static void addItemDivider(RecyclerView recyclerView, Drawable divider) {
		DividerItemDecoration decoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
		decoration.setDrawable(divider);
		recyclerView.addItemDecoration(decoration);
	}

	/**
	 * Sets the view's layout width to the given number of pixels, dropping any fraction.
	 */
	public static void setWidth(View view, float width) {
		// The view must already have layout params, or getLayoutParams returns null.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = (int) width;
		view.setLayoutParams(params);
	}

	public static void removeLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener layoutListener) {
		// API 16 renamed the listener removal method, and older devices use the old name.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
		} else {
			view.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
		}
	}

	public static void setFullScreen(Window window) {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			window.setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		}else {
			View decorView = window.getDecorView();
			// setSystemUiVisibility sets the whole flag value, so any other system UI flags on the
			// decor view are cleared.
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
	}

	public static int pickForSdk(int ltSdk20, int gteSdk21) {
		// The threshold is API 21, so the first value applies on API 20 and below and the second
		// on 21 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return gteSdk21;
		} else {
			return ltSdk20;
		}
	}

	public static ExifInterface readExif(Activity activity, Uri uri) throws IOException {
		// ExifInterface can read from a stream only from API 24. Older versions read from
		// uri.getPath(), so there the URI must name a file path. The stream is closed in finally
		// even when parsing throws.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			InputStream in = activity.getContentResolver().openInputStream(uri);
			try {
				return new ExifInterface(in);
			} finally {
				if (in != null) {
					in.close();
				}
			}
		} else {
			return new ExifInterface(uri.getPath());
		}
	}
}
