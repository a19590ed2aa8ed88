/*
 * Binds the avatar-change dialog layout and exposes its four ICTextView buttons as public final
 * fields, each set once through the protected constructor. Both inflate overloads go through
 * DataBindingUtil, which returns the concrete binding for this layout; callers then attach their
 * own click handling to the button fields.
 */
package ro.dornevik.main.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.toolbox.ICTextView;

public abstract class ChangeAvatarDialogBinding extends ViewDataBinding {

  // views
  public final ICTextView cameraButton;
  public final ICTextView cancelButton;
  public final ICTextView localButton;
  public final ICTextView viewButton;

  protected ChangeAvatarDialogBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
      ICTextView cameraButton, ICTextView cancelButton, ICTextView localButton,
      ICTextView viewButton) {
    super(bindingComponent, root, localFieldCount);
    this.cameraButton = cameraButton;
    this.cancelButton = cancelButton;
    this.localButton = localButton;
    this.viewButton = viewButton;
  }

  public static ChangeAvatarDialogBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static ChangeAvatarDialogBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
      // Inflates with no parent and attachToRoot false, so the root comes back detached and the
      // caller, such as a dialog, decides where it goes.
      return (ChangeAvatarDialogBinding)DataBindingUtil.inflate(inflater, R.layout.dialog_change_avatar, null,
          false, bindingComponent);
  }

}
