/*
 * Styles an ICTextView as an outlined button in code. Each constructor ends in init, so its
 * background, text colour and gravity replace whatever the layout set.
 */
package ro.dornevik.main.toolbox;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import net.dornevik.android.explorero.R;

/**
 * Text button outlined in the app's primary colour, with its label in the same colour. The label
 * comes from android:text in the layout.
 */
public class EVButtonPredominantColorBorder extends ICTextView {

    public EVButtonPredominantColorBorder(Context context) {
        super(context);
        init();
    }

    public EVButtonPredominantColorBorder(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EVButtonPredominantColorBorder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        int color = getResources().getColor(R.color.primary_color);
        GradientDrawable border = new GradientDrawable();
        border.setShape(GradientDrawable.RECTANGLE);
        // The transparent fill leaves whatever lies behind the button visible inside the outline.
        border.setColor(Color.TRANSPARENT);
        // The stroke is 1 dp in pixels, truncated: 3 px at density 3, and 1 px at density 1.5.
        border.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()), color);
        setBackground(border);
        setTextColor(color);
        setGravity(Gravity.CENTER);
        setClickable(true);
    }
}
