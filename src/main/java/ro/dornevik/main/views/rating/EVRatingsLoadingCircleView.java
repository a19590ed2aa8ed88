/*
 * Builds a loading placeholder for the ratings section. The constructor inflates a layout into
 * this RelativeLayout, gives it the shared section background, then appends a loading list item
 * after the inflated content.
 */
package ro.dornevik.main.views.rating;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.views.EVLoadingListItem;
import ro.dornevik.main.views.place.place_details.PlaceDrawables;

public class EVRatingsLoadingCircleView extends RelativeLayout {

  public EVRatingsLoadingCircleView(Context context) {
    super(context);

    LayoutInflater inflater = (LayoutInflater)context.getSystemService
        (Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.ratings_loading_circle, this );
    ViewUtils.setBackground(this, PlaceDrawables.sectionBackground(getContext()));

    // Added after the inflated children, so RelativeLayout draws it on top of them.
    addView(new EVLoadingListItem(context));
  }
}
