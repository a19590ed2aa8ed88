/*
 * A ViewPager whose page-change animations run for a fixed duration: the constructor calls
 * replaceScroller, which uses reflection to overwrite the superclass's private mScroller field
 * with a FixedSpeedScroller that forces 700 ms on every startScroll. If the field cannot be found
 * or set, the exception is printed and the pager keeps its default scroller.
 */
package ro.dornevik.main.controllers;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class ICCustomVelocityScrollViewPager extends ViewPager {

    /**
     * Instantiate scroller.
     */
    public ICCustomVelocityScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Must follow super(), because ViewPager's own constructor assigns its scroller to the
        // same field.
        replaceScroller();
    }

    // Swaps ViewPager's private scroller for one with a fixed scroll duration.
    private void replaceScroller() {
        try {
            Class<?> viewpager = ViewPager.class;
            // Looks the field up on ViewPager.class rather than getClass(), since getDeclaredField
            // only sees fields declared by that exact class, not inherited ones.
            Field scroller = viewpager.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            FixedSpeedScroller scroll = new FixedSpeedScroller(getContext());
            scroller.set(this, scroll);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class FixedSpeedScroller extends Scroller {

        public FixedSpeedScroller(Context context) {
            // The DecelerateInterpolator makes each 700 ms scroll start fast and slow down near
            // the target page.
            super(context, new DecelerateInterpolator());
        }

        // The requested duration is ignored; every scroll takes 700 ms.
        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, 700);
        }
    }
}
