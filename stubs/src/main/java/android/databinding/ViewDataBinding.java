// Stand-in for the data-binding runtime's ViewDataBinding: the base of the generated bindings. It maps
// the views of a bound layout by their tags ("layout/<name>_0" on the root, "binding_<n>" on the bound
// views) and by their ids, keeps the root, and runs a binding's pending changes on the main thread when
// a setter asks for a rebind, or at once through executePendingBindings.
package android.databinding;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewDataBinding {

    private final View mRoot;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private boolean mPendingRebind;

    private boolean mExecuting;

    private final Runnable mRebindRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (ViewDataBinding.this) {
                mPendingRebind = false;
            }
            executePendingBindings();
        }
    };

    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        mRoot = root;
    }

    /** Marks every expression dirty and asks for a rebind. */
    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    protected abstract void executeBindings();

    public View getRoot() {
        return mRoot;
    }

    /** Applies the pending changes now, on the calling thread. */
    public void executePendingBindings() {
        if (mExecuting) {
            requestRebind();
            return;
        }
        if (!hasPendingBindings()) {
            return;
        }
        mExecuting = true;
        try {
            executeBindings();
        } finally {
            mExecuting = false;
        }
    }

    /** Applies the pending changes on the main thread's next turn. */
    protected void requestRebind() {
        synchronized (this) {
            if (mPendingRebind) {
                return;
            }
            mPendingRebind = true;
        }
        mMainHandler.post(mRebindRunnable);
    }

    /** Keeps this binding on its root view, where the app's adapters read it back. */
    protected void setRootTag(View view) {
        view.setTag(this);
    }

    /** Tells the observers of a bound property of a change. No observer is ever registered here. */
    public void notifyPropertyChanged(int fieldId) {
    }

    protected static boolean safeUnbox(Boolean boxed) {
        return boxed != null && boxed;
    }

    protected static int getColorFromResource(View view, int resourceId) {
        return ContextCompat.getColor(view.getContext(), resourceId);
    }

    protected static Drawable getDrawableFromResource(View view, int resourceId) {
        return ContextCompat.getDrawable(view.getContext(), resourceId);
    }

    /**
     * Returns the layout's views by slot: a view tagged "layout/<name>_<n>" or "binding_<n>" takes slot
     * n, another view takes the slot that viewsWithIds gives its id. The first view found keeps a slot.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(root, bindings, viewsWithIds);
        return bindings;
    }

    private static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds) {
        Object tag = view.getTag();
        int index = -1;
        if (tag instanceof String && (((String) tag).startsWith("layout/") || ((String) tag).startsWith("binding_"))) {
            String text = (String) tag;
            index = Integer.parseInt(text.substring(text.lastIndexOf('_') + 1));
        } else if (viewsWithIds != null && view.getId() != View.NO_ID) {
            index = viewsWithIds.get(view.getId(), -1);
        }
        if (index >= 0 && index < bindings.length && bindings[index] == null) {
            bindings[index] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapBindings(group.getChildAt(i), bindings, viewsWithIds);
            }
        }
    }

    /** The layouts that a bound layout includes. No layout of this app includes another. */
    protected static class IncludedLayouts {
    }
}
