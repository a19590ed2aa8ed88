/*
 * Concrete binding for the city cover card. It maps the layout's views into an array, casts them
 * into the parent's fields, and copies the bound Listing's cover URL, logo URL, logo ratio and
 * name into the views. setCover and invalidateAll set dirty bits and request a rebind.
 * executeBindings later takes and clears those bits under the lock before it touches the views.
 */
package ro.dornevik.main.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.models.api.Listing;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class CityCardCoverTitleBindingImpl extends CityCardCoverTitleBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // logo_wrapper has an id but no binding expression, so it is listed here to land at index 4 of
    // the bindings array, which the constructor casts to cardView.
    sViewsWithIds.put(R.id.logo_wrapper, 4);
  }
  private final ICTextView titleText;
  private final RelativeLayout root;
  // Dirty bits: 0x1 cover, 0x2 everything
  private long mDirtyFlags = -1;

  public CityCardCoverTitleBindingImpl(DataBindingComponent bindingComponent, View root) {
    // 5 is the number of slots: indices 0 to 3 for the tagged binding views and 4 for
    // logo_wrapper.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private CityCardCoverTitleBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (ICSimpleDraweeView) bindings[1]
        , (ICSimpleDraweeView) bindings[2]
        , (CardView) bindings[4]
        );
    // The tags are cleared because mapBindings has already used them to locate the views.
    this.backgroundImage.setTag(null);
    this.thumbnailImage.setTag(null);
    this.root = (RelativeLayout) bindings[0];
    this.root.setTag(null);
    this.titleText = (ICTextView) bindings[3];
    this.titleText.setTag(null);
    setRootTag(root);
    // Everything is marked dirty, so the first pass fills the views even if setCover is never
    // called; with cover null they get null URLs, null text and ratio 0.
    invalidateAll();
  }

  public void invalidateAll() {
    synchronized(this) {
      // 0x2 lies inside the 0x3 mask tested in executeBindings(), so the first pass applies the whole cover.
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
  public void setCover(Listing cover) {
    this.cover = cover;
    synchronized(this) {
      // The OR keeps any bits already pending, so a setCover before the next pass merges with an
      // earlier invalidateAll instead of replacing it.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(5);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // The flags are copied and zeroed under the lock, so a setCover that arrives while the views
      // are being updated sets a fresh bit and causes another pass rather than being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // localize variables for thread safety
    java.lang.String coverBackgroundImageUrl = null;
    float coverLogoWidthCoverLogoHeight = 0f;
    java.lang.String coverLogoUrl = null;
    java.lang.String coverName = null;

    Listing cover = this.cover;

    if ((dirtyFlags & 0x3L) != 0) {
        // A null cover leaves the defaults in place, so the images and title are cleared rather
        // than keeping the previous listing's values.
        if (cover != null) {
            coverLogoWidthCoverLogoHeight = cover.getLogoRatio();
            coverBackgroundImageUrl = cover.getCoverUrl();
            coverName = cover.getName();
            coverLogoUrl = cover.getLogoUrl();
        }
    }
    if ((dirtyFlags & 0x3L) != 0) {
      this.backgroundImage.setActualImage(coverBackgroundImageUrl);
      this.thumbnailImage.setViewAspectRatio(coverLogoWidthCoverLogoHeight);
      this.thumbnailImage.setActualImage(coverLogoUrl);
      TextViewBindingAdapter.setText(this.titleText, coverName);
    }
  }

}
