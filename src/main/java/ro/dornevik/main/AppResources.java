package ro.dornevik.main;

import net.dornevik.android.explorero.R;

/**
 * The attribute sets that the toolbox views read, as declared in res/values/attrs.xml.
 */
public class AppResources {

    public static final class styleable {
        public static final int[] ICTextView = R.styleable.ICTextView;
        public static final int[] ICSimpleDraweeView = R.styleable.ICSimpleDraweeView;
    }
}
