// Stand-in for SlidingMenu's SlidingActivityHelper: puts an activity's content view and its menu into
// a SlidingMenu once the activity is created, finds views in the menu, closes the menu on back, and
// keeps whether the menu was open across a restart.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingActivityHelper {

    private static final String MENU_OPEN = "SlidingActivityHelper.open";

    private final Activity activity;
    private SlidingMenu slidingMenu;
    private View viewAbove;
    private View viewBehind;

    public SlidingActivityHelper(Activity activity) {
        this.activity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        slidingMenu = new SlidingMenu(activity);
    }

    /** Moves the content view into the sliding menu, where it was in the window. */
    public void onPostCreate(Bundle savedInstanceState) {
        if (viewAbove == null || viewBehind == null) {
            throw new IllegalStateException("both setBehindContentView and the activity's setContentView must be called in onCreate");
        }
        ViewGroup parent = (ViewGroup) viewAbove.getParent();
        if (parent != null && slidingMenu.getParent() == null) {
            int index = parent.indexOfChild(viewAbove);
            ViewGroup.LayoutParams params = viewAbove.getLayoutParams();
            parent.removeView(viewAbove);
            slidingMenu.setContent(viewAbove);
            parent.addView(slidingMenu, index, params);
        }
        if (savedInstanceState != null && savedInstanceState.getBoolean(MENU_OPEN)) {
            slidingMenu.showMenu();
        }
    }

    public void setBehindContentView(View view, ViewGroup.LayoutParams params) {
        view.setLayoutParams(params);
        viewBehind = view;
        slidingMenu.setMenu(view);
    }

    public void registerAboveContentView(View view, ViewGroup.LayoutParams params) {
        viewAbove = view;
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void toggle() {
        slidingMenu.toggle();
    }

    /** A view of the menu or the content, or null. */
    public View findViewById(int id) {
        return slidingMenu == null ? null : slidingMenu.findViewById(id);
    }

    /** Back closes an open menu. */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
            return true;
        }
        return false;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(MENU_OPEN, slidingMenu.isMenuShowing());
    }
}
