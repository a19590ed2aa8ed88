package ro.dornevik.main.toolbox;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Text field of the sign-in and registration forms. The hint, input type and IME action come from
 * the layout.
 */
public class EVFormTextField extends ICEditText {

    public EVFormTextField(Context context) {
        super(context);
    }

    public EVFormTextField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EVFormTextField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
