/*
 * A TextView that always draws in one FontManager font and can cap the size of its compound
 * drawables. The font comes from styled attribute index 2 or from setFont, and is applied through
 * the overridden setTypeface, which ignores its arguments. Maximum drawable width and height come
 * from indices 1 and 0 or from their setters, and whenever drawables or limits change,
 * resizeCompoundDrawables shrinks each drawable's bounds to fit while keeping its aspect ratio.
 */
package ro.dornevik.main.toolbox;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import ro.dornevik.main.AppResources;
import ro.dornevik.main.toolbox.FontManager.FontStyle;

public class ICTextView extends TextView {

	private FontManager.FontStyle  fontStyle                      = FontManager.FontStyle.ROBOTO_REGULAR;
	/**
	 * Maximum drawable width and height in pixels; -1 or any value not above 0 means no limit on
	 * that side.
	 */
	private int compoundDrawableWidth = -1;
	private int compoundDrawableHeight = -1;
	
	public ICTextView(Context context) {
		super(context);
		initAttributes(context, null, 0, 0);
	}

	public ICTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs, 0, 0);
	}

	public ICTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs, defStyle, 0);
	}
	
	@TargetApi(21)
	public ICTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initAttributes(context, attrs, defStyleAttr, defStyleRes);
	}
	
	// Always applies the configured font; the arguments are ignored.
	@Override
	public void setTypeface(Typeface typeface, int style) {
		if (!isInEditMode()) {
			super.setTypeface(FontManager.getInstance().getTypeface(fontStyle));
		}
	}
	
	private void initAttributes(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		TypedArray a = context.obtainStyledAttributes(attrs, AppResources.styleable.ICTextView, defStyle, defStyleRes);
		try {
			// Missing dimension attributes fall back to -1, which leaves that side unlimited.
			compoundDrawableWidth = a.getDimensionPixelSize(1, -1);
			compoundDrawableHeight = a.getDimensionPixelSize(0, -1);
			// Same mapping as ICEditText: -1 keeps the default, 0 to 17 choose a style, and
			// anything else falls back to regular.
			int fontStyle = a.getInt(2, -1);
			if (fontStyle >= 0) {
				switch (fontStyle) {
				case 0:
					this.fontStyle = FontStyle.ROBOTO_BLACK;
					break;
				case 1:
					this.fontStyle = FontStyle.ROBOTO_BLACK_ITALIC;
					break;
				case 2:
					this.fontStyle = FontStyle.ROBOTO_BOLD;
					break;
				case 3:
					this.fontStyle = FontStyle.ROBOTO_BOLD_ITALIC;
					break;
				case 4:
					this.fontStyle = FontStyle.ROBOTO_CONDENSED_BOLD;
					break;
				case 5:
					this.fontStyle = FontStyle.ROBOTO_CONDENSED_BOLD_ITALIC;
					break;
				case 6:
					this.fontStyle = FontStyle.ROBOTO_CONDENSED_ITALIC;
					break;
				case 7:
					this.fontStyle = FontStyle.ROBOTO_CONDENSED_LIGHT;
					break;
				case 8:
					this.fontStyle = FontStyle.ROBOTO_CONDENSED_LIGHT_ITALIC;
					break;
				case 9:
					this.fontStyle = FontStyle.ROBOTO_CONDENSED_REGULAR;
					break;
				case 10:
					this.fontStyle = FontStyle.ROBOTO_ITALIC;
					break;
				case 11:
					this.fontStyle = FontStyle.ROBOTO_LIGHT;
					break;
				case 12:
					this.fontStyle = FontStyle.ROBOTO_LIGHT_ITALIC;
					break;
				case 13:
					this.fontStyle = FontStyle.ROBOTO_MEDIUM;
					break;
				case 14:
					this.fontStyle = FontStyle.ROBOTO_MEDIUM_ITALIC;
					break;
				case 15:
					this.fontStyle = FontStyle.ROBOTO_REGULAR;
					break;
				case 16:
					this.fontStyle = FontStyle.ROBOTO_THIN;
					break;
				case 17:
					this.fontStyle = FontStyle.ROBOTO_THIN_ITALIC;
					break;
				default:
					this.fontStyle = FontStyle.ROBOTO_REGULAR;
					break;
				}
			}
		} finally {
			a.recycle();
		}
		// Resizes drawables already set from XML by the superclass constructor.
		if (compoundDrawableWidth > 0 || compoundDrawableHeight > 0) {
			resizeCompoundDrawables();
		}
		this.setTypeface(null, 0);
	}
	
	public void setFont(FontManager.FontStyle font) {
		this.fontStyle = font;
		this.setTypeface(null, 0);
	}
	
	// Scales the compound drawables down to the configured maximum size, keeping their aspect ratio.
	private void resizeCompoundDrawables() {
		Drawable[] drawables = getCompoundDrawables();
	
		for (int i = 0; i < drawables.length; ++i) {
			if (drawables[i] == null) {
				continue;
			}
			
			Rect bounds = drawables[i].copyBounds();
			float newImageWidth = bounds.width();
			float newImageHeight = bounds.height();
			// Height per unit of width, used to rescale whichever side is cut. Example: 100x50
			// with width limit 40 gives rate 0.5 and 40x20; a height limit of 15 then gives a
			// height of 15 and a width of 15 / 0.5 = 30.
			float rate = newImageHeight / newImageWidth;
			
			if (compoundDrawableWidth > 0 && newImageWidth > compoundDrawableWidth) {
				newImageWidth = compoundDrawableWidth;
				newImageHeight = newImageWidth * rate;
			}

			if (compoundDrawableHeight > 0 && newImageHeight > compoundDrawableHeight) {
				newImageHeight = compoundDrawableHeight;
				newImageWidth = newImageHeight / rate;
			}
			bounds.right = bounds.left + Math.round(newImageWidth);
			bounds.bottom = bounds.top +  Math.round(newImageHeight);
			drawables[i].setBounds(bounds);
		}
		// Calls the superclass directly, since this class's override would resize again.
		super.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
	}

	@Override
	public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		// Gives drawables with empty bounds their intrinsic size before the superclass stores
		// them, so the resize has a real size to scale from.
		ensureDrawableBounds(left);
		ensureDrawableBounds(top);
		ensureDrawableBounds(right);
		ensureDrawableBounds(bottom);
		
		super.setCompoundDrawables(left, top, right, bottom);
		if (compoundDrawableWidth > 0 || compoundDrawableHeight > 0) {
			resizeCompoundDrawables();
		}
	}
	
	/**
	 * The resize only shrinks, so raising or removing a limit later does not enlarge drawables
	 * already reduced.
	 */
	public void setCompoundDrawableWidth(int width) {
		compoundDrawableWidth = width;
		if (compoundDrawableWidth > 0 || compoundDrawableHeight > 0) {
			resizeCompoundDrawables();
		}
	}
	
	public void setCompoundDrawableHeight(int height) {
		compoundDrawableHeight = height;
		if (compoundDrawableWidth > 0 || compoundDrawableHeight > 0) {
			resizeCompoundDrawables();
		}
	}
	
	/**
	 * Only bounds that are zero in both width and height are replaced; any set size is kept.
	 */
	private void ensureDrawableBounds(Drawable drawable) {
		if (drawable == null) {
			return;
		}
		
		Rect bounds = drawable.getBounds();
		if (bounds == null || (bounds.height()==0 && bounds.width()==0)) {
			drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
		}
	}
}
