package ro.dornevik.main.toolbox;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import net.dornevik.android.explorero.R;

/**
 * Black button whose label gives way to a spinner while it is loading. The label comes from
 * android:text in the layout. Loading does not block taps: callers check isLoading themselves.
 */
public class EVBlackLoadingButton extends FrameLayout {

    private ICTextView label;
    private ProgressBar progressBar;
    private boolean isLoading = false;

    public EVBlackLoadingButton(Context context) {
        super(context);
        initViews(null);
    }

    public EVBlackLoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(attrs);
    }

    public EVBlackLoadingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(attrs);
    }

    private void initViews(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.ev_black_loading_button, this, true);
        label = (ICTextView) findViewById(R.id.button_text);
        progressBar = (ProgressBar) findViewById(R.id.button_loading);

        TypedArray a = getContext().obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        try {
            label.setText(a.getText(0));
        } finally {
            a.recycle();
        }

        setClickable(true);
        setIsLoading(false);
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * While loading the spinner replaces the label; the button keeps its size.
     */
    public void setIsLoading(boolean isLoading) {
        this.isLoading = isLoading;
        label.setVisibility(isLoading ? INVISIBLE : VISIBLE);
        progressBar.setVisibility(isLoading ? VISIBLE : GONE);
    }
}
