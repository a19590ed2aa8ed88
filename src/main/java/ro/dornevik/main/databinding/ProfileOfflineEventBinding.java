/*
 * Declares the handle for an offline event item in the profile list. It exposes public fields for
 * the day, month and detailed date texts and the image, and it holds the Event2 shown and the
 * ProfileActionListener that is told about clicks. The inflate overloads inflate the profile event
 * layout through DataBindingUtil and cast the result, and the shorter one uses the default binding
 * component. ProfileOfflineEventBindingImpl implements the setters and the binding logic.
 */
package ro.dornevik.main.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.models.api.Event2;
import ro.dornevik.main.profile.adapters.ProfileAdapter.ProfileActionListener;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public abstract class ProfileOfflineEventBinding extends ViewDataBinding {
  public final ICTextView dayText;

  public final ICTextView detailedText;

  public final ICTextView monthText;

  public final ICSimpleDraweeView image;

  protected Event2 mEvent;

  protected ProfileActionListener mListener;

  /**
   * Unlike the home-screen event item, this handle has no wrapper field; the views arrive already
   * resolved from the subclass.
   */
  protected ProfileOfflineEventBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, ICTextView dateDay, ICTextView dateDetailed, ICTextView dateMonth,
      ICSimpleDraweeView image) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dayText = dateDay;
    this.detailedText = dateDetailed;
    this.monthText = dateMonth;
    this.image = image;
  }

  public abstract void setEvent(Event2 Event);

  public abstract void setListener(ProfileActionListener Listener);

  public static ProfileOfflineEventBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static ProfileOfflineEventBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
    return (ProfileOfflineEventBinding)DataBindingUtil.inflate(inflater, R.layout.ev_fragment_profile_item_offline_event, root, attachToRoot, bindingComponent);
  }
}
