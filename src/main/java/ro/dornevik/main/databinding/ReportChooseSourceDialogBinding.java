/*
 * Binds the report source-choice dialog and exposes its camera and local buttons as public final
 * fields, each set once through the protected constructor.
 */
package ro.dornevik.main.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.toolbox.ICTextView;

public abstract class ReportChooseSourceDialogBinding extends ViewDataBinding {

  // views
  public final ICTextView cameraButton;
  public final ICTextView localButton;

  protected ReportChooseSourceDialogBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
      ICTextView cameraButton, ICTextView localButton) {
    super(bindingComponent, root, localFieldCount);
    this.cameraButton = cameraButton;
    this.localButton = localButton;
  }

  public static ReportChooseSourceDialogBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static ReportChooseSourceDialogBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
      // Inflates detached (no parent, attachToRoot false), leaving placement to the caller such as
      // a dialog; the shorter overload passes DataBindingUtil's default component.
      return (ReportChooseSourceDialogBinding)DataBindingUtil.inflate(inflater, R.layout.dialog_report_choose_source, null,
          false, bindingComponent);
  }

}
