/*
 * An ImageView whose width follows its height and the drawable's aspect ratio, ignoring the width
 * measure spec whenever a drawable with a positive intrinsic size is set.
 */
package ro.dornevik.main.toolbox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class ICHorizontalAdjustImageView extends ImageView {

    public ICHorizontalAdjustImageView(Context context) {
        super(context);
    }

    public ICHorizontalAdjustImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ICHorizontalAdjustImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (getDrawable() != null && getDrawable().getIntrinsicWidth() > 0 && getDrawable().getIntrinsicHeight() > 0) {
            int measureSpec = heightMeasureSpec;

            int measuredHeight = View.MeasureSpec.getSize(measureSpec);
            // Multiplies before dividing in integer arithmetic, so the width is truncated: a
            // 200x100 drawable with a height of 300 gives 200 * 300 / 100 = 600.
            setMeasuredDimension(getDrawable().getIntrinsicWidth() * measuredHeight / getDrawable().getIntrinsicHeight(), measuredHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
