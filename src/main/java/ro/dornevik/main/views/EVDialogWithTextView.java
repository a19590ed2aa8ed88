/*
 * Scrollable dialog body: inflates a layout holding one ICTextView into this ScrollView, which
 * accepts a single direct child, and setText replaces that view's text.
 */
package ro.dornevik.main.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ScrollView;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.toolbox.ICTextView;

public class EVDialogWithTextView extends ScrollView
{
    private ICTextView textView;

    public EVDialogWithTextView(Context context)
    {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.dialog_with_text, this);

        textView = (ICTextView)findViewById(R.id.text);
    }

    public void setText(CharSequence text)
    {
        textView.setText(text);
    }
}
