/*
 * Declares the handle for one place item in the horizontal list of the offline home screen. It
 * holds the Place2 shown and the HomeNavigator that is told about clicks. The inflate overloads
 * inflate the item layout through DataBindingUtil, and the shorter one uses the default binding
 * component. OfflinePlaceHorizontalItemBindingImpl implements the setters.
 */
package ro.dornevik.main.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.controllers.offline.OfflineHomeFragment.HomeNavigator;
import ro.dornevik.main.models.api.Place2;

public abstract class OfflinePlaceHorizontalItemBinding extends ViewDataBinding {
  protected HomeNavigator mListener;

  protected Place2 mPlace;

  /**
   * No views are exposed here; the subclass keeps its own references to the item's views.
   */
  protected OfflinePlaceHorizontalItemBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setListener(HomeNavigator Listener);

  public abstract void setPlace(Place2 Place);

  public static OfflinePlaceHorizontalItemBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static OfflinePlaceHorizontalItemBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
    return (OfflinePlaceHorizontalItemBinding)DataBindingUtil.inflate(inflater, R.layout.ev_fragment_offline_home_item_places_horizontal_list_item, root, attachToRoot, bindingComponent);
  }
}
