/*
 * Attaches a caller-supplied click listener to the row's root LinearLayout. setClickListener
 * stores the listener and sets bit 0x1, and invalidateAll sets bit 0x2. executeBindings takes and
 * clears the flags under the lock and sets the listener when either bit is present.
 */
package ro.dornevik.main.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

public class OfflineSeeAllBindingImpl extends OfflineSeeAllBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    private long mDirtyFlags = -1L;
    // views
    private final LinearLayout root;

    public OfflineSeeAllBindingImpl(DataBindingComponent bindingComponent, View root) {
        // One slot, holding the root LinearLayout; the row has no other bound views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private OfflineSeeAllBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Replaces pending bits. Mask 0x3 in executeBindings() still applies the listener.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setClickListener(View.OnClickListener ClickListener) {
        // Null is accepted, and the next pass hands null to setOnClickListener, which removes the
        // root's listener.
        this.mClickListener = ClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        View.OnClickListener clickListener = mClickListener;

        if ((dirtyFlags & 0x3L) != 0) {
            // The caller's listener is applied directly, without a callback wrapper, so a new
            // listener takes effect only after the next binding pass.
            this.root.setOnClickListener(clickListener);
        }
    }
}
