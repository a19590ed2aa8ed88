/*
 * Shows a Place2 in the profile list as a cover image, a logo, a name and a category label line,
 * and turns a tap on the item into onPlaceClick. setPlace sets bit 0x1 and setListener sets bit
 * 0x2, while invalidateAll sets 0x4. executeBindings takes and clears the flags under the lock.
 * Bits 0x1 and 0x4 refresh the four views, and only 0x4 attaches the click listener to the root
 * LinearLayout.
 */
package ro.dornevik.main.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.net.Uri;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import ro.dornevik.main.listeners.PositionClickListener;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.profile.adapters.ProfileAdapter.ProfileActionListener;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class ProfileOfflinePlaceBindingImpl extends ProfileOfflinePlaceBinding implements PositionClickListener.PositionClickCallback {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    private long mDirtyFlags = -1L;
    // views
    private final LinearLayout root;
    private final ICSimpleDraweeView mboundView1;
    private final ICSimpleDraweeView mboundView2;
    private final ICTextView mboundView3;
    private final ICTextView mboundView4;
    private final View.OnClickListener mCallback7;

    public ProfileOfflinePlaceBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Five slots: 0 is the root, 1 the cover image, 2 the logo, 3 the name and 4 the category
        // labels. None is found by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ProfileOfflinePlaceBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        this.mboundView1 = (ICSimpleDraweeView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (ICSimpleDraweeView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (ICTextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (ICTextView) bindings[4];
        this.mboundView4.setTag(null);
        setRootTag(root);
        // Built with this object as its callback and id 1, and reused on every invalidation.
        mCallback7 = new PositionClickListener(this, 1);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Replaces pending bits. Mask 0x5 in executeBindings() still rebinds the place.
                mDirtyFlags = 0x4L;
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
    public void setListener(ProfileActionListener Listener) {
        this.mListener = Listener;
        synchronized(this) {
            // Bit 0x2 is in neither mask of executeBindings; onItemClick reads the listener field
            // when the tap happens.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }
    @Override
    public void setPlace(Place2 Place) {
        this.mPlace = Place;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and clearing in one synchronized block means a setter called during this pass
        // marks the next one and its bit is not dropped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Place2 place = mPlace;
        ProfileActionListener listener = mListener;
        String placeTitle = null;
        Uri placeImageURL = null;
        Uri placeLogoURL = null;
        String placeCategoriesLabel = null;

        // A null place leaves all four values null, and executeBindings still passes them to both
        // images and both texts.
        if ((dirtyFlags & 0x5L) != 0 && place != null) {
            placeImageURL = place.getSavedCoverUri();
            placeLogoURL = place.getSavedLogoUri();
            placeTitle = place.getName();
            placeCategoriesLabel = place.getCategoryLabels();
        }
        // The click target is the whole root, and only a full invalidation attaches it.
        if ((dirtyFlags & 0x4L) != 0) {
            this.root.setOnClickListener(mCallback7);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            this.mboundView1.setActualImage(placeImageURL);
            this.mboundView2.setActualImage(placeLogoURL);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, placeTitle);
            // The category labels are the one value this item shows beyond what the home-screen
            // place item shows.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, placeCategoriesLabel);
        }
    }

    @Override
    public final void onItemClick(int position, View view) {
        // localize variables for thread safety
        ProfileActionListener listener = mListener;
        Place2 place = mPlace;
        boolean listenerJavaLangObjectNull = false;

        listenerJavaLangObjectNull = (listener) != (null);
        // The place is forwarded even when it is null; only a null listener skips the call.
        if (listenerJavaLangObjectNull) {
            listener.onPlaceClick(place);
        }
    }
}
