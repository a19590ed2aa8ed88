// Stand-in for PhotoDraweeView (me.relex.photodraweeview), on the Fresco stand-in: a drawee view whose
// image the user zooms with two fingers (up to 3x, double tap toggles 2x) and pans while zoomed; update()
// gives it the decoded image's size and shows the whole image again.
package me.relex.photodraweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.view.SimpleDraweeView;

public class PhotoDraweeView extends SimpleDraweeView {

    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix zoom = new Matrix();
    private float scale = 1f;
    private int imageWidth;
    private int imageHeight;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoDraweeView(Context context) {
        super(context);
        init(context);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent first, MotionEvent event, float distanceX, float distanceY) {
                zoom.postTranslate(-distanceX, -distanceY);
                keepInside();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                zoomTo(scale > 1f ? 1f : DOUBLE_TAP_SCALE, event.getX(), event.getY());
                return true;
            }
        });
    }

    /** The size of the image shown; the zoom starts again from the whole image. */
    public void update(int imageInfoWidth, int imageInfoHeight) {
        imageWidth = imageInfoWidth;
        imageHeight = imageInfoHeight;
        zoom.reset();
        scale = 1f;
        invalidate();
    }

    private void zoomTo(float target, float focusX, float focusY) {
        float factor = Math.max(1f, Math.min(MAX_SCALE, target)) / scale;
        scale *= factor;
        zoom.postScale(factor, factor, focusX, focusY);
        keepInside();
    }

    /** Keeps the zoomed image over the view: no gap at a side while it is larger, centred while not. */
    private void keepInside() {
        float width = getWidth();
        float height = getHeight();
        RectF shown = new RectF(0, 0, width, height);
        if (imageWidth > 0 && imageHeight > 0 && width > 0 && height > 0) {
            float fit = Math.min(width / imageWidth, height / imageHeight);
            float left = (width - imageWidth * fit) / 2;
            float top = (height - imageHeight * fit) / 2;
            shown.set(left, top, width - left, height - top);
        }
        zoom.mapRect(shown);
        float dx = shown.width() <= width ? width / 2 - shown.centerX()
                : shown.left > 0 ? -shown.left : shown.right < width ? width - shown.right : 0;
        float dy = shown.height() <= height ? height / 2 - shown.centerY()
                : shown.top > 0 ? -shown.top : shown.bottom < height ? height - shown.bottom : 0;
        zoom.postTranslate(dx, dy);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // While zoomed the view keeps the gesture; at 1x a pager around it may take a swipe.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saved = canvas.save();
        canvas.concat(zoom);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
