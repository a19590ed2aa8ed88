package ro.dornevik.main.controllers.popups;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.toolbox.ICTextView;

/**
 * Asks to confirm an action, shown with showAtBottom: the question, and one button that closes the
 * popup and runs the action. Closing it any other way runs nothing.
 */
public class BottomPopup extends BasePopup {

    public BottomPopup(Activity activity, String message, String title, String buttonText, final Runnable action) {
        super(activity);
        setTitle(title);
        hideTitleIcon();
        setupLayout();

        View content = LayoutInflater.from(activity).inflate(R.layout.popup_bottom, null);
        ((ICTextView) content.findViewById(R.id.message)).setText(message);
        ICTextView button = (ICTextView) content.findViewById(R.id.ok_button);
        button.setText(buttonText);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                action.run();
            }
        });
        setPopupContent(content);
    }
}
