/*
 * Shows a full-screen popup over a blurred, tinted capture of the activity screen, with a title
 * bar (left icon, title text, right icon) above a content area that starts hidden behind a loading
 * spinner. initViews inflates and styles the layout once per instance and installs it as the
 * window content. Callers then fill the area with setPopupContent, switch from spinner to content
 * with showContent, show or setupLayout, and open the window with showAtBottom or show. Taps on
 * the backdrop, and the close button set by setCloseButton, both go through the overridden
 * dismiss, which hides the soft keyboard first.
 */
package ro.dornevik.main.controllers.popups;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.helpers.BitmapBlur;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.KeyboardUtils;
import ro.dornevik.main.helpers.images.ImageUtils;
import ro.dornevik.main.toolbox.ICTextView;

public class BasePopup extends PopupWindow{

    /**
     * Application context of the activity given to the constructor, used for colors, strings and
     * hiding the keyboard.
     */
    private Context context;
    /**
     * Visible from initViews until showContent hides it, so a popup whose content is never shown
     * keeps displaying only the spinner.
     */
    private RelativeLayout loadingScreen;
    private RelativeLayout popupContent;
    private RelativeLayout popupWrapper;
    private ImageView titleIcon;
    private ImageView titleRightIcon;
    private ICTextView titleView;
    /**
     * Both colors are read once in initViews; the text color also tints every title icon, so icons
     * match the title text.
     */
    private int titleBackgroundColor;
    private int titleTextColor;
    private View popupView;
    /**
     * Set only by setAnchorView and read only by show(); while it is null, show() swaps in the
     * content but opens no window.
     */
    private View anchorView;

    public BasePopup(View popupContent, Activity activity){
        // No content view yet: initViews installs the inflated layout with setContentView. Both
        // sizes are MATCH_PARENT so the popup covers the window, and true makes it focusable.
        super(null, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
        initViews(activity);
        // Must come after initViews, because the popupContent container exists only once the
        // layout is inflated.
        setPopupContent(popupContent);
    }

    public BasePopup(Activity activity){
        super(null, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
        initViews(activity);
    }

    private void initViews(Activity activity){
        context = activity.getApplicationContext();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent, since the popup window has none at this point.
        popupView = inflater.inflate(R.layout.popup, null);

        titleBackgroundColor = context.getResources().getColor(R.color.nav_bar_bg_color);
        titleTextColor = context.getResources().getColor(R.color.nav_bar_items_color);

        popupWrapper = (RelativeLayout) popupView.findViewById(R.id.popup_wrapper);
        titleIcon = (ImageView) popupView.findViewById(R.id.title_icon);
        titleRightIcon = (ImageView) popupView.findViewById(R.id.title_right_icon);
        titleView = (ICTextView) popupView.findViewById(R.id.title);
        titleView.setTextColor(titleTextColor);
        ((RelativeLayout)popupView.findViewById(R.id.title_wrapper)).setBackgroundColor(titleBackgroundColor);
        ((ProgressBar)popupView.findViewById(R.id.loading_screen_progress_bar)).getIndeterminateDrawable()
                .setColorFilter(context.getResources().getColor(R.color.primary_color), PorterDuff.Mode.SRC_ATOP);
        loadingScreen = (RelativeLayout) popupView.findViewById(R.id.loading_screen);
        // Spinner first; the content area replaces it only when showContent runs.
        loadingScreen.setVisibility(View.VISIBLE);
        popupContent  = (RelativeLayout) popupView.findViewById(R.id.popup_content);

        // A tap anywhere on the full-screen root outside the wrapper closes the popup.
        popupView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Setting even a null listener marks the wrapper clickable, so taps inside it are consumed
        // there and never reach the root's dismiss listener.
        popupWrapper.setOnClickListener(null);

        int backgroundColor = EVAppController.getInstance().getResources().getColor(R.color.fullscreen_popup_background_filter);
        Bitmap bitmap = ImageUtils.captureActivityScreen(activity);
        // The window background is a blurred copy of the activity as it looks right now, tinted
        // with the popup filter color, so the screen behind appears frosted.
        setBackgroundDrawable(BitmapBlur.createBlurredDrawable(activity.getApplicationContext(), bitmap, 10, 8.0F, backgroundColor));

        setContentView(popupView);

        this.setFocusable(true);
        this.setOutsideTouchable(true);
    }

    public void showAtBottom(View parentView){
        // Bottom gravity with zero offsets; with MATCH_PARENT on both sides the popup fills the
        // parent's window.
        super.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }

    public void setPopupContent(View view){
        // Removing the old views first makes repeated calls replace the content instead of
        // stacking it. The new view is full width and wraps its height.
        popupContent.removeAllViews();
        popupContent.addView(view, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void dismiss() {
        // Every dismiss path (backdrop tap, close button, subclass calls) passes through here, so
        // the keyboard is hidden before the window goes away.
        KeyboardUtils.hideKeyboard(context, popupView);
        super.dismiss();
    }

    public void showContent(){
        popupContent.setVisibility(View.VISIBLE);
        loadingScreen.setVisibility(View.GONE);
    }

    public void setTitle(CharSequence text){
        titleView.setText(text);
    }

    public void setTitle(int stringResource){
        titleView.setText(context.getResources().getString(stringResource));
    }

    public void hideTitleIcon(){
        titleIcon.setVisibility(View.GONE);
    }

    public void setTitleIcon(int drawableResId){
        setTitleIcon(drawableResId, null);
    }

    public void setTitleIcon(int drawableResId, View.OnClickListener onClickListener){
        // A resource id of 0 only hides the icon; its previous image and listener are left in
        // place.
        if(drawableResId == 0){
            hideTitleIcon();
        }else{
            Drawable drawable = DrawableTinter.tintDrawable(drawableResId, titleTextColor);
            titleIcon.setImageDrawable(drawable);
            titleIcon.setOnClickListener(onClickListener);
            titleIcon.setVisibility(View.VISIBLE);
        }
    }

    public void setTitleRightIcon(int drawableResId, View.OnClickListener onClickListener){
        // An id of 0 clears the image, but the listener is still assigned.
        Drawable drawable = drawableResId == 0? null:DrawableTinter.tintDrawable(drawableResId, titleTextColor);
        titleRightIcon.setImageDrawable(drawable);
        titleRightIcon.setOnClickListener(onClickListener);
    }

    /**
     * The header with its close button, and the content shown instead of the loading screen, as
     * EventPopupDialog sets them up by hand.
     */
    public void setupLayout(){
        setCloseButton();
        showContent();
    }

    /**
     * Changes the right icon and keeps its listener.
     */
    public void setRightButtonIcon(int drawableResId){
        titleRightIcon.setImageDrawable(drawableResId == 0? null:DrawableTinter.tintDrawable(drawableResId, titleTextColor));
    }

    /**
     * The header icons stay, but taps on them do nothing.
     */
    public void clearButtons(){
        titleIcon.setOnClickListener(null);
        titleRightIcon.setOnClickListener(null);
    }

    /**
     * The view that show() opens the popup over.
     */
    public void setAnchorView(View view){
        anchorView = view;
    }

    /**
     * Shows the content, and opens the popup over the anchor view once one is set.
     */
    public void show(){
        showContent();
        if(anchorView != null){
            showAtBottom(anchorView);
        }
    }

    public void setCloseButton(){
        // Replaces the right icon with the tinted close drawable, whose tap goes through the
        // overridden dismiss.
        Drawable drawable = DrawableTinter.tintDrawable(R.drawable.popup_close_button, titleTextColor);
        titleRightIcon.setImageDrawable(drawable);
        titleRightIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
