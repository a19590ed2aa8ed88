/*
 * Wraps the two-tab active and past filter of the offers screen, found inside a root view given to
 * the constructor. showActive and showPast restyle both tabs at once. The chosen tab gets the
 * primary background, secondary-color text and a tinted down arrow below it. The other tab gets
 * the unselected colors and no arrow. The tabs are exposed through getters so the caller can
 * attach click handling, since this class sets no listeners.
 */
package ro.dornevik.main.views.offers;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.toolbox.ICTextView;

public class OffersFilterView {
    private ICTextView pastFilter;
    private ICTextView activeFilter;
    private ImageView activeArrow;
    private ImageView pastArrow;

    /**
     * The root must contain all four ids; each lookup happens once and is kept.
     */
    public OffersFilterView(View v) {
        pastFilter = (ICTextView) v.findViewById(R.id.offers_filter_past);
        activeFilter = (ICTextView) v.findViewById(R.id.offers_filter_active);
        activeArrow = (ImageView) v.findViewById(R.id.offers_filter_active_arrow);
        pastArrow = (ImageView) v.findViewById(R.id.offers_filter_past_arrow);
    }

    public void showActive() {
        // Colors are read through activeFilter's resources in both methods; any view in the same
        // context would give the same values.
        int selectedTextColor = activeFilter.getResources().getColor(R.color.secondary_color);
        int unselectedTextColor = activeFilter.getResources().getColor(R.color.ev_event_upcoming_past_unselected_text);
        int arrowColor = activeFilter.getResources().getColor(R.color.primary_color);

        activeFilter.setBackgroundColor(activeFilter.getResources().getColor(R.color.primary_color));
        pastFilter.setBackgroundColor(activeFilter.getResources().getColor(R.color.ev_event_upcoming_past_unselected_background));

        activeFilter.setTextColor(selectedTextColor);
        pastFilter.setTextColor(unselectedTextColor);

        // A freshly tinted arrow is made on each call, and the other tab's arrow is cleared so
        // only one shows.
        Drawable arrow = DrawableTinter.tint(R.drawable.upcoming_active_past_arrow_down, arrowColor);
        activeArrow.setImageDrawable(arrow);
        pastArrow.setImageDrawable(null);
    }

    public void showPast() {
        int selectedTextColor = activeFilter.getResources().getColor(R.color.secondary_color);
        int unselectedTextColor = activeFilter.getResources().getColor(R.color.ev_event_upcoming_past_unselected_text);
        int arrowColor = activeFilter.getResources().getColor(R.color.primary_color);

        pastFilter.setBackgroundColor(activeFilter.getResources().getColor(R.color.primary_color));
        activeFilter.setBackgroundColor(activeFilter.getResources().getColor(R.color.ev_event_upcoming_past_unselected_background));
        pastFilter.setTextColor(selectedTextColor);
        activeFilter.setTextColor(unselectedTextColor);

        Drawable arrow = DrawableTinter.tint(R.drawable.upcoming_active_past_arrow_down, arrowColor);
        // Mirror of showActive with the roles of the two tabs swapped.
        activeArrow.setImageDrawable(null);
        pastArrow.setImageDrawable(arrow);
    }

    /**
     * Callers use these to attach click listeners that then call showActive or showPast.
     */
    public ICTextView getActiveFilter() {
        return activeFilter;
    }

    public ICTextView getPastFilter() {
        return pastFilter;
    }
}
