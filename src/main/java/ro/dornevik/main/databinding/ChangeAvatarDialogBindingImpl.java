package ro.dornevik.main.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.toolbox.ICTextView;

public class ChangeAvatarDialogBindingImpl extends ChangeAvatarDialogBinding  {

    // Mapping between local IDs and view IDs
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view ID to its slot in the array that mapBindings returns. Slot 0 is the root, so
     * the buttons use slots 1 to 4.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.local_button, 1);
        sViewsWithIds.put(R.id.camera_button, 2);
        sViewsWithIds.put(R.id.view_button, 3);
        sViewsWithIds.put(R.id.cancel_button, 4);
    }

    // Main view
    private final LinearLayout mRootLayout;
    
    // Dirty flags
    private long mDirtyFlags = -1;

    // Main constructor
    public ChangeAvatarDialogBindingImpl(DataBindingComponent bindings, View root) {
        // 5 is the array size: the root plus the four mapped buttons. Any new view ID mapped above
        // needs this raised.
        this(bindings, root, mapBindings(bindings, root, 5, sIncludes, sViewsWithIds));

    }

    // Used to init and find views by ID
    private ChangeAvatarDialogBindingImpl(DataBindingComponent bindings, View root, Object[] viewIds) {
        // Init views
        super(bindings, root, 0, 
            (ICTextView) viewIds[2],
            (ICTextView) viewIds[4],
            (ICTextView) viewIds[1],
            (ICTextView) viewIds[3]
        );
        // Store root view
        this.mRootLayout = (LinearLayout) viewIds[0];
        // Clearing the layout tag on the root leaves it free for setRootTag, which stores this
        // binding on the root view.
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
            // 2 is the only flag. The layout has no variables, so this only marks that a first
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
            // Nothing is bound here. Reading and clearing the flags only makes hasPendingBindings
            // return false after a pass.
            dirtyFlags = this.mDirtyFlags; 
            this.mDirtyFlags = 0; 
        }
    }

}
