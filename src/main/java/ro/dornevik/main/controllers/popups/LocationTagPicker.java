/*
 * Shows a full-screen popup listing sort options, where exactly one or none can be marked selected
 * before the choice is handed to a listener. The constructor deep-clones the caller's options, so
 * all toggling works on private copies. createView binds a ListView through an ArrayAdapter backed
 * by that same cloned list. It also wires the reset, close and apply buttons. Only apply passes
 * the clones to OrderListener; close and backdrop dismissals drop the changes.
 */
package ro.dornevik.main.controllers.popups;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableHelper;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.models.filter.SortOption;
import ro.dornevik.main.toolbox.ICTextView;

public class LocationTagPicker extends PopupWindow {

    private ListView orderList;
    private ImageView closeButton;
    private ICTextView resetButton;
    private ICTextView applyButton;

    private ArrayAdapter<SortOption> adapter;
    /**
     * The cloned options; the adapter is backed by this same list, so changes show after
     * notifyDataSetChanged.
     */
    private ArrayList<SortOption> options;
    private OrderListener listener;

    public LocationTagPicker(ArrayList<SortOption> orderOptions, Context context, OrderListener listener) {
        // No content view yet; createView installs it last with setContentView.
        super(null, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        com.rits.cloning.Cloner cloner = new com.rits.cloning.Cloner();
        // A deep clone leaves the caller's options unchanged until apply hands back the edited
        // copies. Closing the popup therefore discards any selection made in it.
        options = cloner.deepClone(orderOptions);

        this.listener = listener;
        createView(context);
    }

    @SuppressWarnings("deprecation")
    private void createView(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.places_order_by_criterias, null);
        orderList = (ListView) popupView.findViewById(R.id.list);
        closeButton = (ImageView) popupView.findViewById(R.id.close);

        ICTextView topTitle = (ICTextView) popupView.findViewById(R.id.filters_top_title);
        topTitle.setText(context.getResources().getText(R.string.order_top_title));

        resetButton = (ICTextView) popupView.findViewById(R.id.filter_bar_reset);
        applyButton = (ICTextView) popupView.findViewById(R.id.filter_bar_apply);

        // Apply button background: a rectangle bordered in the primary color with a white fill.
        Drawable backgroundDrawable = DrawableHelper.createRectBackground(
                context.getResources().getDimensionPixelSize(R.dimen.ec_places_filter_apply_border),
                applyButton.getResources().getColor(R.color.primary_color),
                Color.parseColor("#FFFFFF")
        );
        ViewUtils.setBackground(applyButton, backgroundDrawable);

        int horizontalPadding = context.getResources().getDimensionPixelSize(R.dimen.ec_places_filter_apply_padding_left_right);
        int verticalPadding = context.getResources().getDimensionPixelSize(R.dimen.ec_places_filter_apply_padding_top_bottom);
        applyButton.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        // Set up the ListView to show a custom toggle btn
        adapter = new ArrayAdapter<SortOption>(
                context,
                R.layout.places_order_by_button,
                R.id.order_button_text,
                options
        ) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when the list offers one. The row is inflated against the
                // list for its layout params, but not attached.
                if (convertView == null) {
                    LayoutInflater layoutInflater = (LayoutInflater) super.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = layoutInflater.inflate(R.layout.places_order_by_button, parent, false);
                }

                // Show the selected image if the option is selected
                if (options.get(position).isSelected()) {
                    ((ImageView) convertView.findViewById(R.id.order_button_image))
                            .setImageDrawable(context.getResources().getDrawable(R.drawable.order_list_image_selected));
                } else {
                    ((ImageView) convertView.findViewById(R.id.order_button_image))
                            .setImageDrawable(context.getResources().getDrawable(R.drawable.order_list_image_default));
                }
                // name of the order criteria
                ((ICTextView) convertView.findViewById(R.id.order_button_text))
                        .setText(options.get(position).getName());
                return convertView;
            }
        };
        orderList.setAdapter(adapter);

        orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // only the clicked option is selected (it's a single choice)
                for (int i = 0; i < options.size(); i++) {
                    if (i == position) {
                        options.get(i).setSelected(true);
                    } else {
                        options.get(i).setSelected(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });


        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears every selection locally; nothing reaches the listener until apply is
                // tapped.
                for (int i = 0; i < options.size(); i++) {
                    options.get(i).setSelected(false);
                }
                adapter.notifyDataSetChanged();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without calling the listener, so selections made since opening are lost
                // along with the clones.
                dismiss();
            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the cloned list with its current flags, which may have nothing
                // selected after a reset.
                listener.onOrderApplied(options);
                dismiss();
            }
        });

        // Focusable and outside-touchable, so back presses and outside taps close the popup.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setContentView(popupView);
    }

    public void showAtBottom(View parentView) {
        super.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Receives the edited option copies when apply is tapped.
     */
    public interface OrderListener {
        void onOrderApplied(ArrayList<SortOption> sortOptions);
    }
}
