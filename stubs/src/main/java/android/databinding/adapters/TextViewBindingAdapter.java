// Stand-in for the data-binding runtime's TextViewBindingAdapter: sets a bound text, leaving a view
// that already shows the same text untouched (so its cursor and selection stay).
package android.databinding.adapters;

import android.text.TextUtils;
import android.widget.TextView;

public class TextViewBindingAdapter {

    public static void setText(TextView view, CharSequence text) {
        CharSequence old = view.getText();
        if (text == null ? old.length() == 0 : TextUtils.equals(text, old)) {
            return;
        }
        view.setText(text);
    }
}
