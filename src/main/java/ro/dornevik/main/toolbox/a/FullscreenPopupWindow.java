/*
 * Shows a popup that covers the whole window over a blurred snapshot of the activity. The caller's
 * view is wrapped in an ICPopupWindowFullscreenView that has an optional title and a close button.
 * All the work happens in the constructor, including showing the popup at the bottom of
 * parentView, so creating the object is what displays it. The popup closes by the close button, by
 * a touch outside, or by a downward drag.
 */
package ro.dornevik.main.toolbox.a;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.helpers.BitmapBlur;
import ro.dornevik.main.helpers.images.ImageUtils;
import ro.dornevik.main.views.popups.ICPopupWindowFullscreenView;

public class FullscreenPopupWindow extends PopupWindow {

    /**
     * Holds the Y of the last ACTION_DOWN between touch events, so that the matching ACTION_UP can
     * compare against it.
     */
    float touchStartY;

    public FullscreenPopupWindow(View contentLayout,
                                 View parentView,
                                 Activity activity, @SuppressWarnings("SameParameterValue") String popupTitle) {
        // The content view is passed as null here and set just below, once the fullscreen wrapper
        // exists. The final true makes the window focusable from the start.
        super(null, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);

        Context context = activity.getApplicationContext();
        ICPopupWindowFullscreenView fullscreenView = new ICPopupWindowFullscreenView(context);
        fullscreenView.setContent(contentLayout);
        setContentView(fullscreenView);

        // A null title hides both the title and the border above the content; a non-null title
        // shows both.
        if (popupTitle == null) {
            fullscreenView.getPopupTitle().setVisibility(View.GONE);
            fullscreenView.getPopupTopBorder().setVisibility(View.GONE);
        } else {
            fullscreenView.getPopupTitle().setVisibility(View.VISIBLE);
            fullscreenView.getPopupTopBorder().setVisibility(View.VISIBLE);
            fullscreenView.getPopupTitle().setText(popupTitle);
        }

        fullscreenView.getPopupCloseButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        int popupBackgroundColorFilter = EVAppController.getInstance().getResources().getColor(R.color.fullscreen_popup_background_filter);

        // The screen is captured before showAtLocation runs, so the blurred background shows the
        // activity without the popup itself.
        Drawable popupBackgroundDrawable =
                BitmapBlur.createBlurredDrawable(context, ImageUtils.captureActivityScreen(activity), 10, 8.0f, popupBackgroundColorFilter);
        setBackgroundDrawable(popupBackgroundDrawable);

        setFocusable(true);
        setOutsideTouchable(true);
        // A downward swipe dismisses the popup
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartY = motionEvent.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        float touchEndY = motionEvent.getY();
                        // Only a release below the press point dismisses. For example, a press at
                        // y=100 released at y=340 closes the popup, while a release at y=100 or
                        // higher returns false and the event passes on.
                        if (touchStartY < touchEndY) {
                            dismiss();
                            return true;
                        }
                        break;
                }
                return false;
            }
        });
        // Shown last, once the content, background and touch handling are in place.
        showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }
}
