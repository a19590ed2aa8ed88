/*
 * Inflates the subscribers action bar layout into this RelativeLayout and keeps its two text
 * views, so that callers can later fill the title and subtitle with one call.
 */
package ro.dornevik.main.views.subscribers;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.toolbox.ICTextView;

public class EVSubscribersActionBarView extends RelativeLayout {

    private ICTextView titleView;
    private ICTextView subtitleView;

    public EVSubscribersActionBarView(Context context) {
        super(context);
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated children to this view, so the
        // findViewById lookups below can only succeed after this call.
        layoutInflater.inflate(R.layout.subscribers_action_bar, this);

        titleView = (ICTextView) findViewById(R.id.title);
        subtitleView = (ICTextView) findViewById(R.id.subtitle);
    }

    /**
     * Both views are resolved in the constructor, so this can be called at any time after
     * construction, and each call replaces both texts.
     */
    public void setTitleAndSubtitle(String title, String subtitle) {
        titleView.setText(title);
        subtitleView.setText(subtitle);
    }
}
