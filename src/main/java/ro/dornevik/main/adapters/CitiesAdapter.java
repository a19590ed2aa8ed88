/*
 * Lists the cities from the app settings as image tiles in a RecyclerView and passes taps to a
 * listener. The city array is read once, when the adapter is built. The selected city is read
 * again on each bind, so the check mark follows the current selection whenever a row is rebound.
 * Each row's height is cut to half its first measured height just before it is first drawn. Rows
 * whose city has no realm ignore taps.
 */
package ro.dornevik.main.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.models.City;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;

public class CitiesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    /**
     * Snapshot taken in the constructor; if the settings later hold a different array reference,
     * this adapter does not see it.
     */
    private City[] cities;
    private OnCityClickListener listener;

    public CitiesAdapter(Context context, OnCityClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.cities = EVAppController.getInstance().getAppSettings().getCities();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CityViewHolder(this.context, parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        City city = this.cities[position];
        ((CityViewHolder)holder).bind(city, listener);
    }

    @Override
    public int getItemCount() {
        return cities.length;
    }

    @Override
    public int getItemViewType(int position) {
        // There is a single row type, since every position holds a city.
        return 0;
    }

    private static class CityViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup wrapperView;
        private ICSimpleDraweeView imageView;
        private ImageView checkBox;

        private CityViewHolder(Context context, ViewGroup parent) {
            super(LayoutInflater.from(context).inflate(R.layout.popup_cities_list_item, parent, false));

            wrapperView = (ViewGroup)itemView.findViewById(R.id.item_wrapper);
            // Halve the wrapper's height once, before it is first drawn
            final ViewTreeObserver observer = wrapperView.getViewTreeObserver();
            // Runs once. On the first pre-draw pass the measured height is halved, so 300 pixels
            // becomes 150 (integer division, so 301 also gives 150), and then the listener removes
            // itself.
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    ViewGroup.LayoutParams params = wrapperView.getLayoutParams();
                    params.height = wrapperView.getHeight() / 2;

                    wrapperView.setLayoutParams(params);

                    wrapperView.getViewTreeObserver().removeOnPreDrawListener(this);
                    // Returning false cancels this draw pass, so the view is laid out again with
                    // the new height before anything is drawn.
                    return false;
                }
            });

            imageView = (ICSimpleDraweeView) itemView.findViewById(R.id.image);
            checkBox = (ImageView) itemView.findViewById(R.id.checkbox);
            // The tinted check mark drawable is made once per holder, not on every bind.
            checkBox.setImageDrawable(
                    DrawableTinter.tint(R.drawable.cities_popup_checkbox,
                    itemView.getResources().getColor(R.color.ev_cities_popup_title_checkbox)));
        }

        private void bind(final City city, final OnCityClickListener listener) {
            // A city with no realm cannot be selected. Clearing the listener also drops any
            // listener left from an earlier bind of this recycled row.
            if(city.getRealm() == null) {
                wrapperView.setOnClickListener(null);
            } else {
                wrapperView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onCitySelected(city);
                    }
                });
            }

            // The cover image value is turned into decimal text and used as the path of a
            // res-scheme URI.
            Uri img_uri = new Uri.Builder().scheme("res")
                    .path(String.valueOf(city.getCoverImage()))
                    .build();

            this.imageView.setImageURI(img_uri);

            City selectedCity = EVAppController.getInstance().getAppSettings().getSelectedCity();
            // The check mark shows only on the row whose city equals the selected one; with no
            // selection, every row hides it.
            if(selectedCity != null && selectedCity.equals(city)) {
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.GONE);
            }
        }
    }

    public interface OnCityClickListener {
        void onCitySelected(City city);
    }

}
