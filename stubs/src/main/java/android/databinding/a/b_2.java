// Stand-in for the data-binding runtime's obfuscated TextViewBindingAdapter (android.databinding.a.b):
// a(view, text) sets a bound text as TextViewBindingAdapter.setText does.
package android.databinding.a;

import android.databinding.adapters.TextViewBindingAdapter;
import android.widget.TextView;

public class b_2 {

    public static void a(TextView view, CharSequence text) {
        TextViewBindingAdapter.setText(view, text);
    }
}
