/*
 * Declares the binding for a generic event list row: eleven views exposed as public final fields,
 * plus an Event2 and a click listener that subclasses store and render. inflate resolves the
 * concrete binding through DataBindingUtil for a given parent and attach flag. Callers then supply
 * the event and the listener through the abstract setters, each of which schedules a rebind.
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

import ro.dornevik.main.models.api.Event2;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public abstract class EventsGenericListItemBinding extends ViewDataBinding {

  // views
  public final ICSimpleDraweeView thumbnail;
  /**
   * In the implementation, subtitle receives the badge label, titleText the dates text,
   * subtitleText the month text and moreEventsLabel the event name, while dateBoxWrapper's
   * visibility follows the badge.
   */
  public final ICTextView subtitle;
  public final LinearLayout dateBoxWrapper;
  public final ICTextView dateText;
  public final ICTextView titleText;
  public final ICTextView subtitleText;
  public final LinearLayout dateBox;
  public final LinearLayout detailsRow;
  public final ICTextView dummyText;
  public final ICSimpleDraweeView cover;
  public final ICTextView moreEventsLabel;
  // properties
  protected Event2 event;
  /**
   * The implementation attaches this listener to its details wrapper view, not to the whole row.
   */
  protected View.OnClickListener clickListener;

  protected EventsGenericListItemBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
      ICSimpleDraweeView thumbnail, ICTextView subtitle, LinearLayout dateBoxWrapper,
      ICTextView dateText, ICTextView titleText, ICTextView subtitleText, LinearLayout dateBox,
      LinearLayout detailsRow, ICTextView dummyText, ICSimpleDraweeView cover,
      ICTextView moreEventsLabel) {
    super(bindingComponent, root, localFieldCount);
    this.thumbnail = thumbnail;
    this.subtitle = subtitle;
    this.dateBoxWrapper = dateBoxWrapper;
    this.dateText = dateText;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.dateBox = dateBox;
    this.detailsRow = detailsRow;
    this.dummyText = dummyText;
    this.cover = cover;
    this.moreEventsLabel = moreEventsLabel;
  }

  public static EventsGenericListItemBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static EventsGenericListItemBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot, DataBindingComponent bindingComponent) {
      return (EventsGenericListItemBinding)DataBindingUtil.inflate(inflater, R.layout.ev_events_generic_list_item, root,
          attachToRoot, bindingComponent);
  }

  /**
   * A new event re-renders every event-derived view; the listener setter only reattaches the click
   * handler.
   */
  public abstract void setEvent(Event2 event);
  public abstract void setClickListener(View.OnClickListener clickListener);
}
