/*
 * Declares the handle for a row whose only input is a View.OnClickListener. The inflate overloads
 * inflate the row layout through DataBindingUtil, and the shorter one uses the default binding
 * component. OfflineSeeAllBindingImpl applies the listener.
 */
package ro.dornevik.main.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.dornevik.android.explorero.R;

public abstract class OfflineSeeAllBinding extends ViewDataBinding {
  protected View.OnClickListener mClickListener;

  protected OfflineSeeAllBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * The subclass sets this listener on the row's root view.
   */
  public abstract void setClickListener(View.OnClickListener ClickListener);

  public static OfflineSeeAllBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static OfflineSeeAllBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
    return (OfflineSeeAllBinding)DataBindingUtil.inflate(inflater, R.layout.ev_fragment_offline_home_item_see_all, root, attachToRoot, bindingComponent);
  }
}
