/*
 * Binds an Event2 into the profile's offline event item and routes taps to the
 * ProfileActionListener. setEvent sets bit 0x1 and setListener sets bit 0x2, while invalidateAll
 * sets 0x4. executeBindings reads and clears the bits under the lock. Bits 0x1 and 0x4 push the
 * cover URI, name, type label and the organizer/place line into the views, and only 0x4 attaches
 * the click listener to the inner RelativeLayout. onItemClick forwards the current event to the
 * current listener's onEventClick.
 */
package ro.dornevik.main.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.net.Uri;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.listeners.PositionClickListener;
import ro.dornevik.main.models.api.Event2;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.models.api.Place3;
import ro.dornevik.main.profile.adapters.ProfileAdapter.ProfileActionListener;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class ProfileOfflineEventBindingImpl extends ProfileOfflineEventBinding implements PositionClickListener.PositionClickCallback {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps the date ids to slots 6 to 8, after slots 0 to 5, which hold the root and the bound
        // views.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.date_day, 6);
        sViewsWithIds.put(R.id.date_month, 7);
        sViewsWithIds.put(R.id.date_detailed, 8);
    }
    private long mDirtyFlags = -1L;
    // views
    private final LinearLayout root;
    private final RelativeLayout mboundView01;
    private final ICTextView mboundView3;
    private final ICTextView mboundView4;
    private final ICTextView mboundView5;
    private final View.OnClickListener mCallback4;

    public ProfileOfflineEventBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Nine slots, one fewer than the home-screen event item, because only three ids are
        // registered here.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ProfileOfflineEventBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 6 is date_day, 8 is date_detailed and 7 is date_month, matching the puts above.
        // Changing either side alone assigns the wrong text views.
        super(bindingComponent, root, 0
            , (ICTextView) bindings[6]
            , (ICTextView) bindings[8]
            , (ICTextView) bindings[7]
            , (ICSimpleDraweeView) bindings[2]
            );
        this.image.setTag(null);
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        this.mboundView01 = (RelativeLayout) bindings[1];
        this.mboundView01.setTag(null);
        this.mboundView3 = (ICTextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (ICTextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (ICTextView) bindings[5];
        this.mboundView5.setTag(null);
        setRootTag(root);
        // Built with this object as its callback and id 1; executeBindings reattaches this same
        // instance on each invalidation.
        mCallback4 = new PositionClickListener(this, 1);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Replaces pending bits. Mask 0x5 in executeBindings() still rebinds the event.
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
    public void setEvent(Event2 Event) {
        this.mEvent = Event;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Override
    public void setListener(ProfileActionListener Listener) {
        this.mListener = Listener;
        synchronized(this) {
            // Bit 0x2 falls outside both masks in executeBindings. The listener is read only at
            // click time, so replacing it needs no view work.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The snapshot and the reset happen in one synchronized block, so a setter running during
        // this pass sets its bit for the next pass and the bit is not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Event2 event = mEvent;
        ProfileActionListener listener = mListener;
        Place2 eventOrganizer = null;
        Place3 eventPlace = null;
        String eventType = null;
        Uri eventImageURL = null;
        String eventTitle = null;
        String eventOrganizerTitleEventPlaceTitle = null;

        if ((dirtyFlags & 0x5L) != 0) {
                // With a null event, the image URI, title and type remain null and are still
                // written to the views.
                if (event != null) {
                    eventOrganizer = event.getOrganizer();
                    eventPlace = event.getLocation();
                    eventType = event.getEventTypeNameLabel();
                    eventImageURL = event.getSavedCoverUri();
                    eventTitle = event.getName();
                }
                String eventOrganizerTitle = eventOrganizer != null ? eventOrganizer.getName() : null;
                String eventPlaceTitle = eventPlace != null ? eventPlace.getName() : null;
                // Example: organizer name Club and location name Hall give "Club • Hall".
                eventOrganizerTitleEventPlaceTitle = (eventOrganizerTitle) + (" \u2022 ") + eventPlaceTitle;
        }
        if ((dirtyFlags & 0x5L) != 0) {
            this.image.setActualImage(eventImageURL);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, eventTitle);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, eventType);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView5, eventOrganizerTitleEventPlaceTitle);
        }
        // Only invalidation attaches the click listener; setting a new event does not touch it.
        if ((dirtyFlags & 0x4L) != 0) {
            this.mboundView01.setOnClickListener(mCallback4);
        }
    }

    @Override
    public final void onItemClick(int position, View view) {
        // localize variables for thread safety
        Event2 event = mEvent;
        ProfileActionListener listener = mListener;
        boolean listenerJavaLangObjectNull = false;

        // The event is forwarded even when it is null; only a null listener prevents the call.
        listenerJavaLangObjectNull = (listener) != (null);
        if (listenerJavaLangObjectNull) {
            listener.onEventClick(event);
        }
    }
}
