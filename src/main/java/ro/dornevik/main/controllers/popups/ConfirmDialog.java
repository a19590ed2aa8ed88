/*
 * Shows a full-screen message popup with a status icon, a message and a single button, styled for
 * success or error by one flag. The static createView inflates the layout for the super call, then
 * bindContent wires listeners and fills text. show() opens the popup at the bottom of the
 * activity's decor view. Backdrop taps and the button both dismiss it.
 */
package ro.dornevik.main.controllers.popups;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.toolbox.ICTextView;

public class ConfirmDialog extends PopupWindow {

    /**
     * Kept for show(), which anchors to this activity's decor view and checks whether it is
     * finishing.
     */
    private Activity activity;

    public ConfirmDialog(Activity activity, String message, String buttonText, boolean success) {
        // createView is static because it runs as an argument to super, before the instance
        // exists; everything that needs the instance happens in bindContent afterwards.
        super(createView(activity), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        bindContent(activity, message, buttonText, success);
    }

    private void bindContent(Activity activity, String message, String buttonText, boolean success) {
        this.activity = activity;
        View v = getContentView();

        // Any tap on the backdrop closes the dialog.
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        LinearLayout content = (LinearLayout) v.findViewById(R.id.content);
        // This empty listener, like the one on the top icon, consumes taps so they don't fall
        // through to the backdrop's dismiss listener.
        content.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //do nothing
            }
        });

        ImageView topIcon = (ImageView) v.findViewById(R.id.top_icon);
        topIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //do nothing
            }
        });
        // success = true selects the success backgrounds and the done icon; false selects the
        // error backgrounds and the close icon.
        topIcon.setBackgroundResource(success ? R.drawable.ev_message_popup_icon_background_success : R.drawable.ev_message_popup_icon_background_error);
        topIcon.setImageDrawable(activity.getResources().getDrawable(success ? R.drawable.action_bar_icon_done : R.drawable.close_modal_white));

        ICTextView messageText = (ICTextView) v.findViewById(R.id.message);
        messageText.setText(message);

        ICTextView okButton = (ICTextView) v.findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        okButton.setBackgroundResource(success ? R.drawable.ev_message_popup_button_background_success : R.drawable.ev_message_popup_button_background_error);
        // A null button text falls back to the platform's "OK" string.
        okButton.setText(buttonText == null ? activity.getString(android.R.string.ok) : buttonText);
    }

    private static View createView(Context context){
        LayoutInflater inflater = LayoutInflater.from(context);

        View popupView = inflater.inflate(R.layout.message_popup, null);
        return popupView;
    }

    public void show(){
        // Shows nothing when no activity was set or the activity is already finishing.
        if (activity != null && !activity.isFinishing()) {
            showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

}
