/*
 * Declares the binding for the choose-host dialog layout, which exposes three button views as
 * final fields that a subclass constructor fills from the inflated view tree. Both static inflate
 * methods inflate that layout with no parent and without attaching it, so the caller has to place
 * the root view itself.
 */
package ro.dornevik.main.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.toolbox.ICTextView;

public abstract class DialogAddEventChooseHostBinding extends ViewDataBinding {
    public final ICTextView organiserButton;
    public final ICTextView pickAddressButton;
    public final ICTextView pickProfileButton;

    protected DialogAddEventChooseHostBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
            ICTextView organiserButton, ICTextView pickAddressButton, ICTextView pickProfileButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.organiserButton = organiserButton;
        this.pickAddressButton = pickAddressButton;
        this.pickProfileButton = pickProfileButton;
    }

    public static DialogAddEventChooseHostBinding inflate(LayoutInflater inflater) {
        // Uses the app-wide default binding component, which is null unless one was set through
        // DataBindingUtil.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static DialogAddEventChooseHostBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // The cast holds only if the data binding library maps this layout to a subclass of this
        // type.
        return (DialogAddEventChooseHostBinding) DataBindingUtil.inflate(inflater, R.layout.dialog_add_event_choose_host, null, false, bindingComponent);
    }

}
