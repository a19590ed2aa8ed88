/*
 * Looks up the root LinearLayout and three buttons by id and hands them to the base class. No
 * expressions are bound, so the dirty flags only schedule one rebind at construction, and that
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

public class DialogAddEventChooseHostBindingImpl extends DialogAddEventChooseHostBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // The numbers are slots in the array that mapBindings returns. Slot 0 is the root, so four
        // slots are requested below.
        sViewsWithIds.put(R.id.organiser_button, 1);
        sViewsWithIds.put(R.id.pick_profile_button, 2);
        sViewsWithIds.put(R.id.pick_address_button, 3);
    }

    private final LinearLayout root;
    private long dirtyFlags = -1L;

    public DialogAddEventChooseHostBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private DialogAddEventChooseHostBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The constructor order differs from the slot order: organiser is slot 1, pick address is
        // slot 3 and pick profile is slot 2.
        super(bindingComponent, root, 0
            , (ICTextView) bindings[1]
            , (ICTextView) bindings[3]
            , (ICTextView) bindings[2]
            );
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {

            // Any nonzero value makes hasPendingBindings report true until executeBindings runs.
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
            // Nothing is bound, so clearing the flags is the whole job, and hasPendingBindings
            // returns false afterwards.
            this.dirtyFlags = 0;
        }
    }
}
