/*
 * Builds one pill-shaped chip for the filter bar. The constructor inflates the item layout into
 * this view, tints the remove icon with the chip's text colour, rounds all four corners of the
 * wrapper's background and pads it. Callers then set the text through getLabel, as
 * FilterBar.setSort does.
 */
package ro.dornevik.main.views.filters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableHelper;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICTextView;

// inflated custom view shown inside the filter bar with a removable label
public class EVFiltersBarListItemView extends RelativeLayout {

    private ICTextView label;

    public EVFiltersBarListItemView(Context context) {
        super(context);
        // Passing this as the parent attaches the inflated views as children, so the findViewById
        // calls below only find them after this line.
        LayoutInflater.from(context).inflate(R.layout.filters_bar_list_item, this);

        label = (ICTextView) findViewById(R.id.label);

        ImageView imageView = (ImageView) findViewById(R.id.remove_icon);
        // The icon uses the same colour resource as the label text, so the text and the cross
        // share one colour; no click listener is set on the icon here.
        imageView.setImageDrawable(DrawableTinter.tint(R.drawable.filters_bar_remove_icon, context.getResources().getColor(R.color.ev_filters_bar_list_item_text_icon)));

        // background
        LinearLayout wrapper = (LinearLayout) findViewById(R.id.item_background);
        int backgroundColor = context.getResources().getColor(R.color.ev_filters_bar_list_item_background);

        ViewUtils.setBackground(wrapper, new DrawableHelper.RoundedBackgroundBuilder(backgroundColor)
                .setCornerRadius(DrawableHelper.RoundedBackgroundBuilder.Corner.TOP_LEFT)
                .setCornerRadius(DrawableHelper.RoundedBackgroundBuilder.Corner.TOP_RIGHT)
                .setCornerRadius(DrawableHelper.RoundedBackgroundBuilder.Corner.BOTTOM_LEFT)
                .setCornerRadius(DrawableHelper.RoundedBackgroundBuilder.Corner.BOTTOM_RIGHT)
                .build());

        // padding
        int topBottomPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
        // applyDimension converts dp to pixels for the current density and the cast drops any
        // fraction, e.g. at density 2.625, 8dp gives 21px and 2dp gives 5.25, which becomes 5px.
        int leftRightPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());

        wrapper.setPadding(leftRightPadding, topBottomPadding, leftRightPadding, topBottomPadding);
    }

    public ICTextView getLabel() {
        return label;
    }
}
