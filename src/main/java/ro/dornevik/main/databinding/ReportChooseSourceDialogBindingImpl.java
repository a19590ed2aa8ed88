package ro.dornevik.main.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.toolbox.ICTextView;

public class ReportChooseSourceDialogBindingImpl extends ReportChooseSourceDialogBinding  {

    // Mapping between local IDs and view IDs
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slot 0 of the mapped array is the root, so the two buttons take slots 1 and 2.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.local_button, 1);
        sViewsWithIds.put(R.id.camera_button, 2);
    }

    // Main view
    private final LinearLayout mRootLayout;
    
    // Dirty flags
    private long mDirtyFlags = -1;

    // Main constructor
    public ReportChooseSourceDialogBindingImpl(DataBindingComponent bindings, View root) {
        // 3 is the array size: the root plus the two buttons mapped by ID above.
        this(bindings, root, mapBindings(bindings, root, 3, sIncludes, sViewsWithIds));

    }

    // Used to init and find views by ID
    private ReportChooseSourceDialogBindingImpl(DataBindingComponent bindings, View root, Object[] viewIds) {
        // Init views
        super(bindings, root, 0, 
            (ICTextView) viewIds[2],
            (ICTextView) viewIds[1]
        );
        // Store root view
        this.mRootLayout = (LinearLayout) viewIds[0];
        // Clearing the layout tag on the root leaves it free for setRootTag to store this binding.
        this.mRootLayout.setTag(null);
        // Tag root view with this binding
        setRootTag(root);
        // Initially render bindings
        invalidateAll();
    }

    // Mark bindings as 'dirty' so we can be rendered again
    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 2 is the only flag. The layout has no variables, so this just marks that a first
            // pass is pending.
            mDirtyFlags = 2;
        }
        requestRebind();
    }

    // Check if we have any pending bindings
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) { return true; }
        }
        return false;
    }

    // Render bindings
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = this.mDirtyFlags; 
            // No views are bound. Clearing the flags only lets hasPendingBindings return false
            // after a pass.
            this.mDirtyFlags = 0; 
        }
    }

}
