/*
 * Concrete binding for the autocomplete layout that turns three variables into view state. loading
 * switches between the progress bar and the content wrapper, hideClear shows or hides the clear
 * label, and the listener is attached to that label. Each setter stores its value, ORs its dirty
 * bit under the object lock and requests a rebind. executeBindings then takes and clears the bits
 * and updates only the views whose mask overlaps them.
 */
package ro.dornevik.main.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.toolbox.EVProgressBar;
import ro.dornevik.main.toolbox.ICEditText;
import ro.dornevik.main.toolbox.ICTextView;

public class PopupLocationTagsBindingImpl extends PopupLocationTagsBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // These six views have ids but no expressions; they fill indices 4 to 9, after the tagged
    // views at 0 to 3.
    sViewsWithIds.put(R.id.select_page_wrapper, 4);
    sViewsWithIds.put(R.id.title, 5);
    sViewsWithIds.put(R.id.autocomplete_edit_text_wrapper, 6);
    sViewsWithIds.put(R.id.clear_button, 7);
    sViewsWithIds.put(R.id.autocomplete_edit_text, 8);
    sViewsWithIds.put(R.id.autocomplete_recycler, 9);
  }
  private final FrameLayout contentWrapper;
  private final ICTextView clearLabel;
  private final RelativeLayout root;
  // Dirty bits: 0x1 loading, 0x2 clearClickListener, 0x4 hideClear, 0x8 everything
  private long mDirtyFlags = -1;

  public PopupLocationTagsBindingImpl(DataBindingComponent bindingComponent, View root) {
    // 10 slots: the four tagged views plus the six id-only views listed above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }

  private PopupLocationTagsBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (ICEditText) bindings[8]
        , (RelativeLayout) bindings[6]
        , (RecyclerView) bindings[9]
        , (ImageView) bindings[7]
        , (EVProgressBar) bindings[1]
        , (LinearLayout) bindings[4]
        , (ICTextView) bindings[5]
        );
    this.progressBar.setTag(null);
    this.root = (RelativeLayout) bindings[0];
    this.root.setTag(null);
    this.contentWrapper = (FrameLayout) bindings[2];
    this.contentWrapper.setTag(null);
    this.clearLabel = (ICTextView) bindings[3];
    this.clearLabel.setTag(null);
    setRootTag(root);
    // The first pass applies the defaults: loading false shows the content and hides the progress
    // bar, hideClear false shows the clear label, and a null listener is set on it.
    invalidateAll();
  }

  public void invalidateAll() {
    synchronized(this) {
      // 0x8 falls inside every mask tested in executeBindings(): 0x9, 0xc and 0xa.
      mDirtyFlags = 0x8L;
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
  public void setLoading(boolean loading) {
    this.loading = loading;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(11);
    super.requestRebind();
  }

  @Override
  public void setClearClickListener(View.OnClickListener clearClickListener) {
    this.clearClickListener = clearClickListener;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(2);
    super.requestRebind();
  }

  @Override
  public void setHideClear(boolean hideClear) {
    this.hideClear = hideClear;
    synchronized(this) {
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(15);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      // Clearing the flags under the lock lets a setter that runs during the update schedule
      // another pass instead of being dropped.
      mDirtyFlags = 0;
    }
    // localize variables for thread safety
    boolean loading = false;
    android.view.View.OnClickListener clearClickListener = null;
    boolean hideClear = false;
    int progressBarSetVisibilityViewGoneViewVisibility0 = 0;
    int contentWrapperSetVisibilityViewVisibleViewGone0 = 0;
    int hideClearTrueViewVisibleViewGone = 0;

    loading = this.loading;
    clearClickListener = this.clearClickListener;
    hideClear = this.hideClear;

    // Mask 0x9 matches a change to loading or a full invalidate.
    if ((dirtyFlags & 0x9L) != 0) {
      if((dirtyFlags & 0x9L) != 0) {
        if(loading) {
            dirtyFlags |= 0x20L;
            dirtyFlags |= 0x200L;
        }
        else {
            dirtyFlags |= 0x10L;
            dirtyFlags |= 0x100L;
        }
      }
      // Example: setLoading(true) sets 0x1, so progressBar becomes VISIBLE and contentWrapper
      // GONE; the two views always get opposite visibilities.
      progressBarSetVisibilityViewGoneViewVisibility0 = ((loading) ? (View.VISIBLE) : (View.GONE));
      contentWrapperSetVisibilityViewVisibleViewGone0 = ((loading) ? (View.GONE) : (View.VISIBLE));
    }
    // Mask 0xc matches a change to hideClear or a full invalidate; true gives GONE, false gives
    // VISIBLE.
    if ((dirtyFlags & 0xcL) != 0) {
      if((dirtyFlags & 0xcL) != 0) {
        if(hideClear != true) {
            dirtyFlags |= 0x40L;
        }
        else {
            dirtyFlags |= 0x80L;
        }
      }

        hideClearTrueViewVisibleViewGone = ((hideClear != true) ? (View.VISIBLE) : (View.GONE));
    }
    // Views are written only after every value is computed, and each group uses the same mask as
    // its computation, so views whose inputs did not change are left alone.
    if ((dirtyFlags & 0x9L) != 0) {
      this.progressBar.setVisibility(progressBarSetVisibilityViewGoneViewVisibility0);
      this.contentWrapper.setVisibility(contentWrapperSetVisibilityViewVisibleViewGone0);
    }
    if ((dirtyFlags & 0xcL) != 0) {
      this.clearLabel.setVisibility(hideClearTrueViewVisibleViewGone);
    }
    // Mask 0xa means only a listener change or a full invalidate re-attaches the listener;
    // setHideClear alone leaves it untouched.
    if ((dirtyFlags & 0xaL) != 0) {
      this.clearLabel.setOnClickListener(clearClickListener);
    }
  }

}
