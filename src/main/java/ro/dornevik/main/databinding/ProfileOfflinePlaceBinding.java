/*
 * Declares the handle for an offline place item in the profile list. It holds the Place2 shown and
 * the ProfileActionListener that is told about clicks. The inflate overloads inflate the profile
 * place layout through DataBindingUtil, and the shorter one uses the default binding component.
 * ProfileOfflinePlaceBindingImpl implements the setters.
 */
package ro.dornevik.main.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.profile.adapters.ProfileAdapter.ProfileActionListener;

public abstract class ProfileOfflinePlaceBinding extends ViewDataBinding {
  protected ProfileActionListener mListener;

  protected Place2 mPlace;

  /**
   * No views are exposed; the subclass keeps its own references.
   */
  protected ProfileOfflinePlaceBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setListener(ProfileActionListener Listener);

  public abstract void setPlace(Place2 Place);

  public static ProfileOfflinePlaceBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static ProfileOfflinePlaceBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
    return (ProfileOfflinePlaceBinding)DataBindingUtil.inflate(inflater, R.layout.ev_fragment_profile_item_offline_place, root, attachToRoot, bindingComponent);
  }
}
