/*
 * Wraps a data-binding object as a RecyclerView view holder whose item view is the binding's root,
 * keeping the binding for adapters.
 */
package ro.dornevik.main.toolbox;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;

public class BindingViewHolder<DB extends ViewDataBinding> extends RecyclerView.ViewHolder {

    private DB binding;


    public BindingViewHolder(DB inBinding) {
        super(inBinding.getRoot());
        binding = inBinding;
    }

    public DB getBinding() {
        return binding;
    }

}
