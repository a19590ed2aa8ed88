/*
 * Looks up the root LinearLayout and the OK and cancel views by id and hands them to the base
 * class. Nothing is bound, so the dirty flags only drive one rebind at construction, and that
 * rebind just clears them.
 */
package ro.dornevik.main.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.toolbox.ICTextView;

public class FragmentIncidentNewDeleteImageBindingImpl extends FragmentIncidentNewDeleteImageBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ok_button, 1);
        // The layout's cancel view must carry this id, or slot 2 stays empty.
        sViewsWithIds.put(R.id.cancel_button, 2);
    }

    private final LinearLayout root;
    private long dirtyFlags = -1L;

    public FragmentIncidentNewDeleteImageBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Three slots are used: 0 for the root, 1 for OK and 2 for cancel.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private FragmentIncidentNewDeleteImageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The base constructor takes cancel first, so slot 2 is passed before slot 1.
        super(bindingComponent, root, 0
            , (ICTextView) bindings[2]
            , (ICTextView) bindings[1]
            );
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {

            // One bit is enough with no variables, and hasPendingBindings stays true until
            // executeBindings clears it.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            long dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
}
