/*
 * Abstract data-binding class for the fragment_city_card_cover_title layout. It exposes the
 * background image, the thumbnail image and the card view as final fields, and holds a Listing
 * variable named cover. Callers get an instance through the inflate methods, which delegate to
 * DataBindingUtil, and then call setCover. The concrete subclass implements setCover and turns the
 * listing into view updates.
 */
package ro.dornevik.main.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.models.api.Listing;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;

public abstract class CityCardCoverTitleBinding extends ViewDataBinding {
  public final ICSimpleDraweeView backgroundImage;

  public final ICSimpleDraweeView thumbnailImage;

  public final CardView cardView;

  /**
   * Set only through setCover; the subclass reads it when it rebinds.
   */
  protected Listing cover;

  protected CityCardCoverTitleBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
      ICSimpleDraweeView backgroundImage, ICSimpleDraweeView thumbnailImage, CardView cardView) {
    super(bindingComponent, root, localFieldCount);
    this.backgroundImage = backgroundImage;
    this.thumbnailImage = thumbnailImage;
    this.cardView = cardView;
  }

  public abstract void setCover(Listing cover);

  public static CityCardCoverTitleBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default DataBindingComponent, so custom binding adapters registered there
    // apply to this layout.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static CityCardCoverTitleBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
    // With attachToRoot true the inflated view is added to root; with false, root only supplies
    // layout parameters.
    return DataBindingUtil.<CityCardCoverTitleBinding>inflate(inflater, R.layout.fragment_city_card_cover_title, root, attachToRoot, bindingComponent);
  }
}
