/*
 * Shows an array of events in a RecyclerView with one row layout per event, and reports row taps
 * to an EventClickListener. The adapter hands each event and the listener to a private holder. The
 * holder's constructor looks up and styles the row's views once. Its bind fills them from the
 * event, builds the date badge and the start-date line, shows or hides the rating, and sends
 * tracking calls. Holders are reused for other positions, so every bind path sets both the content
 * and the visibility of each view it touches.
 */
package ro.dornevik.main.events;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.Calendar;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableHelper;
import ro.dornevik.main.helpers.StringHelper;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.tracking.TrackingHelper;
import ro.dornevik.main.helpers.tracking.TrackingTypes.ClickAction;
import ro.dornevik.main.helpers.tracking.TrackingTypes.ScreenCategory;
import ro.dornevik.main.helpers.date.DateRange;
import ro.dornevik.main.helpers.date.SmartDate;
import ro.dornevik.main.models.api.Event2;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class EventsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Kept as the caller's array, not a copy; its length is the row count and rows read it by
     * index.
     */
    private Event2[] events;
    private EventClickListener listener;

    /**
     * Callback for a row tap; it receives the event that was bound to that row most recently.
     */
    public interface EventClickListener {
        void onEventClick(Event2 event);
    }

    public EventsAdapter(Context context, EventClickListener listener, Event2[] events) {
        this.context =context;
        this.listener = listener;
        this.events = events;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return new EventViewHolder(inflater, parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This check always passes for holders from onCreateViewHolder, since every view type
        // yields an EventViewHolder.
        if (holder instanceof EventViewHolder) {
            EventViewHolder eventHolder = (EventViewHolder) holder;
            // position stays within 0 to events.length - 1 because getItemCount reports
            // events.length.
            eventHolder.bind(events[position], listener);
        }
    }

    @Override
    public int getItemCount() {
        return events.length;
    }

    @Override
    public int getItemViewType(int position) {
        // There is a single view type, and onCreateViewHolder ignores viewType anyway.
        return 0;
    }

    /**
     * Caches one row's view lookups; it is built once per row view and then bound many times to
     * different events.
     */
    private static class EventViewHolder extends RecyclerView.ViewHolder {

        private ICSimpleDraweeView imageView;
        private ICTextView nameView;
        private ICTextView dateStartDayView;
        private ICTextView dateStartMonthView;
        private ICTextView dateSeparatorView;
        private ICTextView dateEndDayView;
        private ICTextView dateEndMonthView;
        private LinearLayout dateIntervalView;
        private LinearLayout dateEndWrapperView;
        private ICTextView ratingView;
        private ICTextView typeView;
        /**
         * These initializers run right after super() sets itemView and before the constructor
         * body, so backgroundView is already found when the body gives it a background.
         */
        private ICTextView startDateView = (ICTextView) itemView.findViewById(R.id.event_start_date);
        private ICTextView placeNameView = (ICTextView) itemView.findViewById(R.id.place_name);
        private ICSimpleDraweeView placeLogoView = (ICSimpleDraweeView) itemView.findViewById(R.id.place_logo);
        private RelativeLayout backgroundView = (RelativeLayout) itemView.findViewById(R.id.item_background);

        public EventViewHolder(LayoutInflater inflater, ViewGroup parent) {
            // attachToRoot is false because RecyclerView adds the row to the parent itself.
            super(inflater.inflate(R.layout.fragment_offline_events_list_item, parent, false));
            // The border-and-shadow card background comes from colour resources and never depends
            // on the event, so it is set once here rather than on each bind.
            Drawable backgroundDrawable = DrawableHelper.getBorderAndShadowBackground(itemView.getResources().getColor(R.color.ev_events_item_bg), itemView.getResources().getColor(R.color.ev_events_item_border));
            ViewUtils.setBackground(backgroundView, backgroundDrawable);
            imageView = (ICSimpleDraweeView) itemView.findViewById(R.id.event_image);
            // Fixed border and fill colours are placed behind the event image.
            GradientDrawable backgroundInternalDrawable = DrawableHelper.getBorderBackground(Color.parseColor("#CCCCCC"), Color.parseColor("#DDDDDD"));
            ViewUtils.setBackground(imageView, backgroundInternalDrawable);
            nameView = (ICTextView) itemView.findViewById(R.id.event_name);
            ratingView = (ICTextView) itemView.findViewById(R.id.imdb_rating);
            typeView = (ICTextView) itemView.findViewById(R.id.event_type);
            dateStartDayView = (ICTextView) itemView.findViewById(R.id.date_interval_start_day);
            dateStartMonthView = (ICTextView) itemView.findViewById(R.id.date_interval_start_month);
            dateSeparatorView = (ICTextView) itemView.findViewById(R.id.date_interval_separator);
            dateEndDayView = (ICTextView) itemView.findViewById(R.id.date_interval_end_day);
            dateEndMonthView = (ICTextView) itemView.findViewById(R.id.date_interval_end_month);
            dateIntervalView = (LinearLayout) itemView.findViewById(R.id.date_interval_wrapper);
            dateEndWrapperView = (LinearLayout) itemView.findViewById(R.id.date_interval_end_wrapper);

            // The variable is reused for the date badge: a rectangle whose border width comes from
            // a dimension resource and whose border and fill come from colour resources.
            backgroundInternalDrawable = DrawableHelper.createRectBackground(itemView.getResources().getDimensionPixelSize(R.dimen.ec_events_date_interval_border),
                itemView.getResources().getColor(R.color.ev_events_date_interval_border), itemView.getResources().getColor(R.color.ev_events_date_interval_background));
            ViewUtils.setBackground(dateIntervalView, backgroundInternalDrawable);

            // The badge gets the same pixel padding on all four sides.
            int padding = itemView.getResources().getDimensionPixelSize(R.dimen.ec_events_date_interval_padding);
            dateIntervalView.setPadding(padding, padding, padding, padding);
        }

        public void bind(final Event2 event, final EventClickListener listener) {
            // The cover ratio is capped at 1: for example, 1.5 becomes 1, while 0.75 is kept.
            float ratio = event.getCoverRatio();
            float maxRatio = 1f;
            ratio = ratio > maxRatio ? maxRatio : ratio;

            imageView.setAspectRatio(ratio);
            nameView.setText(event.getName());
            typeView.setText("# " + event.getEventTypeNameLabel());
            // A host takes priority, giving its name and saved logo over the logo placeholder.
            // Without one, the map placeholder is used, the image is cleared, and the name comes
            // from the location or is emptied.
            final Place2 host = event.getHost();
            if (host != null) {
                placeNameView.setText(event.getHost().getName());
                placeLogoView.getHierarchy().setPlaceholderImage(R.drawable.placeholder_logo);
                placeLogoView.setActualImage(event.getHost().getSavedLogoUri());
            } else {
                placeLogoView.getHierarchy().setPlaceholderImage(R.drawable.placeholder_small_map);
                // The cast picks the Uri overload for the null argument, clearing any logo a
                // previous bind of this reused holder set.
                placeLogoView.setImageURI((Uri) null);
                if (event.getLocation() != null) {
                    placeNameView.setText(event.getLocation().getName());
                } else {
                    // Null text empties the name, so no earlier row's name is left showing.
                    placeNameView.setText(null);
                }
            }

            // The rating is hidden when there is no imdb object, its rating is null, or it equals
            // "N/A" in any letter case, such as "n/a". Any other string, even an empty one, is
            // shown.
            String imdb = event.getImdb() == null ? null : event.getImdb().getRating();
            if (imdb == null || imdb.compareToIgnoreCase("N/A") == 0) {
                hideRating();
            } else {
                bindRating(event.getImdb().getRating());
            }

            imageView.setActualImage(event.getSavedCoverUri());
            bindDates(event);
            bindStartDate(event.getStartAt());

            // A new listener is attached on every bind, so a tap reports the event shown now. The
            // listener passed in must be non-null by the time a tap happens.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onEventClick(event);
                    // The tap is tracked after the callback, with the event id and the organizer
                    // id, or null when there is no organizer.
                    TrackingHelper.trackAction(ScreenCategory.EVENT, ClickAction.TAP, event.getId(), event.getOrganizer() == null ? null : event.getOrganizer().getId());
                }
            });
            // Impression tracking runs on each bind, so a row bound again after recycling is
            // reported again.
            TrackingHelper.trackEvent(ScreenCategory.EVENT, event.getId(), event.getOrganizer() != null ? event.getOrganizer().getId() : null);
        }

        /**
         * Fills the date badge in one of four ways. It is hidden when there is no start. It shows
         * the start day and month alone when the end is missing or empty or dayDifference is zero
         * or less. It shows "d1 - d2" over one month when both dates share a month. Otherwise it
         * shows start and end each with day and month, joined by the separator.
         */
        private void bindDates(Event2 event) {
            DateRange range = new DateRange(event.getStartAt(), event.getEndAt());
            if (event.getEndAt() == null || event.getEndAt().isEmpty() || range.dayDifference() <= 0) {
                if (event.getStartAt() == null || event.getStartAt().isEmpty()) {
                    // Only the badge is hidden; its inner views keep their old text unseen.
                    dateIntervalView.setVisibility(View.GONE);
                } else {
                    SmartDate start = range.getStart();
                    dateStartDayView.setText(start.formatDayNoLeadingZero());
                    dateStartMonthView.setText(start.formatMonthShort().toUpperCase());

                    // The end part and separator are hidden explicitly, since a reused holder may
                    // have shown them for an event spanning months.
                    dateEndWrapperView.setVisibility(View.GONE);
                    dateSeparatorView.setVisibility(View.GONE);
                    dateIntervalView.setVisibility(View.VISIBLE);
                }
            } else {
                if (range.isSameMonth()) {
                    // For example, start day 3 and end day 5 in one month give "3 - 5" above the
                    // start month's short name in upper case.
                    dateStartDayView.setText(range.getStart().formatDayNoLeadingZero() + " - " + range.getEnd().formatDayNoLeadingZero());
                    dateStartMonthView.setText(range.getStart().formatMonthShort().toUpperCase());

                    dateEndWrapperView.setVisibility(View.GONE);
                    dateSeparatorView.setVisibility(View.GONE);
                } else {
                    // For example, a start on the 30th and an end on the 2nd of the next month
                    // show 30 and its month, the separator, then 2 and its month.
                    dateStartDayView.setText(range.getStart().formatDayNoLeadingZero());
                    dateStartMonthView.setText(range.getStart().formatMonthShort().toUpperCase());

                    dateEndDayView.setText(range.getEnd().formatDayNoLeadingZero());
                    dateEndMonthView.setText(range.getEnd().formatMonthShort().toUpperCase());

                    dateEndWrapperView.setVisibility(View.VISIBLE);
                    dateSeparatorView.setVisibility(View.VISIBLE);
                }
                // The badge is made visible in both range cases, since an earlier bind may have
                // hidden it.
                this.dateIntervalView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Builds "when" + the "at" string + the time, where "when" is today, tomorrow, a weekday,
         * or day and month name. A null or empty start shows a hint resource instead.
         */
        private void bindStartDate(String startDate) {
            String finalDate = null;
            if (startDate != null && !startDate.isEmpty()) {
                SmartDate start = new SmartDate(startDate);
                Calendar startCal = start.toCalendar();
                Calendar currentCal = Calendar.getInstance();

                /**
                 * Check if start date is today
                 */
                if (startCal.get(Calendar.YEAR) == currentCal.get(Calendar.YEAR) && startCal.get(Calendar.DAY_OF_YEAR) == currentCal.get(Calendar.DAY_OF_YEAR)) {
                    // Reached when the start and now share year and day of year, so an event that
                    // already began earlier today still reads as today.
                    Resources res = itemView.getResources();
                    finalDate = StringHelper.capitalize(res.getString(R.string.today));
                } /**
                 * Check if start date is tomorrow
                 */
                else {
                    // Moving the start back one day and comparing it with today detects tomorrow.
                    // Calendar.add rolls the year, so a start on 1 January counts as tomorrow on
                    // 31 December.
                    Calendar tomorrow = start.toCalendar();
                    tomorrow.add(Calendar.DAY_OF_YEAR, -1);
                    if (tomorrow.get(Calendar.YEAR) == currentCal.get(Calendar.YEAR) && tomorrow.get(Calendar.DAY_OF_YEAR) == currentCal.get(Calendar.DAY_OF_YEAR)) {
                        Resources res = itemView.getResources();
                        finalDate = StringHelper.capitalize(res.getString(R.string.tomorrow));
                    } else {
                        /**
                         * Check if the start date is within the next week
                         */
                        Calendar oyMinusWeek = start.toCalendar();
                        // Start minus seven days must be before now and start must be after now,
                        // i.e. the start falls within the next seven days. For example, now Monday
                        // 10:00 and start Friday 18:00: the previous Friday 18:00 is before now
                        // and the start is after it, so the weekday name is used. A past start
                        // fails and falls through to day and month.
                        oyMinusWeek.add(Calendar.DAY_OF_YEAR, -7);
                        if (oyMinusWeek.getTimeInMillis() < currentCal.getTimeInMillis() && startCal.getTimeInMillis() > currentCal.getTimeInMillis()) {
                            finalDate = StringHelper.capitalize(start.formatWeekday());
                        } else {
                            // Gives the day without a leading zero, a space, then the capitalized
                            // full month name.
                            finalDate = start.formatDayNoLeadingZero() + " " + StringHelper.capitalize(start.formatMonthName());
                        }
                    }
                }
                // This is appended in every branch. For example, a start today at 18:00 yields the
                // capitalized today text, then the "at" resource, then the formatted time.
                finalDate += itemView.getResources().getString(R.string.events_event_start_date_at) + start.formatTime();

                startDateView.setText(finalDate);
            } else {
                startDateView.setText(R.string.ev_offline_event_no_date_hint);
            }
        }

        /**
         * Makes the whole rating bold and black on the list background, then visible again, since
         * hideRating may have hidden this reused view.
         */
        private void bindRating(String rating) {
            ratingView.setBackgroundResource(R.drawable.imdb_list_background);
            SpannableString ss2 = new SpannableString(rating);
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            ss2.setSpan(boldSpan, 0, ss2.length(), 0);
            ratingView.setTextColor(itemView.getResources().getColor(android.R.color.black));
            ratingView.setText(ss2);
            ratingView.setVisibility(View.VISIBLE);
        }

        private void hideRating() {
            ratingView.setVisibility(View.GONE);
        }
    }
}
