/*
 * Draws a dot indicator from three paints, a radius, a count and a current item. The setters
 * change one of these and invalidate, and setCount also requests a layout because the count sets
 * the width. onMeasure sizes the view for count dots, and onDraw centres the row in whatever space
 * the parent gives.
 */
package ro.dornevik.main.toolbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Row of page dots, centred, for a pager that is not a ViewPager: the owner sets the count and
 * the current item. Every dot is drawn in the page colour with an optional outline, and the current
 * one is filled in the fill colour.
 */
public class ICCircleIndicator extends View {

    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private int count;
    private int currentItem;

    public ICCircleIndicator(Context context) {
        super(context);
        init();
    }

    public ICCircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ICCircleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The radius is 3 dp in pixels: at density 2 it is 6 px, so each dot is 12 px wide with a
        // 6 px gap.
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setColor(Color.parseColor("#80FFFFFF"));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.parseColor("#DDDDDD"));
        strokePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    /**
     * Not checked against count: an index outside 0..count-1 leaves every dot in the page colour.
     */
    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
        invalidate();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setPageColor(int color) {
        pagePaint.setColor(color);
        invalidate();
    }

    /**
     * A width of 0 draws no outline.
     */
    public void setStrokeWidth(float width) {
        strokePaint.setStrokeWidth(width);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Dots are one diameter apart, so n dots take (3n - 1) radii.
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + Math.max(0, count * 3 - 1) * radius + strokePaint.getStrokeWidth());
        // One stroke width is added to each size because half the outline falls outside the radius
        // on each side; without it the outline would be clipped.
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * radius + strokePaint.getStrokeWidth());
        // resolveSize uses the wanted size unless the parent requires an exact size or allows
        // less.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count == 0) {
            return;
        }

        // Left edge of the row, centred in the padded width: 3 dots at radius 6 in 100 px with no
        // padding make a 48 px row that starts at 26.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - (count * 3 - 1) * radius) / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; ++i) {
            // Each centre is one radius in from the dot's left edge, and dots are 3 radii apart:
            // 32, 50 and 68 in that example.
            float cx = left + radius + i * 3 * radius;
            canvas.drawCircle(cx, cy, radius, i == currentItem ? fillPaint : pagePaint);
            if (strokePaint.getStrokeWidth() > 0) {
                canvas.drawCircle(cx, cy, radius, strokePaint);
            }
        }
    }
}
