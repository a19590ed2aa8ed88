/*
 * Binds the loading flag to the visibility of the web view and the loading container. setLoading
 * stores the flag, sets dirty bit 0x1 and requests a rebind, while invalidateAll sets 0x2.
 * executeBindings acts when either bit is set and computes both visibilities from the same flag,
 * so the two views always change together.
 */
package ro.dornevik.main.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import net.dornevik.android.explorero.R;

public class PrivacyPolicyAlertDialogBindingImpl extends PrivacyPolicyAlertDialogBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Only the progress bar is found by id, in slot 3. Slot 1 (the web view) and slot 2 (the
        // loading container) carry bound expressions and are found through their layout tags
        // instead.
        sViewsWithIds.put(R.id.loading_screen_progress_bar, 3);
    }

    private final FrameLayout root;
    private long dirtyFlags = -1L;

    public PrivacyPolicyAlertDialogBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private PrivacyPolicyAlertDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (RelativeLayout) bindings[2]
            , (ProgressBar) bindings[3]
            , (WebView) bindings[1]
            );
        // Clears the lookup tags on the views that were found by tag. The progress bar, found by
        // id, is left alone.
        this.loadingContainer.setTag(null);
        this.root = (FrameLayout) bindings[0];
        this.root.setTag(null);
        this.webView.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {

            // 0x2 lies inside the 0x3 mask in executeBindings, so a full invalidate refreshes both
            // visibilities even if setLoading was never called, using the default value false.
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
    public void setLoading(boolean loading) {
        this.loading = loading;

        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        boolean loading = this.loading;
        int loadingContainerVisibilityViewGoneLoadingContainerVisibilityViewVISIBLE = 0;
        int webViewVisibilityViewVISIBLEWebViewVisibilityViewGNE = 0;

        // Both values come from the one flag, so after each pass exactly one of the two views is
        // VISIBLE and the other is GONE.
        if ((dirtyFlags & 0x3L) != 0) {



                // read loading ? View.GONE : View.VISIBLE
                loadingContainerVisibilityViewGoneLoadingContainerVisibilityViewVISIBLE = ((loading) ? (View.GONE) : (View.VISIBLE));
                // read loading ? View.VISIBLE : View.GONE
                webViewVisibilityViewVISIBLEWebViewVisibilityViewGNE = ((loading) ? (View.VISIBLE) : (View.GONE));
            if((dirtyFlags & 0x3L) != 0) {
                if(loading) {
                        dirtyFlags |= 0x8L;
                                    dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x4L;
                                    dirtyFlags |= 0x10L;
                }
            }
        }
        // Unlike INVISIBLE, GONE also removes the hidden view from layout, so the visible view can
        // take its space.
        if ((dirtyFlags & 0x3L) != 0) {
            // read loading ? View.GONE : View.VISIBLE

            this.loadingContainer.setVisibility(loadingContainerVisibilityViewGoneLoadingContainerVisibilityViewVISIBLE);
            // read loading ? View.VISIBLE : View.GONE

            this.webView.setVisibility(webViewVisibilityViewVISIBLEWebViewVisibilityViewGNE);
        }
    }
}
