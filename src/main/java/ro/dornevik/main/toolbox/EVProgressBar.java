/*
 * Tints the framework spinner at construction; each constructor runs init after the superclass has
 * applied the layout's attributes.
 */
package ro.dornevik.main.toolbox;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import net.dornevik.android.explorero.R;

/**
 * Indeterminate spinner in the app's primary colour.
 */
public class EVProgressBar extends ProgressBar {

    public EVProgressBar(Context context) {
        super(context);
        init();
    }

    public EVProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EVProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Forced to indeterminate, so progress values set later are not shown.
        setIndeterminate(true);
        // SRC_ATOP keeps the drawable's shape and alpha and paints the primary colour over it.
        getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.primary_color), PorterDuff.Mode.SRC_ATOP);
    }
}
