/*
 * Provides the frame of a fullscreen popup: a title, a close button, a top border and a
 * placeholder marking where the body goes. Callers read the title, close button and border through
 * getters to style or wire them. They hand the body to setContent, which puts it exactly where the
 * placeholder sat.
 */
package ro.dornevik.main.views.popups;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.toolbox.ICTextView;

public class ICPopupWindowFullscreenView extends LinearLayout {

    private ICTextView popupTitle;
    private ICTextView popupCloseButton;

    private RelativeLayout contentPlaceholder;

    private View popupTopBorder;

    public ICPopupWindowFullscreenView(final Context context) {
        super(context);
        LayoutInflater mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mLayoutInflater.inflate(R.layout.popup_window_fullscreen, this);

        popupTitle = (ICTextView)findViewById(R.id.popup_title);
        popupCloseButton = (ICTextView)findViewById(R.id.popup_cancel_button);

        contentPlaceholder = (RelativeLayout)findViewById(R.id.content_placeholder);
        popupTopBorder = findViewById(R.id.popup_top_border);
    }

    public ICTextView getPopupTitle() {
        return popupTitle;
    }

    public ICTextView getPopupCloseButton() {
        return popupCloseButton;
    }

    /**
     * Reusing the placeholder's index keeps the body in the placeholder's spot among its siblings.
     * This call detaches the placeholder, so a second call would find no parent to read, and
     * setContent is meant to run once per instance.
     */
    public void setContent(View contentView) {
        ViewGroup rootContainer = (ViewGroup) contentPlaceholder.getParent();
        int index = rootContainer.indexOfChild(contentPlaceholder);
        rootContainer.removeView(contentPlaceholder);
        rootContainer.addView(contentView, index);
    }

    public View getPopupTopBorder() {
        return popupTopBorder;
    }
}
