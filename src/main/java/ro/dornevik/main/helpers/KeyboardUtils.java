package ro.dornevik.main.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * Hides the soft keyboard and shows the alerts and short messages of forms and pages.
 */
public class KeyboardUtils {

    /**
     * Hides the keyboard of whatever has the focus in the activity, or of its window when nothing
     * has.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        hideKeyboard(activity, view != null ? view : activity.getWindow().getDecorView());
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Clears the focus of the view inside root that has it, if any.
     */
    public static void clearFocus(Activity activity, View root) {
        View focused = root.findFocus();
        if (focused != null) {
            focused.clearFocus();
        }
    }

    /**
     * A dialog with the title, the message and an OK button that closes it.
     */
    public static void showAlert(String title, String message, Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * A long toast with the message.
     */
    public static void showMessage(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
