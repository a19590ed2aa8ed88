/*
 * Horizontal date bar made of a fixed number of equal-width unselected cells plus one selected
 * overlay that slides over the tapped cell. The constructor builds the cells but cannot size the
 * overlay yet. A pre-draw listener waits for the first cell to get a real width, then creates the
 * overlay, wires a click listener on every cell and reports position 0 as selected. Each selection
 * goes through SelectionListener, whose return value decides whether the overlay animates;
 * resetSelection snaps it back to the first cell.
 */
package ro.dornevik.main.views.event;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import net.dornevik.android.explorero.R;

public class EVEventsCalendarView extends RelativeLayout {
    private SelectionListener selectionListener;
    /**
     * Cells in left-to-right order; a cell's index here is the position passed to
     * SelectionListener.
     */
    private ArrayList<EVEventsCalendarItemUnselectedView> itemViews;
    private LinearLayout itemsContainer;
    private EVEventsCalendarItemSelectedView selectedItem;
    /**
     * Width of one cell in pixels, 0 until the pre-draw listener measures it; the click animation
     * multiplies the position by it.
     */
    private int itemWidth;

    @SuppressLint("ResourceType")
    public EVEventsCalendarView(Context context, SelectionListener selectionListener) {
        super(context);

        itemWidth = 0;
        itemViews = new ArrayList<>();
        this.selectionListener = selectionListener;

        int paddingLeft = context.getResources().getDimensionPixelSize(R.dimen.ec_events_calendar_bar_padding_left);
        int paddingRight = context.getResources().getDimensionPixelSize(R.dimen.ec_events_calendar_bar_padding_right);
        setPadding(paddingLeft, 0, paddingRight, 0);
        setBackgroundColor(Color.parseColor("#44474F"));

        itemsContainer = new LinearLayout(context);
        itemsContainer.setOrientation(LinearLayout.HORIZONTAL);
        int numberOfItemsPerPage = context.getResources().getInteger(R.dimen.ec_events_calendar_bar_number_of_items_per_page);
        // The weight sum equals the cell count and each cell gets weight 1 with width 0, so the
        // cells split the width evenly; 700 px of container and 7 cells give 100 px each.
        itemsContainer.setWeightSum(numberOfItemsPerPage);

        for (int i = 0; i < numberOfItemsPerPage; i++) {
            EVEventsCalendarItemUnselectedView itemView = new EVEventsCalendarItemUnselectedView(context);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            itemsContainer.addView(itemView, layoutParams);

            itemViews.add(itemView);
        }

        addView(itemsContainer);

        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                EVEventsCalendarItemUnselectedView sampleChildItem = (EVEventsCalendarItemUnselectedView) itemsContainer.getChildAt(0);
                int childWidth = sampleChildItem.getWidth();

                // the items have no width until they are first laid out
                if (childWidth > 0) {
                    itemWidth = childWidth;

                    // Removing the listener here means the setup below runs on the first frame
                    // where the cell has a width, and not on later frames.
                    getViewTreeObserver().removeOnPreDrawListener(this);

                    // Creates the overlay only if none exists yet, one cell wide and as tall as
                    // the bar.
                    if (selectedItem == null) {
                        selectedItem = new EVEventsCalendarItemSelectedView(getContext(), childWidth);

                        int itemsBarHeight = getResources().getDimensionPixelSize(R.dimen.ec_events_calendar_bar_height);
                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(childWidth, itemsBarHeight);
                        addView(selectedItem, layoutParams);
                    }

                    // always reset selection
                    LayoutParams params = (LayoutParams) selectedItem.getLayoutParams();
                    params.leftMargin = 0;

                    for (int i = 0; i < itemViews.size(); i++) {
                        final int position = i;
                        EVEventsCalendarItemUnselectedView itemView = itemViews.get(i);
                        itemView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The listener hears of the tap first, with animate true; the
                                // overlay moves only if it returns true.
                                boolean shouldAnimate = selectionListener.onItemSelected(selectedItem, position, true);

                                if (shouldAnimate) {
                                    // The target is the tapped cell's left edge; the start is the
                                    // overlay's current margin, read before the animation so every
                                    // frame interpolates between fixed ends.
                                    final int itemOffset = position * itemWidth;
                                    final int leftMargin = ((LayoutParams) selectedItem.getLayoutParams()).leftMargin;

                                    Animation animation = new Animation() {
                                        @Override
                                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                                            LayoutParams selectedItemParams = (LayoutParams) selectedItem.getLayoutParams();
                                            // Linear step between the ends: moving from 90 to 270
                                            // px, halfway through gives 90 + (180 * 0.5) = 180 px;
                                            // setting the params again makes the layout use the
                                            // new margin.
                                            selectedItemParams.leftMargin = leftMargin + (int) ((itemOffset - leftMargin) * interpolatedTime);
                                            selectedItem.setLayoutParams(selectedItemParams);
                                        }
                                    };

                                    // Duration in milliseconds.
                                    animation.setDuration(350);
                                    selectedItem.startAnimation(animation);
                                }
                            }
                        });
                    }

                    // after adding view tree observer and setting items and positions, set to first one
                    selectionListener.onItemSelected(selectedItem, 0, false);
                }

                // Returning true lets the current frame draw, including frames before the cell has
                // a width.
                return true;
            }
        });
    }

    /**
     * Does nothing until both the listener and the overlay exist. Reports position 0 without
     * animation, then puts the overlay at margin 0 at once.
     */
    public void resetSelection() {
        if (selectionListener != null && selectedItem != null) {
            // select the first item without animation
            selectionListener.onItemSelected(selectedItem, 0, false);

            // first one is in position 0
            LayoutParams params = (LayoutParams) selectedItem.getLayoutParams();
            params.leftMargin = 0;
            selectedItem.setLayoutParams(params);
        }
    }

    public ArrayList<EVEventsCalendarItemUnselectedView> getItemViews() {
        return itemViews;
    }

    /**
     * Receives the overlay so the listener can fill its texts, the tapped index, and whether the
     * change comes from a tap (true) or from setup or reset (false).
     */
    public interface SelectionListener {
        // returns true if the current state allows the selected item to move
        boolean onItemSelected(EVEventsCalendarItemSelectedView view, int position, boolean animate);
    }
}
