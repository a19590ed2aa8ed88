/*
 * Full-screen filter editor that lists each FilterGroup as a title with an icon, followed by a
 * flow of toggle buttons with one button per option. It works on a deep copy of the groups passed
 * in, so toggles and Reset change only that copy. Apply hands the copy to the OnApplyListener and
 * closes the popup, while Close drops the copy. Each button carries its FilterOption as its tag,
 * which lets radio-type groups find and clear sibling selections when one is chosen.
 * populateCategories rebuilds the whole list from the model and replays selected options as clicks
 * so the view state matches the model.
 */
package ro.dornevik.main.controllers.popups;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.rits.cloning.Cloner;
import com.wefika.flowlayout.FlowLayout;

import java.util.ArrayList;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableHelper;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.models.filter.FilterGroup;
import ro.dornevik.main.models.filter.FilterOption;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class FilterPopup extends PopupWindow {

    private Context context;
    private ImageView closeButton;
    private ICTextView resetButton;
    private ICTextView applyButton;
    private ArrayList<FilterGroup> categories;
    private OnApplyListener listener;


    public FilterPopup(ArrayList<FilterGroup> categories, Context context, OnApplyListener listener) {
        super(null, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);

        this.context = context;

        // Deep clone, so selection changes made here never touch the caller's objects until Apply
        // passes this copy back.
        this.categories = new Cloner().deepClone(categories);

        this.listener = listener;

        buildContent();
    }

    /**
     * Holds the group titles and flow layouts; populateCategories empties and refills it on every
     * call.
     */
    private LinearLayout listContainer;

    private void buildContent() {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.places_filter_by_criterias, null);

        this.closeButton = (ImageView) layout.findViewById(R.id.close);

        ICTextView filtersMessageTitle = (ICTextView) layout.findViewById(R.id.filters_top_title);
        filtersMessageTitle.setText(context.getResources().getText(R.string.filters_top_message));

        this.resetButton = (ICTextView) layout.findViewById(R.id.filter_bar_reset);
        this.applyButton = (ICTextView) layout.findViewById(R.id.filter_bar_apply);

        int border = context.getResources().getDimensionPixelSize(R.dimen.ec_places_filter_apply_border);
        int borderColor = applyButton.getResources().getColor(R.color.primary_color);
        // The Apply button gets a border in the primary colour around a white fill, with border
        // width and padding taken from dimension resources.
        int color = Color.parseColor("#FFFFFF");

        Drawable drawable = DrawableHelper.createRectBackground(border, borderColor, color);
        ViewUtils.setBackground(applyButton, drawable);

        int paddingLeftRight = context.getResources().getDimensionPixelSize(R.dimen.ec_places_filter_apply_padding_left_right);
        int paddingUpDown = context.getResources().getDimensionPixelSize(R.dimen.ec_places_filter_apply_padding_top_bottom);
        applyButton.setPadding(paddingLeftRight, paddingUpDown, paddingLeftRight, paddingUpDown);

        listContainer = (LinearLayout) layout.findViewById(R.id.scrollContainerList);
        // Needs listContainer to be assigned first.
        populateCategories();

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reset only clears the model; the rebuild below then draws every button in its
                // unselected state.
                for (FilterGroup filterGroup : categories) {
                    for (FilterOption option : filterGroup.getOptions()) {
                        option.setSelected(false);
                    }
                }

                populateCategories();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FilterPopup.this.dismiss();
            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener receives the edited copy, and the popup closes right after.
                listener.onApply(categories);
                FilterPopup.this.dismiss();
            }
        });


        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setContentView(layout);
    }

    private void populateCategories() {
        // Removing all views first stops a rebuild, such as after Reset, from duplicating groups.
        listContainer.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(context);
        for (final FilterGroup orientItem : categories) {
            // INFLATE Category Title
            View viewItem = inflater.inflate(R.layout.places_filters_category_title, null);

            ICTextView categoryTitle = (ICTextView) viewItem.findViewById(R.id.category_title);
            categoryTitle.setText(orientItem.getName());


            ICSimpleDraweeView categoryTitleImage = (ICSimpleDraweeView) viewItem.findViewById(R.id.category_title_image);
            // The icon is tinted black through an SRC_ATOP colour filter and scaled to fit its
            // view.
            categoryTitleImage.getHierarchy().setActualImageColorFilter(new PorterDuffColorFilter(context.getResources().getColor(android.R.color.black), PorterDuff.Mode.SRC_ATOP));
            categoryTitleImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            categoryTitleImage.setImageURI(Uri.parse(orientItem.getImageUrl()));


            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins are raw pixels, not dp: here a 20 px gap above each group title.
            lp1.setMargins(0, 20, 0, 0);
            listContainer.addView(viewItem, lp1);

            // INFLATE Flow layout
            FlowLayout flowLayout = (FlowLayout) inflater.inflate(R.layout.places_filters_flow_layout, null);

            // Process items from current category
            for (final FilterOption optionItem : orientItem.getOptions()) {
                // Inflated with flowLayout as the parent for layout params but not attached; it is
                // added below with explicit params.
                RelativeLayout button = (RelativeLayout) inflater.inflate(R.layout.places_filter_button, flowLayout, false);
                // The tag links the view back to its option; the radio branch reads it to clear
                // the model of other buttons.
                button.setTag(optionItem);

                final TextView textView = (TextView) button.findViewById(R.id.filterButtonText);
                final ImageView imageView = (ImageView) button.findViewById(R.id.filterButtonImage);

                // Every button starts with the inactive look; selected options are switched on by
                // the replayed click further down.
                textView.setTextColor(context.getResources().getColor(R.color.ev_filters_edit_filters_button_inactive_text));
                textView.setText(optionItem.getName());
                textView.setTextColor(context.getResources().getColor(R.color.ev_filters_edit_filters_button_inactive_text));
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.filter_button_bullet_not_selected));

                View.OnClickListener clickListener;

                button.setOnClickListener(clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Toggles the view, colours, bullet and model together, so clicking a
                        // selected option deselects it, in radio groups too.
                        if (view.isSelected()) {
                            view.setSelected(false);
                            textView.setTextColor(context.getResources().getColor(R.color.ev_filters_edit_filters_button_inactive_text));
                            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.filter_button_bullet_not_selected));
                            optionItem.setSelected(false);
                        } else {
                            view.setSelected(true);
                            textView.setTextColor(context.getResources().getColor(R.color.ev_filters_edit_filters_button_active_text));
                            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.filter_button_bullet_selected));
                            optionItem.setSelected(true);
                        }

                        // Radio groups: deselect every other selected option in the same flow layout
                        if (orientItem.getFilterType().compareToIgnoreCase("radio_button") == 0) {
                            // The parent is this group's flow layout, so only options of the same
                            // group are scanned; for example, choosing B in a group where A was
                            // selected leaves only B selected.
                            ViewGroup vg = ((ViewGroup) view.getParent());
                            for (int i = 0; i < vg.getChildCount(); i++) {
                                View v = vg.getChildAt(i);
                                if (v instanceof RelativeLayout) {
                                    RelativeLayout rl = (RelativeLayout) v;
                                    if (rl.isSelected()) {
                                        FilterOption item = (FilterOption) rl.getTag();

                                        // The clicked option itself is skipped, so it keeps the
                                        // state set above.
                                        if (!optionItem.equals(item)) {
                                            rl.setSelected(false);

                                            item.setSelected(false);

                                            if (rl.findViewById(R.id.filterButtonText) != null)
                                                ((TextView) rl.findViewById(R.id.filterButtonText)).setTextColor(context.getResources().getColor(R.color.ev_filters_edit_filters_button_inactive_text));

                                            if (rl.findViewById(R.id.filterButtonImage) != null)
                                                ((ImageView) rl.findViewById(R.id.filterButtonImage)).setImageDrawable(context.getResources().getDrawable(R.drawable.filter_button_bullet_not_selected));
                                        }
                                    }
                                }
                            }
                        }
                    }
                });

                FlowLayout.LayoutParams lp2 = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp2.setMargins(10, 10, 10, 10);
                // Added before the replayed click below, because the radio branch reads
                // view.getParent() and would find no parent otherwise.
                flowLayout.addView(button, lp2);

                if (optionItem.isSelected()) {
                    // The button is still unselected here, so the click turns it on. In a radio
                    // group whose model marks two options, each later click clears the earlier
                    // one, and only the last stays selected in both view and model.
                    button.performClick();
                }
            }

            // The flow layout is added only after all its buttons are in place.
            listContainer.addView(flowLayout);
        }
    }

    /**
     * Shows the popup anchored to the bottom of the parent's window, with no offset.
     */
    public void showAtBottom(View parent) {
        super.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }


    /**
     * Receives the edited copy of the groups when Apply is pressed.
     */
    public interface OnApplyListener {
        void onApply(ArrayList<FilterGroup> categories);
    }

}
