package ro.dornevik.main.toolbox.popup;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Popup that opens as soon as it is created: below its anchor for Gravity.BOTTOM, otherwise at
 * that gravity in the anchor's window. Taps outside it and the back key dismiss it.
 */
public class DropDownPopup extends PopupWindow {

    public DropDownPopup(View contentView, View anchor, int gravity) {
        super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background is needed for outside taps and the back key to reach the window.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);

        if (gravity == Gravity.BOTTOM) {
            showAsDropDown(anchor);
        } else {
            showAtLocation(anchor, gravity, 0, 0);
        }
    }
}
