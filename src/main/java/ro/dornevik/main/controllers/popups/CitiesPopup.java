/*
 * Builds its content in code: a vertical LinearLayout with a padded, centred title above a
 * RecyclerView of cities. The caller's dismiss listener is installed on the window, so it runs
 * however the popup closes, including after a pick.
 */
package ro.dornevik.main.controllers.popups;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.adapters.CitiesAdapter;
import ro.dornevik.main.models.City;

/**
 * Full-screen popup listing the app's cities (CitiesAdapter, the selected one checked). A tap on a
 * city reports it to the listener, then closes the popup.
 */
public class CitiesPopup extends PopupWindow {

    public interface CityPickListener {
        void onCityPicked(City city);
    }

    public CitiesPopup(Context context, OnDismissListener dismissListener, final CityPickListener listener) {
        // The content view starts null and is set at the end of the constructor; both sizes fill
        // the parent, and the true flag makes the window focusable.
        super(null, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);

        TextView title = new TextView(context);
        title.setText(R.string.ev_city_selector_title);
        title.setGravity(Gravity.CENTER);
        // 16dp in pixels: at a density of 2 this is 32 pixels on every side.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        title.setPadding(padding, padding, padding, padding);
        content.addView(title);

        RecyclerView recycler = new RecyclerView(context);
        recycler.setLayoutManager(new LinearLayoutManager(context));
        // The listener runs before the popup closes, so a dismiss listener already sees the city.
        recycler.setAdapter(new CitiesAdapter(context, new CitiesAdapter.OnCityClickListener() {
            @Override
            public void onCitySelected(City city) {
                listener.onCityPicked(city);
                dismiss();
            }
        }));
        // A MATCH_PARENT height lets the list take the space left below the title.
        content.addView(recycler, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setContentView(content);
        setOnDismissListener(dismissListener);
    }

    public void showAtBottom(View parent) {
        // The popup fills the screen, so bottom gravity with no offset just anchors it to the
        // parent's window.
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
