/*
 * Wraps a support ActionBar so screens can switch its up indicator between a default and an
 * alternate tinted icon, hide or re-show the bar, and replace the title with a custom view. The
 * constructor enables the up button, clears the subtitle and installs the bottom-border background
 * and tinted icons once. mode remembers which icon method ran last, so setAlternate can redraw in
 * the same mode with the new flag. visible mirrors the bar's shown state, so hide and show touch
 * the bar only on a real change.
 */
package ro.dornevik.main.helpers;

import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;

public class ActionBarController {
    private ActionBar actionBar;
    private Drawable defaultIcon;
    private Drawable alternateIcon;
    /**
     * -1 until an icon method runs, 0 after showDefaultIcon, 1 after showAlternateIcon; only
     * setAlternate reads it.
     */
    private int mode = -1;
    /**
     * Starts true on the assumption that the bar is showing at construction, so the first hide()
     * does reach the bar.
     */
    private Boolean visible = true;
    /**
     * Read only by showAlternateIcon; setAlternate changes it and redraws.
     */
    private boolean alternate = false;

    public ActionBarController(
            ActionBar actionBar,
            Drawable alternateIconRes,
            Drawable defaultIconRes,
            int defaultBackColor,
            int alternateBackColor,
            int defaultIconColor,
            int alternateIconColor) {

        this.actionBar = actionBar;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setSubtitle((CharSequence) null);
        setupIcons(alternateIconRes, defaultIconRes, defaultBackColor, alternateBackColor, defaultIconColor, alternateIconColor);
    }

    private void setupIcons(Drawable alternateIconRes, Drawable defaultIconRes, int defaultBackColor, int alternateBackColor, int defaultIconColor, int alternateIconColor) {
        Drawable addBottom = DrawableHelper.getBottomBorderBackground(defaultBackColor, defaultBackColor);
        actionBar.setBackgroundDrawable(addBottom);

        // With no default resource, defaultIcon stays null, and showDefaultIcon then turns the up
        // button off entirely instead of showing an icon.
        if (defaultIconRes != null) {
            defaultIcon = DrawableTinter.tint(defaultIconRes, defaultIconColor);
        }
        alternateIcon = DrawableTinter.tint(alternateIconRes, alternateIconColor);
    }

    // hide
    public void hide() {
        // The guard makes repeated calls no-ops.
        if (visible) {
            visible = false;
            actionBar.hide();
        }
    }

    // show
    private void show() {
        // Private: only the two custom-view methods call it, so setting a custom view re-shows a
        // bar that hide() had hidden.
        if (!visible) {
            visible = true;
            actionBar.show();
        }
    }

    public void showDefaultIcon() {
        if (defaultIcon == null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeAsUpIndicator((Drawable) null);
        } else {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(defaultIcon);
        }

        mode = 0;
    }

    /**
     * Re-applies the current mode: mode -1 or 0 falls through to showDefaultIcon, so
     * setAlternate(true) before any showAlternateIcon call still shows the default icon.
     */
    public void setAlternate(boolean alternate) {
        this.alternate = alternate;
        if (mode == 1) {
            showAlternateIcon();
        } else {
            showDefaultIcon();
        }
    }

    public void showAlternateIcon() {
        // With alternate off, mode 1 only calls setDisplayHomeAsUpEnabled(false) and shows no alternate icon.
        if (alternate) {
            if (alternateIcon == null) {
                actionBar.setDisplayHomeAsUpEnabled(false);
            } else {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(alternateIcon);
            }
        } else {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        mode = 1;
    }

    public void setCustomLayout(int layoutResId) {
        show();
        // The title is cleared so that only the custom view shows in the bar.
        actionBar.setTitle((CharSequence)null);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(layoutResId);
    }

    public void setCustomView(View customView) {
        show();
        actionBar.setTitle((CharSequence)null);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(customView);
        // The view is read back from the bar once it is attached, then its layout width is forced
        // to MATCH_PARENT so it spans the whole bar.
        customView = actionBar.getCustomView();
        ViewGroup.LayoutParams layoutParams = customView.getLayoutParams();
        layoutParams.width = ActionBar.LayoutParams.MATCH_PARENT;
        customView.setLayoutParams(layoutParams);
    }
}
