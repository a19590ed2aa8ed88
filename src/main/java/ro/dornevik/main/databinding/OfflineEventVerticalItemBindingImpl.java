/*
 * Binds an Event2 into the vertical event item. setEvent and setListener each store their
 * argument, set a dirty bit and request a rebind. executeBindings later reads and clears the bits
 * under the object's lock, then copies the event's cover URI, name, type label and organizer/place
 * line into the views. Bit 0x1 marks a new event, 0x2 a new listener and 0x4 a full invalidation;
 * the views follow bits 0x1 and 0x4, while the click listener on the inner RelativeLayout is
 * attached only on invalidation. Clicks reach onItemClick, which forwards the current event to the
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
import ro.dornevik.main.controllers.offline.OfflineHomeFragment.HomeNavigator;
import ro.dornevik.main.models.api.Event2;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.models.api.Place3;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class OfflineEventVerticalItemBindingImpl extends OfflineEventVerticalItemBinding implements PositionClickListener.PositionClickCallback {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps the date views' ids to slots 6 to 9 of the bindings array, after slots 0 to 5, which
     * hold the root and the bound views.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.date_wrapper, 6);
        sViewsWithIds.put(R.id.date_day, 7);
        sViewsWithIds.put(R.id.date_month, 8);
        sViewsWithIds.put(R.id.date_detailed, 9);
    }
    /**
     * Starts with every bit set, but the constructor's invalidateAll replaces this with 0x4 before
     * any binding pass runs.
     */
    private long mDirtyFlags = -1L;
    // views
    private final LinearLayout root;
    private final RelativeLayout mboundView01;
    private final ICTextView mboundView3;
    private final ICTextView mboundView4;
    private final ICTextView mboundView5;
    private final View.OnClickListener mCallback17;

    public OfflineEventVerticalItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private OfflineEventVerticalItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The argument order follows the ids above: slot 7 is date_day, 9 is date_detailed, 8 is
        // date_month and 6 is date_wrapper. Changing sViewsWithIds without changing these casts
        // hands the wrong views to the fields.
        super(bindingComponent, root, 0
            , (ICTextView) bindings[7]
            , (ICTextView) bindings[9]
            , (ICTextView) bindings[8]
            , (LinearLayout) bindings[6]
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
        // Created once and reused, with this object as its callback and id 1. executeBindings
        // attaches this same instance whenever bit 0x4 is set.
        mCallback17 = new PositionClickListener(this, 1);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Assigning rather than OR-ing drops pending bits. That loses nothing, because executeBindings()
                // treats 0x4 as covering the event fields (mask 0x5).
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
            // The flag is set under the same lock that executeBindings() uses to read and clear the flags.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Override
    public void setListener(HomeNavigator Listener) {
        this.mListener = Listener;
        synchronized(this) {
            // No mask in executeBindings includes bit 0x2. The listener is read only when a click
            // arrives, so replacing it needs no view update.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking the snapshot and clearing it in one synchronized block means a setter that runs
        // during this pass sets its bit for the next pass, and the bit is not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Event2 event = mEvent;
        HomeNavigator listener = mListener;
        Place2 eventOrganizer = null;
        Place3 eventPlace = null;
        String eventType = null;
        Uri eventImageURL = null;
        String eventTitle = null;
        String eventOrganizerTitleEventPlaceTitle = null;

        if ((dirtyFlags & 0x5L) != 0) {
                // With a null event, the image URI, title and type stay null and are still written
                // to the views.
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
        // Only a full invalidation reattaches the click listener. A new event or a new listener
        // leaves the attached instance in place.
        if ((dirtyFlags & 0x4L) != 0) {
            this.mboundView01.setOnClickListener(mCallback17);
        }
    }

    @Override
    public final void onItemClick(int position, View view) {
        // localize variables for thread safety
        Event2 event = mEvent;
        HomeNavigator listener = mListener;
        boolean listenerJavaLangObjectNull = false;

        // The event is passed on even when it is null; only a null listener stops the call.
        listenerJavaLangObjectNull = (listener) != (null);
        if (listenerJavaLangObjectNull) {
            listener.onEventClick(event);
        }
    }
}
