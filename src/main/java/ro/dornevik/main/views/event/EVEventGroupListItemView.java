/*
 * Builds one row with two event cards side by side, each with an image, a name, a date-and-time
 * label and a rating badge, inflated from a layout into this LinearLayout. The constructor looks
 * up every child once and gives both cards the same background and clock icon. Callers then fill
 * the cards through the getters and the rating methods, which pick a card through Side.
 * setHighlighted changes the border around both cards, and setDateAndTimeVisible shows or hides
 * the right card.
 */
package ro.dornevik.main.views.event;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableHelper;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICTextView;

public class EVEventGroupListItemView extends LinearLayout {
    /**
     * Kept only so setImdbRating can read a color from resources.
     */
    private Context context;

    private SimpleDraweeView leftImage;
    private ICTextView leftImdbRating;
    private ICTextView leftName;
    private ICTextView leftDateAndTime;
    private LinearLayout leftItemBackground;

    private SimpleDraweeView rightImage;
    private ICTextView rightImdbRating;
    private ICTextView rightName;
    private ICTextView rightDateAndTime;
    private LinearLayout rightItemBackground;

    private LinearLayout bothItemsBackground;

    public EVEventGroupListItemView(Context context) {
        super(context);
        this.context = context;
        setBackgroundColor(getResources().getColor(R.color.ev_pages_main_background));

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the layout's children to it, which is why the
        // findViewById calls below find them.
        inflater.inflate(R.layout.fragment_event_group_list_item, this);
        bothItemsBackground = (LinearLayout) findViewById(R.id.both_items_background);

        leftImage = (SimpleDraweeView) findViewById(R.id.left_image);
        rightImage = (SimpleDraweeView) findViewById(R.id.right_image);

        leftImdbRating = (ICTextView) findViewById(R.id.left_imdb_rating);
        rightImdbRating = (ICTextView) findViewById(R.id.right_imdb_rating);

        leftName = (ICTextView) findViewById(R.id.left_name);
        rightName = (ICTextView) findViewById(R.id.right_name);

        // One tinted clock drawable is made and placed to the left of both date labels; null for
        // the other three sides leaves them without icons.
        Drawable tintedClock = DrawableTinter.tintDrawable(R.drawable.event_clock, Color.parseColor("#444A4C"));
        leftDateAndTime = (ICTextView) findViewById(R.id.left_date_and_time);
        leftDateAndTime.setCompoundDrawablesWithIntrinsicBounds(tintedClock, null, null, null);
        rightDateAndTime = (ICTextView) findViewById(R.id.right_date_and_time);
        rightDateAndTime.setCompoundDrawablesWithIntrinsicBounds(tintedClock, null, null, null);

        leftItemBackground = (LinearLayout) findViewById(R.id.left_item_background);
        rightItemBackground = (LinearLayout) findViewById(R.id.right_item_background);

        // Both card backgrounds use this one drawable, built from the item background and border
        // colors.
        Drawable background = DrawableHelper.getBorderAndShadowBackground(getResources().getColor(R.color.ev_events_item_bg), getResources().getColor(R.color.ev_events_item_border));
        ViewUtils.setBackground(leftItemBackground, background);
        ViewUtils.setBackground(rightItemBackground, background);
    }

    /**
     * true draws left, right and bottom borders around the wrapper of both cards; false draws only
     * left and right, so only the bottom edge differs.
     */
    public void setHighlighted(boolean highlighted) {
        Drawable background;
        if (highlighted) {
            background = DrawableHelper.getLeftRightBottomBorderBackground(getResources().getColor(R.color.ev_events_item_bg), getResources().getColor(R.color.ev_events_item_border));
        } else {
            background = DrawableHelper.getLeftRightBorderBackground(getResources().getColor(R.color.ev_events_item_bg), getResources().getColor(R.color.ev_events_item_border));
        }
        ViewUtils.setBackground(bothItemsBackground, background);
    }

    /**
     * Toggles the whole right card, not just its date label; INVISIBLE, unlike GONE, keeps the
     * hidden views' space in the layout.
     */
    public void setDateAndTimeVisible(boolean dateAndTimeVisible) {
        if (dateAndTimeVisible) {
            rightItemBackground.setVisibility(VISIBLE);
            rightDateAndTime.setVisibility(VISIBLE);
        } else {
            rightItemBackground.setVisibility(INVISIBLE);
            rightDateAndTime.setVisibility(INVISIBLE);
        }
    }

    /**
     * Shows the rating in bold black text on the rating background; the bold span runs from 0 to
     * the string's length, so an empty string gets an empty span. Setting the badge VISIBLE undoes
     * an earlier setNoImdbAverage on the same side.
     */
    public void setImdbRating(String rating, Side side) {
        ICTextView rating_field = ratingViewFor(side);
        rating_field.setBackgroundResource(R.drawable.imdb_list_background);
        SpannableString content = new SpannableString(rating);
        content.setSpan(new StyleSpan(Typeface.BOLD), 0, content.length(), 0);
        rating_field.setTextColor(context.getResources().getColor(android.R.color.black));
        rating_field.setText(content);
        rating_field.setVisibility(VISIBLE);
    }

    /**
     * GONE takes the badge out of the layout so it leaves no gap; a later setImdbRating on the
     * same side brings it back.
     */
    public void setNoImdbAverage(Side side) {
        ICTextView rating_field = ratingViewFor(side);
        rating_field.setVisibility(GONE);
    }

    /**
     * Only Side.LEFT maps to the left badge; RIGHT, and null as well, fall through to the right
     * badge.
     */
    private ICTextView ratingViewFor(Side side) {
        return side == Side.LEFT ? leftImdbRating : rightImdbRating;
    }

    public SimpleDraweeView getLeftImage() {
        return leftImage;
    }

    public SimpleDraweeView getRightImage() {
        return rightImage;
    }

    public ICTextView getLeftName() {
        return leftName;
    }

    public ICTextView getRightName() {
        return rightName;
    }

    public ICTextView getLeftDateAndTime() {
        return leftDateAndTime;
    }

    public ICTextView getRightDateAndTime() {
        return rightDateAndTime;
    }

    public LinearLayout getLeftItemBackground() {
        return leftItemBackground;
    }

    public LinearLayout getRightItemBackground() {
        return rightItemBackground;
    }

    /**
     * Chooses which of the two cards the rating methods act on.
     */
    public static enum Side {LEFT, RIGHT}
}
