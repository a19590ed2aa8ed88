/*
 * Finds the views of one daily menu entry inside an already inflated view and styles the place
 * link, the details panel and the order button once, in the constructor. Callers then read the
 * views through the getters to fill in content, and append text rows to the details layout with
 * addInfoLines and addItalicNote. The constructor must run first, because both append methods add
 * to the details layout it looks up. Appended rows build up across calls, since nothing here
 * removes them.
 */
package ro.dornevik.main.views.daily_menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableHelper;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.FontManager;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.rating.EVRatingsView;

public class DailyMenuViewHolder {

    /**
     * Shared by every row that addInfoLines and addItalicNote create, so all appended text has one
     * color.
     */
    private static final int textColor = Color.parseColor("#636363");

    private SimpleDraweeView logoView;
    private ICTextView placeNameView;
    private RelativeLayout placeLayout;
    private ICTextView placeTypeView;
    private ICTextView titleView;
    private ICTextView priceView;
    private LinearLayout detailsLayout;
    private ICTextView orderButton;
    private EVRatingsView ratingsView;

    /**
     * Every ID looked up below must exist in v; the context is used only to convert dp values to
     * pixels for the order button padding.
     */
    public DailyMenuViewHolder(View v, Context context) {

        logoView = (SimpleDraweeView) v.findViewById(R.id.daily_menu_place_logo);
        detailsLayout = (LinearLayout) v.findViewById(R.id.menu_item_details);

        // Set background for Place layout
        int color = Color.parseColor("#FFFFFF");
        int toColor = Color.parseColor("#DDDDDD");
        // The place link and the details panel each get a border drawable built from the same two
        // colors, with the same helper.
        Drawable border = DrawableHelper.getBorderBackground(color, toColor);

        placeLayout = (RelativeLayout) v.findViewById(R.id.place_link_background);
        ViewUtils.setBackground(placeLayout, border);
        placeNameView = (ICTextView) v.findViewById(R.id.daily_menu_place_name);
        placeTypeView = (ICTextView) v.findViewById(R.id.daily_menu_place_type);
        titleView = (ICTextView) v.findViewById(R.id.daily_menu_title);
        priceView = (ICTextView) v.findViewById(R.id.daily_menu_price);

        ImageView arrowRight = (ImageView) v.findViewById(R.id.place_arrow);
        // The arrow next to the place link is tinted once here, not from a resource color.
        arrowRight.setImageDrawable(DrawableTinter.tint(R.drawable.right_arrow_gray, Color.parseColor("#999999")));

        // Set background for Details with order button
        Drawable border2 = DrawableHelper.getBorderBackground(color, toColor);
        LinearLayout detailsAndButtonLayout = (LinearLayout) v.findViewById(R.id.menu_item_details_and_order_button);
        ViewUtils.setBackground(detailsAndButtonLayout, border2);

        this.orderButton = (ICTextView) v.findViewById(R.id.daily_menu_order_button);

        // The same resource color is passed to the background builder as its fill color and is
        // also used as the button's text color below.
        int buttonColor = orderButton.getResources().getColor(R.color.primary_color);

        // The builder starts from the first panel color, and padding is requested on all four
        // sides before build is called.
        Drawable border3 = new DrawableHelper.RoundedBackgroundBuilder(color)
                .setFillColor(buttonColor)
                .setSidePadding(DrawableHelper.RoundedBackgroundBuilder.Side.LEFT)
                .setSidePadding(DrawableHelper.RoundedBackgroundBuilder.Side.RIGHT)
                .setSidePadding(DrawableHelper.RoundedBackgroundBuilder.Side.TOP)
                .setSidePadding(DrawableHelper.RoundedBackgroundBuilder.Side.BOTTOM)
                .build();

        ViewUtils.setBackground(this.orderButton, border3);
        this.orderButton.setTextColor(buttonColor);

        // dp values become whole pixels by truncation: at density 1.5, 25dp is 37.5 and becomes
        // 37, and 8dp is exactly 12.
        int hPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, context.getResources().getDisplayMetrics());
        int vPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());

        // Padding is set after the background, because on Android assigning a background drawable
        // that carries its own padding replaces the view's padding.
        this.orderButton.setPadding(hPadding, vPadding, hPadding, vPadding);

        this.ratingsView = (EVRatingsView) v.findViewById(R.id.ratings_view);
    }

    /**
     * Appends up to two rows: a bold 16sp item line and a 14sp details line below it. A null or
     * empty item is skipped. The details line is skipped only when it is empty, so details must
     * not be null, because isEmpty is called on it directly.
     */
    public void addInfoLines(String item, String details, Context context) {
        // One LayoutParams object serves both rows: full width, with height fitted to the text.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // At density 2.0 these come to 28px on each side, 32px above the item and 10px below it.
        int hPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
        int tPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        int bPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());

        if (item != null && !item.isEmpty()) {
            ICTextView itemTextView = new ICTextView(context);
            itemTextView.setFont(FontManager.FontStyle.ROBOTO_BOLD);
            itemTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            itemTextView.setText(item);
            itemTextView.setTextColor(textColor);
            // The larger top padding spaces each item from the rows before it, and the small
            // bottom padding keeps it close to its own details line.
            itemTextView.setPadding(hPadding, tPadding, hPadding, bPadding);
            detailsLayout.addView(itemTextView, lp);
        }

        if (!details.isEmpty()) {
            ICTextView detailsTextView = new ICTextView(context);
            // No top or bottom padding, so the details line sits directly under its item line.
            detailsTextView.setPadding(hPadding, 0, hPadding, 0);
            detailsTextView.setText(details);
            detailsTextView.setTextColor(textColor);
            detailsTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            detailsLayout.addView(detailsTextView, lp);
        }
    }

    /**
     * Always adds exactly one italic 14sp row, even when the note is empty. It has 14dp padding on
     * the left, top and right and none at the bottom.
     */
    public void addItalicNote(String note, Context context) {
        RelativeLayout.LayoutParams alp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
        ICTextView noteText = new ICTextView(context);
        noteText.setFont(FontManager.FontStyle.ROBOTO_ITALIC);
        noteText.setPadding(padding, padding, padding, 0);
        noteText.setText(note);
        noteText.setTextColor(textColor);
        noteText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        detailsLayout.addView(noteText, alp);
    }

    /**
     * The getters return the view instances found in the constructor, so callers write to the same
     * views each time.
     */
    public ICTextView getPriceView() {
        return priceView;
    }


    public ICTextView getTitleView() {
        return titleView;
    }

    public ICTextView getPlaceTypeView() {
        return placeTypeView;
    }

    public ICTextView getPlaceNameView() {
        return placeNameView;
    }

    public RelativeLayout getPlaceLayout() {
        return placeLayout;
    }

    public SimpleDraweeView getLogo() {
        return logoView;
    }

    public ICTextView getOrderButton() {
        return orderButton;
    }

    public EVRatingsView getRatingsView() {
        return ratingsView;
    }
}
