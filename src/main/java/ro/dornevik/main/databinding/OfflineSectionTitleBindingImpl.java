/*
 * Puts the title string into the single text view that forms the layout's root. setTitle sets bit
 * 0x1 and invalidateAll sets bit 0x2. executeBindings takes and clears the flags under the lock,
 * then writes the text when either bit is set.
 */
package ro.dornevik.main.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import ro.dornevik.main.toolbox.ICTextView;

public class OfflineSectionTitleBindingImpl extends OfflineSectionTitleBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    private long mDirtyFlags = -1L;
    // views
    private final ICTextView mboundView0;

    public OfflineSectionTitleBindingImpl(DataBindingComponent bindingComponent, View root) {
        // One slot holds the root text view, which is also the only bound view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private OfflineSectionTitleBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.mboundView0 = (ICTextView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Replaces pending bits. Mask 0x3 in executeBindings() still covers the title.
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
    public void setTitle(String Title) {
        // The value is stored before the flag is set, so any pass that sees the bit reads the new
        // title.
        this.mTitle = Title;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Because the flags are read and cleared together, a setTitle call made during this pass
        // marks the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String title = mTitle;

        // A null title is handed unchanged to the text adapter.
        if ((dirtyFlags & 0x3L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView0, title);
        }
    }
}
