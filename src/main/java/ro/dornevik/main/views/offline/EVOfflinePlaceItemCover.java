/*
 * Shows a place's cover for offline viewing. The constructor inflates the cover layout into this
 * RelativeLayout, looks up the child views once, and gives the root, the logo and the bottom
 * wrapper their backgrounds from PlaceDrawables. bind then copies a Place2's name, category
 * labels, saved cover and logo URIs and cover ratio into those views. bind only overwrites values,
 * so it can be called again on the same instance.
 */
package ro.dornevik.main.views.offline;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.place.place_details.PlaceDrawables;

public class EVOfflinePlaceItemCover extends RelativeLayout {

    private ICTextView titleView;
    private ICTextView typeView;
    private ICSimpleDraweeView imageView;
    private ICSimpleDraweeView logoView;


    public EVOfflinePlaceItemCover(Context context) {
        super(context);
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.fragment_offline_place_item_cover, this);

        ViewUtils.setBackground(this, PlaceDrawables.sectionBackground(getContext()));
        imageView = ((ICSimpleDraweeView) findViewById(R.id.image));
        logoView = ((ICSimpleDraweeView) findViewById(R.id.logo));

        ViewUtils.setBackground(logoView, PlaceDrawables.coverLogoBackground(getContext()));

        titleView = (ICTextView) findViewById(R.id.title);
        typeView = (ICTextView) findViewById(R.id.type);
        // The wrapper gets its gradient here and is not kept in a field, because bind never
        // changes it.
        RelativeLayout categoryWrapper = (RelativeLayout) findViewById(R.id.bottom_side_wrapper);
        ViewUtils.setBackground(categoryWrapper, PlaceDrawables.gradientBackground(getContext()));

    }

    public void bind(Place2 place2) {
        titleView.setText(place2.getName());
        imageView.setActualImage(place2.getSavedCoverUri());
        // The ratio comes from the place, so the image height follows each place's cover shape
        // rather than a fixed value.
        imageView.setAspectRatio(place2.getCoverRatio());
        logoView.setActualImage(place2.getSavedLogoUri());
        typeView.setText(place2.getCategoryLabels());
    }
}
