/*
 * Shows the toggle row that expands or collapses a left-menu group. bind reads the item's expanded
 * flag and switches between two states: expanded shows the "less" text with an up arrow, collapsed
 * shows the "more" text with a down arrow. The arrow is tinted a fixed dark grey and sized from a
 * density-independent value.
 */
package ro.dornevik.main.views.left_menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.models.left_menu.EVLeftMenuItem;
import ro.dornevik.main.toolbox.ICTextView;

public class EVLeftMenuGroupExpandCollapseView extends RelativeLayout {

    /**
     * Kept so the state methods can read strings and display metrics.
     */
    private Context context;

    private ICTextView text;

    public EVLeftMenuGroupExpandCollapseView(Context context) {
        super(context);

        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.menu_left_expand_collapse_item, this);

        text = (ICTextView) findViewById(R.id.text);
    }

    /**
     * Expanded state: the row offers to collapse the group.
     */
    private void showLessState() {
        text.setText(context.getString(R.string.toggle_less));

        // 12 dp becomes pixels for the screen density and is then truncated, e.g. 24 px at density
        // 2.0 and 18 px at 1.5.
        int arrowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        Drawable arrow = DrawableTinter.tint(R.drawable.menu_icon_arrow_up, Color.parseColor("#333333"));
        // Width and height get the same pixel count before the arrow is placed at the end position
        // of the text.
        text.setCompoundDrawableWidth(arrowHeight);
        text.setCompoundDrawableHeight(arrowHeight);
        text.setCompoundDrawables(null, null, arrow, null);
    }

    /**
     * Collapsed state: the row offers to expand the group, mirroring showLessState with the down
     * arrow and the "more" text.
     */
    private void showMoreState() {
        text.setText(context.getString(R.string.toggle_more));

        int arrowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        Drawable arrow = DrawableTinter.tint(R.drawable.menu_icon_arrow_down, Color.parseColor("#333333"));
        text.setCompoundDrawableWidth(arrowHeight);
        text.setCompoundDrawableHeight(arrowHeight);
        text.setCompoundDrawables(null, null, arrow, null);
    }

    /**
     * Each call rewrites text and arrow, so binding an item whose flag has changed flips the row.
     */
    public void bind(EVLeftMenuItem item){
        if (item.getExpanded()) {
            showLessState();
        } else {
            showMoreState();
        }
    }
}
