/*
 * Renders one month cell of the date bar from the bound SmartDate and selection flag, and reports
 * clicks to the month-selection listener. Each setter stores its value, ORs a bit into mDirtyFlags
 * (1 date, 2 listener, 4 selected, 8 position, 16 full refresh) and requests a rebind.
 * executeBindings later snapshots and clears those bits under the lock and updates only the views
 * whose inputs changed. No view depends on the listener or position; onItemClick reads them when
 * the click happens.
 */
package ro.dornevik.main.databinding;

import android.content.res.ColorStateList;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.Converters;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.adapters.event.MonthAdapter;
import ro.dornevik.main.listeners.PositionClickListener;
import ro.dornevik.main.helpers.date.SmartDate;
import ro.dornevik.main.toolbox.ICTextView;

public class EventsDateBarListItemBindingImpl extends EventsDateBarListItemBinding implements PositionClickListener.PositionClickCallback {

    // Mapping between local IDs and view IDs
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // With no id map, the view slots filled by mapBindings are only the tagged views: 0 root,
        // 1 container, 2 title, 3 subtitle.
        sViewsWithIds = null;
    }

    // Main view
    private final RelativeLayout root;

    private final ICTextView title;

    private final ICTextView subtitle;

    private final LinearLayout container;

    /**
     * Created once in the constructor; because the instance never changes, it is attached to
     * container only on a full refresh (bit 16).
     */
    private final View.OnClickListener clickListener;
    
    // Dirty flags
    private long mDirtyFlags = -1;

    // Main constructor
    public EventsDateBarListItemBindingImpl(DataBindingComponent bindings, View root) {
        this(bindings, root, mapBindings(bindings, root, 4, sIncludes, sViewsWithIds));

    }

    // Used to init and find views by ID
    private EventsDateBarListItemBindingImpl(DataBindingComponent bindings, View root, Object[] viewIds) {
        // Init views
        super(bindings, root, 0);
        // Save views by ID
        this.container = (LinearLayout) viewIds[1];
        this.container.setTag(null);
        this.title = (ICTextView) viewIds[2];
        this.title.setTag(null);
        this.subtitle = (ICTextView) viewIds[3];
        this.subtitle.setTag(null);
        // Get root layout
        this.root = (RelativeLayout) viewIds[0];
        this.root.setTag(null);
        // Tag root view with this binding
        setRootTag(root);
        // Click listener forwarding to this binding's callback
        this.clickListener = new PositionClickListener(this, 1);
        // Initially render bindings
        invalidateAll();
    }

    // Mark bindings as 'dirty' so we can be rendered again
    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 16 makes every section of executeBindings run, including the one-time
            // click-listener hookup.
            mDirtyFlags = 16;
        }
        requestRebind();
    }

    // Check if we have any pending bindings
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from any setter or invalidateAll until the next executeBindings clears the
            // flags.
            if (mDirtyFlags != 0) { return true; }
        }
        return false;
    }

    @Override
    public void setDateItem(SmartDate dateItem) {
        this.dateItem = dateItem;
        synchronized(this) {
            // Bit 1 feeds the 0x11 mask, which re-renders the title, subtitle and subtitle
            // visibility.
            mDirtyFlags |= 1;
        }
        // Notify object change
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public void setListener(MonthAdapter.OnMonthSelectedListener dateBarListener) {
        this.dateBarListener = dateBarListener;
        synchronized(this) {
            // Bit 2 changes no view; onItemClick reads the listener field directly when a click
            // arrives.
            mDirtyFlags |= 2;
        }
        // Notify object change
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        synchronized(this) {
            mDirtyFlags |= 4;
        }
        // Notify object change
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
        synchronized(this) {
            // Bit 8, like bit 2, only matters at click time, when onItemClick passes position to
            // the listener.
            mDirtyFlags |= 8;
        }
        // Notify object change
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    // Render bindings; bits above 16 only mark which branch each expression takes
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = this.mDirtyFlags; 
            // Snapshot and clear under the lock, so a concurrent setter's bit lands either in this
            // pass or stays set for the next one.
            this.mDirtyFlags = 0; 
        }
        SmartDate dateItem = this.dateItem;
        MonthAdapter.OnMonthSelectedListener dateBarListener = this.dateBarListener;
        boolean selected = this.selected;
        int position = this.position;
        long dateItemDirty = dirtyFlags & 0x11L;
        int subtitleVisibility = 0;
        boolean firstOfMonth;
        String monthText;
        if (dateItemDirty != 0L) {
            String month;
            if (dateItem != null) {
                month = dateItem.formatMonthShort();
                firstOfMonth = dateItem.isFirstOfMonth();
            } else {
                month = null;
                firstOfMonth = false;
            }
            if (dateItemDirty != 0L) {
                if (firstOfMonth) {
                    // Branch bits: 0x100 and 0x1000 for a first-of-month date, 0x80 and 0x800
                    // otherwise; only 0x80 is read again, to decide whether the year is fetched.
                    dirtyFlags = dirtyFlags | 0x100L | 0x1000L;
                } else {
                    dirtyFlags = dirtyFlags | 0x80L | 0x800L;
                }
            }
            monthText = month != null ? month.toUpperCase() : null;
            if (firstOfMonth) {
                // 8 is View.GONE; otherwise the default 0 (VISIBLE) keeps the year line shown.
                subtitleVisibility = 8;
            }
        } else {
            monthText = null;
            firstOfMonth = false;
        }
        long selectedDirty = dirtyFlags & 0x14L;
        Drawable background;
        ColorStateList titleColors;
        ColorStateList subtitleColors;
        if (selectedDirty != 0L) {
            if (selectedDirty != 0L) {
                if (selected) {
                    dirtyFlags = dirtyFlags | 0x40L | 0x400L | 0x4000L;
                } else {
                    dirtyFlags = dirtyFlags | 0x20L | 0x200L | 0x2000L;
                }
            }
            // Selection swaps the background drawable, and the text colours switch between
            // nav_bar_bg_color (selected) and nav_bar_items_color (unselected).
            background = selected ? getDrawableFromResource(root, R.drawable.ev_events_date_bar_selected_bg)
                    : getDrawableFromResource(root, R.drawable.ev_events_date_bar_unselected_bg);
            int titleColor = selected ? getColorFromResource(title, R.color.nav_bar_bg_color) : getColorFromResource(title, R.color.nav_bar_items_color);
            int subtitleColor = selected ? getColorFromResource(this.subtitle, R.color.nav_bar_bg_color) : getColorFromResource(this.subtitle, R.color.nav_bar_items_color);
            titleColors = Converters.convertColorToColorStateList(titleColor);
            subtitleColors = Converters.convertColorToColorStateList(subtitleColor);
        } else {
            subtitleColors = null;
            titleColors = null;
            background = null;
        }
        // The short year is fetched only for a non-first-of-month date (bit 0x80); a null date
        // leaves it null.
        String yearText = (dirtyFlags & 0x80L) != 0L && dateItem != null ? dateItem.toShortYear() : null;
        long dateItemDirtyAgain = 0x11L & dirtyFlags;
        if (dateItemDirtyAgain != 0L) {
            if (firstOfMonth) {
                // Example: with isFirstOfMonth true, the title gets the uppercased month and the
                // subtitle gets "" and is GONE; with it false, the subtitle gets toShortYear() and
                // stays visible.
                yearText = "";
            }
        } else {
            yearText = null;
        }
        // Example: after only setSelected(true) the flags are 4, so only this block runs; the
        // texts and the listener hookup are skipped.
        if ((0x14L & dirtyFlags) != 0L) {
            ViewBindingAdapter.setBackground(root, background);
            title.setTextColor(titleColors);
            this.subtitle.setTextColor(subtitleColors);
        }
        if ((dirtyFlags & 0x10L) != 0L) {
            // A date or selection change alone leaves the already attached listener in place.
            container.setOnClickListener(clickListener);
        }
        if (dateItemDirtyAgain != 0L) {
            TextViewBindingAdapter.setText(title, monthText);
            TextViewBindingAdapter.setText(this.subtitle, yearText);
            this.subtitle.setVisibility(subtitleVisibility);
        }
    }

    // Listeners function
    @Override
    public final void onItemClick(int sourceId, View callbackArg) {
        SmartDate dateItem = this.dateItem;
        MonthAdapter.OnMonthSelectedListener dateBarListener = this.dateBarListener;
        int position = this.position;

        // If we have a listener assigned
        if (dateBarListener != null) {
            // The cell reports its current date and position at click time; with no listener set,
            // the click is ignored.
            dateBarListener.onMonthSelected(dateItem, position);
        }
    }

}
