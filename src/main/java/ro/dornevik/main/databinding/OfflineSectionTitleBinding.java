/*
 * Declares the handle for a section title row of the offline home screen; its only input is the
 * title string. The inflate overloads inflate the title layout through DataBindingUtil and cast
 * the result, and the shorter one uses the default binding component.
 * OfflineSectionTitleBindingImpl implements setTitle.
 */
package ro.dornevik.main.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.dornevik.android.explorero.R;

public abstract class OfflineSectionTitleBinding extends ViewDataBinding {
  protected String mTitle;

  protected OfflineSectionTitleBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * The subclass stores the value in mTitle and schedules the text update.
   */
  public abstract void setTitle(String Title);

  public static OfflineSectionTitleBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static OfflineSectionTitleBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
    return (OfflineSectionTitleBinding)DataBindingUtil.inflate(inflater, R.layout.ev_fragment_offline_home_item_section_title, root, attachToRoot, bindingComponent);
  }
}
