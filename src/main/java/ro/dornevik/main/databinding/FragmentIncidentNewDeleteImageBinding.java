/*
 * Declares the binding for the delete-image layout and exposes its cancel and OK views as final
 * fields. Inflation uses no parent and does not attach, so the caller must place the root view
 * itself.
 */
package ro.dornevik.main.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.toolbox.ICTextView;

public abstract class FragmentIncidentNewDeleteImageBinding extends ViewDataBinding {
    public final ICTextView cancelButton;
    public final ICTextView okButton;

    protected FragmentIncidentNewDeleteImageBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
            ICTextView cancelButton, ICTextView okButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cancelButton = cancelButton;
        this.okButton = okButton;
    }

    public static FragmentIncidentNewDeleteImageBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentIncidentNewDeleteImageBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // With a null parent, the root's layout attributes are not resolved against any container.
        return (FragmentIncidentNewDeleteImageBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_incident_new_delete_image, null, false, bindingComponent);
    }

}
