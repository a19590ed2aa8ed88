/*
 * A list row view that inflates its layout into itself and styles the row background once.
 * bind(Event) then fills it from one event: it shows the view count with its separator or hides
 * both, sets the title and the price with its currency, rebuilds a fixed number of one-line detail
 * rows from the event's sections, and fills or clears the place name, rating and logo. Because
 * bind rewrites every field, and clears the detail rows before adding new ones, a reused row shows
 * nothing left over from an earlier event.
 */
package ro.dornevik.main.views.daily_menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableHelper;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.models.api.Event;
import ro.dornevik.main.toolbox.ICTextView;

public class EVDailyMenusListItemView extends LinearLayout {

    /**
     * Kept so that addDetailText can create text views after construction.
     */
    private Context context;
    private View topSeparator;
    private ICTextView viewsCountText;
    private ICTextView titleText;
    private ICTextView priceText;
    private LinearLayout detailsLayout;
    private ICTextView placeNameText;
    private RatingBar ratingBar;
    private SimpleDraweeView placeLogo;

    public EVDailyMenusListItemView(Context context) {
        super(context);

        this.context = context;

        // The layout is inflated with this view as the root, so the findViewById calls below
        // search its children.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fragment_daily_menus_list_item, this);

        Drawable itemBackground = DrawableHelper.getBorderAndShadowBackground(Color.parseColor("#FFFFFF"),
                Color.parseColor("#DDDDDD"));

        LinearLayout itemBackgroundLayout = (LinearLayout) findViewById(R.id.item_background);
        ViewUtils.setBackground(itemBackgroundLayout, itemBackground);

        topSeparator = findViewById(R.id.top_separator);
        viewsCountText = (ICTextView) findViewById(R.id.item_views);
        titleText = (ICTextView) findViewById(R.id.item_title);
        priceText = (ICTextView) findViewById(R.id.item_price);
        detailsLayout = (LinearLayout) findViewById(R.id.item_details_layout);
        placeNameText = (ICTextView) findViewById(R.id.item_place_name);
        ratingBar = (RatingBar) findViewById(R.id.item_place_rating);
        placeLogo = (SimpleDraweeView) findViewById(R.id.item_place_logo);
    }

    /**
     * Adds one centered, single-line row that is cut with an ellipsis at the end, with a 5dp
     * margin on each side. A null item gives a blank row that still takes up one line, because
     * setLines(1) fixes its height. This keeps the number of rows, and so the card height, the
     * same across events.
     */
    private void addDetailText(String detailItem) {
        RelativeLayout.LayoutParams detailsLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ICTextView detailText = new ICTextView(context);
        int hPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
        detailText.setGravity(Gravity.CENTER);
        detailsLp.setMargins(hPadding, 0, hPadding, 0);

        if (detailItem != null) {
            detailText.setText(detailItem);
        }

        detailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        detailText.setLines(1);
        detailText.setEllipsize(TextUtils.TruncateAt.END);
        detailText.setTextColor(Color.parseColor("#636363"));
        detailsLayout.addView(detailText, detailsLp);
    }

    /**
     * Removes every detail row. bind calls it before adding rows, so a reused view does not keep
     * the rows of the previous event.
     */
    private void clearDetails() {
        detailsLayout.removeAllViews();
    }

    /**
     * Shows the count as decimal text, with the tinted icon on the right and the text in the same
     * tint. The top separator is shown together with the count.
     */
    private void setViews(int viewsCount) {
        int textColor = Color.parseColor("#BBBBBB");
        viewsCountText.setText(viewsCount + "");
        Drawable viewIcon = DrawableTinter.tint(R.drawable.views_icon, textColor);
        viewsCountText.setCompoundDrawablesWithIntrinsicBounds(null, null, viewIcon, null);
        viewsCountText.setTextColor(textColor);
        viewsCountText.setVisibility(VISIBLE);
        topSeparator.setVisibility(VISIBLE);
    }

    private void hideViews() {
        viewsCountText.setVisibility(GONE);
        topSeparator.setVisibility(GONE);
    }

    public void bind(Event event) {
        // A count of zero or below hides the count and its separator.
        if (event.getViewCount() > 0) {
            setViews(event.getViewCount());
        } else {
            hideViews();
        }
        titleText.setText(event.getName());
        // The formatted price and the currency are joined with one space.
        priceText.setText(event.getFormattedPrice() + " " + event.getCurrency());
        clearDetails();
        String[][] details = event.getSections();

        // Normally two detail rows. Three rows are used only when the view count and the share
        // count are both exactly zero.
        int detailsLength = 2;

        // Without views and shares there is room for one more detail line
        if (event.getViewCount() == 0 && event.getFacebookSharesCount() == 0) {
            detailsLength++;
        }

        // Rows beyond the available sections are filled with blanks. With one section and a view
        // count of 5, the rows are that section's first entry and one blank line. With four
        // sections and both counts at zero, the rows are the first entries of sections 0 to 2.
        for (int j = 0; j < detailsLength; j++) {
            if (j < details.length) {
                // Only the first entry of each section is shown.
                addDetailText(details[j][0]);
            } else {
                addDetailText(null);
            }
        }

        // Place name, rating and logo are filled from the place, or cleared when there is none.
        if (event.getPlace() != null) {
            placeNameText.setText(event.getPlace().getName());

            // With no ratings, the bar is reset to zero.
            if (event.getPlace().getRatings().getCount() > 0) {
                ratingBar.setRating(event.getPlace().getRatings().getAverage());
            } else {
                ratingBar.setRating(0);
            }
            // The logo URL is parsed to a Uri and handed to the drawee view, which loads the
            // image.
            Uri logoUri = Uri.parse(event.getPlace().getLogoUrl());
            placeLogo.setImageURI(logoUri);
        } else {
            // All three fields are reset so that values from a previously bound event are not left
            // on screen.
            placeNameText.setText("");
            ratingBar.setRating(0);
            placeLogo.setImageURI((Uri) null);
        }
    }
}
