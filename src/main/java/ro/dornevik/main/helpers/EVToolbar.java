/*
 * Toolbar that replaces its own children with one inflated layout holding a back-or-menu button, a
 * content area and a background image. Titles and custom views both go into the content area, each
 * replacing whatever was there. Background calls go to the image view instead of the toolbar
 * itself, except setBackgroundColor, which clears the image and colors the toolbar. attachActivity
 * subscribes to the activity's fragment back stack, so the single button shows a menu icon that
 * toggles the sliding menu at the root fragment and a back icon elsewhere; detachActivity
 * unsubscribes.
 */
package ro.dornevik.main.helpers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.AppDefaults;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.views.EVActionBarTitleView;

public class EVToolbar extends Toolbar {

    private ImageView backgroundView;
    private RelativeLayout contentLayout;

    /**
     * The theme's actionBarSize, resolved in initViews and converted to pixels.
     */
    private int actionBarSize;

    /**
     * One view serves as both back and menu button; each show call replaces its icon and click
     * listener.
     */
    private ImageView backOrMenuButton;
    /**
     * Kept so detachActivity can remove the same listener instance it added.
     */
    private FragmentManager.OnBackStackChangedListener backStackCallback;

    private int lastState = 0;

    /**
     * Zero means use nav_bar_items_color, so a fully transparent color of 0 cannot be chosen here.
     */
    private int backButtonColor;

    private boolean defaultState = true;

    public EVToolbar(Context context) {
        super(context);

        initViews();
    }

    public EVToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public EVToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    private void initViews() {
        TypedValue tv = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
        actionBarSize = getResources().getDimensionPixelSize(tv.resourceId);

        // remove all views
        removeAllViews();

        // toolbar content
        final RelativeLayout layout = (RelativeLayout)
                LayoutInflater.from(getContext()).inflate(R.layout.toolbar_content, null);

        backOrMenuButton = (ImageView) layout.findViewById(R.id.back_or_menu_button);
        contentLayout = (RelativeLayout) layout.findViewById(R.id.content);
        backgroundView = (ImageView) layout.findViewById(R.id.background);

        // The inflated layout becomes the toolbar's only child; because it was inflated with no
        // parent, its root layout params from XML are not applied.
        addView(layout);

        // Zero insets let the layout start at the toolbar's left edge instead of after the default
        // content inset.
        setContentInsetsAbsolute(0, 0);

        // Goes through the overridden setBackgroundColor, which also clears the background image
        // view.
        setBackgroundColor(getResources().getColor(R.color.nav_bar_bg_color));
    }

    public void setBackButtonColor(int backButtonColor) {
        this.backButtonColor = backButtonColor;
    }

    private void showBackButton(EVMainActivity activity, View.OnClickListener clickLisener) {
        // With no setBackButtonColor call, or after setBackButtonColor(0), the icon uses
        // nav_bar_items_color; any other value tints it directly.
        final int color = backButtonColor == 0 ? getResources().getColor(R.color.nav_bar_items_color) : backButtonColor;
        final Drawable tintedDrawable = DrawableTinter.tint(
                activity.createActionIcon(AppDefaults.ActionButtonIcons.getBackIcon()), color);

        backOrMenuButton.setOnClickListener(clickLisener);
        backOrMenuButton.setImageDrawable(tintedDrawable);
        backOrMenuButton.setVisibility(VISIBLE);
    }

    /**
     * Shows the back button of the activity this toolbar was inflated in; a tap goes back.
     */
    public void showBackButton() {
        // The toolbar's context must be an EVMainActivity, or this cast throws ClassCastException.
        final EVMainActivity activity = (EVMainActivity) getContext();
        showBackButton(activity, new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    private void showMenuButton(EVMainActivity activity, View.OnClickListener clickLisener) {
        final int color = backButtonColor == 0 ? getResources().getColor(R.color.nav_bar_items_color) : backButtonColor;
        final Drawable tintedDrawable = DrawableTinter.tint(
                activity.createActionIcon(AppDefaults.ActionButtonIcons.getMenuIcon()), color);

        backOrMenuButton.setOnClickListener(clickLisener);
        backOrMenuButton.setImageDrawable(tintedDrawable);
        backOrMenuButton.setVisibility(VISIBLE);
    }

    public void setCustomView(View view) {
        // Replaces any title or earlier custom view; the new view fills the content area.
        contentLayout.removeAllViews();

        contentLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setTitle(CharSequence title) {
        // Calls made before initViews has created contentLayout are dropped.
        if (contentLayout == null) {
            return;
        }
        contentLayout.removeAllViews();

        EVActionBarTitleView container = new EVActionBarTitleView(getContext());
        // Each call builds a fresh EVActionBarTitleView and shows the title capitalized by
        // StringHelper.
        container.getTitle().setText(StringHelper.capitalize(title.toString()));

        contentLayout.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setTitle(int resId) {
        // Resolves the string and goes through the CharSequence overload, so both paths format the
        // title the same way.
        final String str = getContext().getString(resId);

        setTitle(str);
    }

    private FragmentManager.OnBackStackChangedListener createBackStackCallback(final EVMainActivity activity) {
        return new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // The listener can outlive the activity; it does nothing once the activity is
                // finishing.
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                // The root fragment gets the menu icon, which toggles the sliding menu; any deeper
                // fragment gets the back icon, which calls onBackPressed.
                if (activity.isRootFragment()) {
                    showMenuButton(activity, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.toggleSlidingMenu();
                        }
                    });
                } else {
                    showBackButton(activity, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.onBackPressed();
                        }
                    });
                }
            }
        };
    }

    /**
     * Only the most recent callback is kept for detachActivity.
     */
    public void attachActivity(EVMainActivity activity) {
        if (activity == null) {
            return;
        }

        backStackCallback = createBackStackCallback(activity);

        activity.getSupportFragmentManager().addOnBackStackChangedListener(backStackCallback);
        // Shows the button for the current back stack at once.
        backStackCallback.onBackStackChanged();
    }

    public void detachActivity(EVMainActivity activity) {
        if (activity == null) {
            return;
        }

        // Does nothing if attachActivity was never called.
        if (backStackCallback != null) {
            // Removal is by instance, so it must be the listener added by attachActivity.
            activity.getSupportFragmentManager().removeOnBackStackChangedListener(backStackCallback);
        }
    }

    public void resetState() {
        // Moves the toolbar back to its untranslated position and returns both state fields to
        // their initial values.
        ViewUtils.translateView(this, 0);

        lastState = 0;
        defaultState = true;
    }

    @Override
    public void setBackgroundResource(int resId) {
        // Loads the drawable and passes it to setBackground, so it lands in the image view.
        Drawable drawable = getContext().getResources().getDrawable(resId);
        setBackground(drawable);
    }

    @Override
    public void setBackground(Drawable background) {
        // Calls that arrive before initViews has run find backgroundView null and are ignored.
        if (backgroundView == null) {
            return;
        }
        backgroundView.setImageDrawable(background);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        // Routed the same way as setBackground.
        setBackground(background);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Clears the image first so an earlier background drawable does not cover the color; super
        // then colors the toolbar view itself.
        setBackground(null);

        super.setBackgroundColor(color);
    }

}
