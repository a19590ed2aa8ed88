// Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib): a layout that holds the menu behind
// the content. showMenu slides the content aside to show the menu, showContent slides it back, toggle
// does the one that is not showing; with sliding enabled a swipe from the left edge drags the menu out,
// and a touch on the content while the menu shows closes it; the menu is invisible while closed. The menu
// scrolls in at behindScrollScale of the content's pace, dimmed by fadeDegree while hidden, with the shadow
// at the content's left edge.
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Unlike the library's SlidingMenu, which extends RelativeLayout and can set a menu on the left,
 * the right or both sides, this stub is a ViewGroup that lays out one menu on the left itself and
 * has no mode to change that.
 */
public class SlidingMenu extends ViewGroup {

    private static final int ANIMATION_MS = 250;
    private static final int EDGE_DP = 48;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private View menu;
    private View content;
    private int behindWidth = -1;
    private int behindOffset;
    private int shadowWidth;
    private Drawable shadowDrawable;
    private float behindScrollScale;
    private float fadeDegree;
    private boolean slidingEnabled = true;
    private OnOpenListener onOpenListener;
    private OnClosedListener onClosedListener;

    private boolean menuShowing;
    private float offset;
    private ValueAnimator animator;
    private final Paint fadePaint = new Paint();
    private final int touchSlop;
    private final float edge;
    private float downX;
    private float downY;
    private float downOffset;
    private boolean dragging;

    public SlidingMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        edge = EDGE_DP * context.getResources().getDisplayMetrics().density;
        fadePaint.setColor(Color.BLACK);
        setWillNotDraw(false);
    }

    /** The menu, shown behind the content. */
    public void setMenu(View view) {
        // The library also takes a layout resource id for the menu and the content; this stub
        // takes only a view.
        if (menu != null) {
            removeView(menu);
        }
        menu = view;
        addView(view, 0);
    }

    /** The content, shown above the menu. */
    public void setContent(View view) {
        if (content != null) {
            removeView(content);
        }
        content = view;
        addView(view);
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    /**
     * The library also has showMenu and showContent forms that take whether to animate; this stub
     * has only the animated forms, which jump straight to the end only while the view has no width
     * yet.
     */
    public void showMenu() {
        if (!menuShowing) {
            menuShowing = true;
            if (onOpenListener != null) {
                onOpenListener.onOpen();
            }
        }
        slideTo(menuWidth());
    }

    public void showContent() {
        menuShowing = false;
        slideTo(0);
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    /** The menu leaves this much of the content showing. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        behindWidth = -1;
        requestLayout();
    }

    public void setBehindWidthRes(int resId) {
        behindWidth = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        shadowDrawable = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    public void setBehindScrollScale(float scale) {
        behindScrollScale = scale;
        moveTo(offset);
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
        invalidate();
    }

    public void setOnOpenListener(OnOpenListener listener) {
        onOpenListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        onClosedListener = listener;
    }

    private int menuWidth() {
        int width = getWidth();
        return behindWidth >= 0 ? Math.min(behindWidth, width) : Math.max(0, width - behindOffset);
    }

    private void slideTo(final float target) {
        if (animator != null) {
            animator.cancel();
        }
        if (getWidth() == 0) {
            // Not laid out yet: onLayout puts the content where the state says.
            settled();
            return;
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(ANIMATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    moveTo(target);
                    settled();
                }
            }
        });
        animator.start();
    }

    private void settled() {
        if (!menuShowing && onClosedListener != null) {
            onClosedListener.onClosed();
        }
    }

    private void moveTo(float newOffset) {
        offset = newOffset;
        if (content != null) {
            content.setTranslationX(offset);
        }
        if (menu != null) {
            menu.setTranslationX(-(menuWidth() - offset) * behindScrollScale);
            // Hidden while the content covers it, as the library does.
            menu.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int menuWidth = behindWidth >= 0 ? Math.min(behindWidth, width) : Math.max(0, width - behindOffset);
        if (menu != null) {
            menu.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        if (content != null) {
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (menu != null) {
            menu.layout(0, 0, menu.getMeasuredWidth(), menu.getMeasuredHeight());
        }
        if (content != null) {
            content.layout(0, 0, right - left, bottom - top);
        }
        if (animator == null || !animator.isRunning()) {
            moveTo(menuShowing ? menuWidth() : 0);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (offset <= 0) {
            return;
        }
        int menuWidth = menuWidth();
        if (fadeDegree > 0 && menuWidth > 0) {
            fadePaint.setAlpha((int) (255 * fadeDegree * (1 - Math.min(1f, offset / menuWidth))));
            canvas.drawRect(0, 0, offset, getHeight(), fadePaint);
        }
        if (shadowDrawable != null && shadowWidth > 0) {
            shadowDrawable.setBounds((int) offset - shadowWidth, 0, (int) offset, getHeight());
            shadowDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downOffset = offset;
                dragging = false;
                // A touch on the content while the menu shows is the content's to close it.
                return menuShowing && downX >= offset;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                boolean fromEdge = menuShowing || downX <= edge;
                if (slidingEnabled && fromEdge && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)
                        && (menuShowing ? dx < 0 : dx > 0)) {
                    dragging = true;
                }
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (!dragging && slidingEnabled && Math.abs(dx) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    if (animator != null) {
                        animator.cancel();
                    }
                    moveTo(Math.max(0, Math.min(menuWidth(), downOffset + dx)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging && offset > menuWidth() / 2f) {
                    showMenu();
                } else if (dragging || menuShowing) {
                    showContent();
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
