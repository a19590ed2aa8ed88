/*
 * Fills one event row from an Event2: cover and badge images, category label, date boxes, dates
 * text, host or location line, subevent counter and title, and routes clicks on the details area
 * to the supplied listener. setEvent and setClickListener store their value, OR in bit 1 or 2 and
 * request a rebind; invalidateAll sets bit 4 for a full refresh. executeBindings snapshots the
 * bits and derives every display value when bit 1 or 4 is set. It records each condition's outcome
 * as a branch bit, then uses those bits to fetch only the date, location and host strings the
 * chosen branches need.
 */
package ro.dornevik.main.databinding;

import android.content.res.Resources;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.Locale;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.date.DateRange;
import ro.dornevik.main.helpers.date.SmartDate;
import ro.dornevik.main.models.api.Badge;
import ro.dornevik.main.models.api.Event2;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.models.api.Place3;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class EventsGenericListItemBindingImpl extends EventsGenericListItemBinding  {

    // Mapping between local IDs and view IDs
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Two views with no binding expressions are found by id into slots 14 and 15, which become
        // detailsRow and dummyText in the base class.
        sViewsWithIds.put(R.id.details_wrapper, 14);
        sViewsWithIds.put(R.id.dummy_text, 15);
    }

    // Main view
    private final FrameLayout rootFrame;

    private final ICTextView dateLabel;

    private final ICTextView durationLabel;

    private final ICTextView moreEventsText;

    private final RelativeLayout detailsWrapper;
    
    // Dirty flags
    private long mDirtyFlags = -1;

    // Main constructor
    public EventsGenericListItemBindingImpl(DataBindingComponent bindings, View root) {
        // 16 slots: 0 to 13 are the views cast in the private constructor, 14 and 15 the id-mapped
        // ones.
        this(bindings, root, mapBindings(bindings, root, 16, sIncludes, sViewsWithIds));

    }

    // Used to init and find views by ID
    private EventsGenericListItemBindingImpl(DataBindingComponent bindings, View root, Object[] viewIds) {
        // Init views
        super(bindings, root, 0, 
            (ICSimpleDraweeView) viewIds[5],
            (ICTextView) viewIds[4],
            (LinearLayout) viewIds[3],
            (ICTextView) viewIds[8],
            (ICTextView) viewIds[12],
            (ICTextView) viewIds[9],
            (LinearLayout) viewIds[7],
            (LinearLayout) viewIds[14],
            (ICTextView) viewIds[15],
            (ICSimpleDraweeView) viewIds[2],
            (ICTextView) viewIds[10]
        );
        // Tags are cleared on every view the bindings use; detailsRow and dummyText, which no
        // expression uses, are left untouched.
        this.thumbnail.setTag(null);
        this.subtitle.setTag(null);
        this.dateBoxWrapper.setTag(null);
        this.dateText.setTag(null);
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        this.dateBox.setTag(null);
        this.cover.setTag(null);
        // Get root layout
        this.rootFrame = (FrameLayout) viewIds[0];
        this.rootFrame.setTag(null);
        // Save views by ID
        this.detailsWrapper = (RelativeLayout) viewIds[1];
        this.detailsWrapper.setTag(null);
        this.dateLabel = (ICTextView) viewIds[11];
        this.dateLabel.setTag(null);
        this.durationLabel = (ICTextView) viewIds[13];
        this.durationLabel.setTag(null);
        this.moreEventsText = (ICTextView) viewIds[6];
        this.moreEventsText.setTag(null);
        this.moreEventsLabel.setTag(null);
        // Tag root view with this binding
        setRootTag(root);
        // Initially render bindings
        invalidateAll();
    }

    // Mark bindings as 'dirty' so we can be rendered again
    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 4 enables both the event section (mask 5) and the listener hookup (mask 6).
            mDirtyFlags = 4;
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

    @Override
    public void setEvent(Event2 event) {
        this.event = event;
        synchronized(this) {
            // Bit 1 re-renders every event-derived view on the next pass.
            mDirtyFlags |= 1;
        }
        // Notify object change
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        synchronized(this) {
            // Bit 2 only reattaches the click listener to detailsWrapper.
            mDirtyFlags |= 2;
        }
        // Notify object change
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    // Render bindings; bits above 4 only mark which branch each expression takes
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = this.mDirtyFlags; 
            // Snapshot and clear under the lock, so a concurrent setter's bit lands either in this
            // pass or stays set for the next one.
            this.mDirtyFlags = 0; 
        }
        Event2 event = this.event;
        View.OnClickListener clickListener = this.clickListener;
        // 5 is bit 1 (event) or bit 4 (full refresh); every text, image, width and visibility
        // below depends on it.
        long eventDirty = dirtyFlags & 5L;
        Place2 host;
        String category;
        boolean hostIsNull;
        String moreEventsString;
        boolean categoryIsNull;
        boolean isGroup;
        boolean sameMonth;
        int moreEventsVisibility;
        boolean singleDay;
        float dateBoxWidth;
        String badgeTitle;
        String categoryUpper;
        String coverUrl;
        int badgeVisibility;
        String badgeIcon;
        String title;
        if (eventDirty != 0L) {
            int subeventCount;
            Badge badge;
            DateRange dates;
            Boolean group;
            if (event != null) {
                host = event.getHost();
                subeventCount = event.getSubeventsCount();
                badge = event.getBadge();
                category = event.getEventTypeNameLabel();
                coverUrl = event.getCoverUrl();
                dates = event.getDateRange();
                group = event.getIsGroup();
                title = event.getName();
            } else {
                // A null event is treated as an empty one: no host, badge, category, dates or
                // subevents.
                host = null;
                badge = null;
                category = null;
                coverUrl = null;
                dates = null;
                group = null;
                title = null;
                subeventCount = 0;
            }
            hostIsNull = host == null;
            // The count is formatted into more_events_text even when it is zero; in that case the
            // visibility, not the text, hides it.
            moreEventsString = moreEventsText.getResources().getString(R.string.more_events_text, Integer.valueOf(subeventCount));
            boolean hasSubevents = subeventCount > 0;
            boolean badgeIsNull = badge == null;
            categoryIsNull = category == null;
            // safeUnbox turns a null Boolean into false, so an event with no group flag is treated
            // as not grouped.
            isGroup = ViewDataBinding.safeUnbox(group);
            if (eventDirty != 0L) {
                if (hostIsNull) {
                    // Host bits: 0x40 (no host) later loads the location address and 0x20 (host
                    // present) loads the host name, so only one of the two lookups runs.
                    dirtyFlags |= 0x40L;
                } else {
                    dirtyFlags |= 0x20L;
                }
            }
            if ((dirtyFlags & 5L) != 0L) {
                if (hasSubevents) {
                    dirtyFlags |= 0x400L;
                } else {
                    dirtyFlags |= 0x200L;
                }
            }
            if ((dirtyFlags & 5L) != 0L) {
                if (badgeIsNull) {
                    dirtyFlags |= 0x100000L;
                } else {
                    dirtyFlags |= 0x80000L;
                }
            }
            if ((dirtyFlags & 5L) != 0L) {
                if (categoryIsNull) {
                    dirtyFlags |= 0x40000L;
                } else {
                    dirtyFlags |= 0x20000L;
                }
            }
            if ((dirtyFlags & 5L) != 0L) {
                if (isGroup) {
                    // 0x2000 (not a group) is what later allows event.getDateText(); a group gets
                    // the multiple_dates string instead.
                    dirtyFlags |= 0x4000L;
                } else {
                    dirtyFlags |= 0x2000L;
                }
            }
            if (badge != null) {
                badgeIcon = badge.getIcon();
                badgeTitle = badge.getLabel();
            } else {
                badgeIcon = null;
                badgeTitle = null;
            }
            categoryUpper = category != null ? category.toUpperCase() : null;
            long durationHours;
            if (dates != null) {
                sameMonth = dates.isSameMonth();
                durationHours = dates.durationHours();
            } else {
                durationHours = 0L;
                sameMonth = false;
            }
            if ((dirtyFlags & 5L) != 0L) {
                if (sameMonth) {
                    // 0x1000 marks the same month and 0x800 different months; 0x800 later makes
                    // the month box show a start-to-end month range.
                    dirtyFlags |= 0x1000L;
                } else {
                    dirtyFlags |= 0x800L;
                }
            }
            // 8 is View.GONE and 0 is VISIBLE: the badge wrapper shows only when there is a badge,
            // and the subevent counter only when the count is above zero.
            badgeVisibility = 8;
            moreEventsVisibility = hasSubevents ? 0 : 8;
            if (!badgeIsNull) {
                badgeVisibility = 0;
            }
            // Anything under 24 hours is single-day. At 23 hours the box gets the single width and
            // one day number; at 24 it gets the wider box and a day range. Null dates mean 0
            // hours, so they count as single-day.
            singleDay = durationHours < 24L;
            if ((dirtyFlags & 5L) != 0L) {
                if (singleDay) {
                    // Single-day sets 0x10 and 0x10000; multi-day sets 8 and 0x8000, and 0x8000
                    // later builds the day range.
                    dirtyFlags = dirtyFlags | 0x10L | 0x10000L;
                } else {
                    dirtyFlags = dirtyFlags | 8L | 0x8000L;
                }
            }
            Resources resources;
            int widthDimen;
            if (singleDay) {
                resources = dateBox.getResources();
                widthDimen = R.dimen.ec_events_date_box_single_width;
            } else {
                resources = dateBox.getResources();
                widthDimen = R.dimen.ec_events_date_box_multiple_width;
            }
            // getDimension returns pixels, and this value is passed to ViewUtils.setWidth for
            // dateBox.
            dateBoxWidth = resources.getDimension(widthDimen);
        } else {
            categoryUpper = null;
            moreEventsString = null;
            title = null;
            badgeIcon = null;
            host = null;
            coverUrl = null;
            category = null;
            badgeTitle = null;
            moreEventsVisibility = 0;
            dateBoxWidth = 0.0F;
            singleDay = false;
            categoryIsNull = false;
            isGroup = false;
            sameMonth = false;
            hostIsNull = false;
            badgeVisibility = 0;
        }
        String locationAddress;
        // Reached only when the event has no host, so the address becomes the fallback place line.
        if ((dirtyFlags & 0x40L) != 0L) {
            Place3 location;
            if (event != null) {
                location = event.getLocation();
            } else {
                location = null;
            }
            if (location != null) {
                locationAddress = location.getAddress();
            } else {
                locationAddress = null;
            }
        } else {
            locationAddress = null;
        }
        String startMonthWithSpacing;
        String startDayWithSeparator;
        String monthText;
        String dayText;
        // 0x19800 covers all four date-branch bits, so the start date is read whenever the event
        // section ran.
        if ((dirtyFlags & 0x19800L) != 0L) {
            SmartDate dateStart;
            if (event != null) {
                dateStart = event.getStartDateTime();
            } else {
                dateStart = null;
            }
            if ((dirtyFlags & 0x1800L) != 0L) {
                String startMonth;
                if (dateStart != null) {
                    startMonth = dateStart.formatMonthShort();
                } else {
                    startMonth = null;
                }
                if (startMonth != null) {
                    monthText = startMonth.toUpperCase(Locale.ROOT);
                } else {
                    monthText = null;
                }
                // For different months, six trailing spaces separate the start month from the end
                // month appended later.
                if ((dirtyFlags & 0x800L) != 0L) {
                    startMonthWithSpacing = monthText + "      ";
                } else {
                    startMonthWithSpacing = null;
                }
            } else {
                startMonthWithSpacing = null;
                monthText = null;
            }
            if ((dirtyFlags & 0x18000L) != 0L) {
                if (dateStart != null) {
                    dayText = dateStart.formatDay();
                } else {
                    dayText = null;
                }
                if ((dirtyFlags & 0x8000L) != 0L) {
                    // For multi-day events, " - " separates the start day from the end day
                    // appended later.
                    startDayWithSeparator = dayText + " - ";
                } else {
                    startDayWithSeparator = null;
                }
            } else {
                startDayWithSeparator = null;
                dayText = null;
            }
        } else {
            startMonthWithSpacing = null;
            startDayWithSeparator = null;
            monthText = null;
            dayText = null;
        }
        boolean categoryEmpty;
        if ((dirtyFlags & 0x20000L) != 0L && category != null) {
            categoryEmpty = category.isEmpty();
        } else {
            categoryEmpty = false;
        }
        String datesText = (dirtyFlags & 0x2000L) != 0L && event != null ? event.getDateText() : null;
        String monthRangeText;
        String dayRangeText;
        if ((dirtyFlags & 0x8800L) != 0L) {
            SmartDate dateEnd;
            if (event != null) {
                dateEnd = event.getEndDateTime();
            } else {
                dateEnd = null;
            }
            if ((dirtyFlags & 0x800L) != 0L) {
                String endMonth;
                if (dateEnd != null) {
                    endMonth = dateEnd.formatMonthShort();
                } else {
                    endMonth = null;
                }
                String endMonthUpper;
                if (endMonth != null) {
                    endMonthUpper = endMonth.toUpperCase(Locale.ROOT);
                } else {
                    endMonthUpper = null;
                }
                // Example: if formatMonthShort gives "Mar" and "Apr", the month box reads "MAR
                // APR"; an event within one month keeps just "MAR".
                monthRangeText = startMonthWithSpacing + endMonthUpper;
            } else {
                monthRangeText = null;
            }
            // Example: if formatDay gives "30" and "2", a multi-day event shows "30 - 2", while a
            // single-day one keeps "30".
            dayRangeText = (dirtyFlags & 0x8000L) != 0L ? startDayWithSeparator + (dateEnd != null ? dateEnd.formatDay() : null) : null;
        } else {
            monthRangeText = null;
            dayRangeText = null;
        }
        String hostTitle = (0x20L & dirtyFlags) != 0L && host != null ? host.getName() : null;
        long eventDirtyAgain = dirtyFlags & 5L;
        int titleLines;
        String placeText;
        if (eventDirtyAgain != 0L) {
            // Host name when there is a host, otherwise the location address; either may be null.
            placeText = hostIsNull ? locationAddress : hostTitle;
            if (!sameMonth) {
                monthText = monthRangeText;
            }
            if (isGroup) {
                datesText = getRoot().getContext().getString(R.string.multiple_dates);
            }
            if (!singleDay) {
                dayText = dayRangeText;
            }
            if (categoryIsNull) {
                // A null category counts as empty, just as an empty string does.
                categoryEmpty = true;
            }
            if (eventDirtyAgain != 0L) {
                if (categoryEmpty) {
                    dirtyFlags |= 0x100L;
                } else {
                    dirtyFlags |= 0x80L;
                }
            }
            // With no category label the title may use two lines, otherwise one; this value drives
            // setLines on moreEventsLabel.
            titleLines = categoryEmpty ? 2 : 1;
        } else {
            dayText = null;
            datesText = null;
            monthText = null;
            placeText = null;
            titleLines = 0;
        }
        // Mask 5 again: all event-derived values are applied together, so a listener-only change
        // (bit 2) leaves them as they are.
        if ((5L & dirtyFlags) != 0L) {
            this.thumbnail.setActualImage(badgeIcon);
            TextViewBindingAdapter.setText(this.subtitle, badgeTitle);
            this.dateBoxWrapper.setVisibility(badgeVisibility);
            TextViewBindingAdapter.setText(this.dateText, dayText);
            TextViewBindingAdapter.setText(this.titleText, datesText);
            TextViewBindingAdapter.setText(this.subtitleText, monthText);
            ViewUtils.setWidth(this.dateBox, dateBoxWidth);
            this.cover.setActualImage(coverUrl);
            TextViewBindingAdapter.setText(this.dateLabel, categoryUpper);
            TextViewBindingAdapter.setText(this.durationLabel, placeText);
            TextViewBindingAdapter.setText(this.moreEventsText, moreEventsString);
            this.moreEventsText.setVisibility(moreEventsVisibility);
            TextViewBindingAdapter.setText(this.moreEventsLabel, title);
            this.moreEventsLabel.setLines(titleLines);
        }
        if ((dirtyFlags & 6L) != 0L) {
            // Runs on bit 2 or 4; a null listener removes any previous click handler.
            this.detailsWrapper.setOnClickListener(clickListener);
        }
    }

}
