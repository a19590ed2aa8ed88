/*
 * Declares the binding for one month cell of a date bar, driven by four properties: the date, the
 * selection flag, the position and a month-selection listener. Callers inflate it with a parent
 * and an attach flag, as list adapters do, then push values through the abstract setters, each of
 * which schedules a rebind.
 */
package ro.dornevik.main.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.adapters.event.MonthAdapter;
import ro.dornevik.main.helpers.date.SmartDate;

public abstract class EventsDateBarListItemBinding extends ViewDataBinding {

  // properties
  protected boolean selected;
  protected int position;
  protected SmartDate dateItem;
  protected MonthAdapter.OnMonthSelectedListener dateBarListener;

  protected EventsDateBarListItemBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
    super(bindingComponent, root, localFieldCount);
  }

  public static EventsDateBarListItemBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static EventsDateBarListItemBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot, DataBindingComponent bindingComponent) {
      return (EventsDateBarListItemBinding)DataBindingUtil.inflate(inflater, R.layout.ev_fragment_events_date_bar_list_item, root,
          attachToRoot, bindingComponent);
  }

  /**
   * Implementations store each value in the matching protected field and mark it dirty; rendering
   * and click handling read the field back later.
   */
  public abstract void setDateItem(SmartDate dateItem);
  public abstract void setListener(MonthAdapter.OnMonthSelectedListener dateBarListener);
  public abstract void setSelected(boolean selected);
  public abstract void setPosition(int position);
}
