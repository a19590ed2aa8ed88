/*
 * Action bar title view: inflates a layout holding one ICTextView and caches the theme's action
 * bar height once in the constructor, so setRightSidePadding can pad the title's right side by
 * that height.
 */
package ro.dornevik.main.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.toolbox.ICTextView;

public class EVActionBarTitleView extends LinearLayout
{
    private ICTextView title;

    private int actionBarSize;

    public EVActionBarTitleView(Context context)
    {
        super(context);

        TypedValue tv = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
        actionBarSize = getResources().getDimensionPixelSize(tv.resourceId);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.action_bar_title_view, this);

        title = (ICTextView)findViewById(R.id.title);
    }

    public void setRightSidePadding(boolean padding)
    {
        // Each call also zeroes left, top and bottom padding, and false clears the right padding.
        title.setPadding(0, 0, padding ? actionBarSize : 0, 0);
    }

    public ICTextView getTitle()
    {
        return title;
    }
}
