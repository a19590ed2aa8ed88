/*
 * Declares the handle for one vertical event item in the offline home list. It exposes public view
 * fields for the day, month and detailed date texts, the date wrapper and the image, and it holds
 * the Event2 shown and the HomeNavigator that is told about clicks. Callers get an instance
 * through the inflate methods, which inflate the item layout through DataBindingUtil and cast the
 * result. OfflineEventVerticalItemBindingImpl supplies the setters and the binding logic.
 */
package ro.dornevik.main.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.controllers.offline.OfflineHomeFragment.HomeNavigator;
import ro.dornevik.main.models.api.Event2;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public abstract class OfflineEventVerticalItemBinding extends ViewDataBinding {
  public final ICTextView dayText;

  public final ICTextView detailedText;

  public final ICTextView monthText;

  public final LinearLayout wrapper;

  public final ICSimpleDraweeView image;

  protected Event2 mEvent;

  protected HomeNavigator mListener;

  /**
   * The view arguments arrive already resolved from the subclass. This class only stores the date
   * fields and never writes to them.
   */
  protected OfflineEventVerticalItemBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, ICTextView dateDay, ICTextView dateDetailed, ICTextView dateMonth,
      LinearLayout dateWrapper, ICSimpleDraweeView image) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dayText = dateDay;
    this.detailedText = dateDetailed;
    this.monthText = dateMonth;
    this.wrapper = dateWrapper;
    this.image = image;
  }

  public abstract void setEvent(Event2 Event);

  public abstract void setListener(HomeNavigator Listener);

  /**
   * Uses the library's default binding component. Call the four-argument overload to supply a
   * different one.
   */
  public static OfflineEventVerticalItemBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static OfflineEventVerticalItemBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
    return (OfflineEventVerticalItemBinding)DataBindingUtil.inflate(inflater, R.layout.ev_fragment_offline_home_item_events_vertical_item, root, attachToRoot, bindingComponent);
  }
}
