/*
 * Builds and renders the offline home screen as one vertical list of typed rows. The constructor
 * reads the saved events and places from the user session, and buildItems turns them into a fixed
 * sequence of OfflineItem entries, each a type code plus a payload. getItemViewType returns that
 * code, onCreateViewHolder picks the holder for it, and onBindViewHolder hands the payload to that
 * holder. The reconnecting flag is shared with the caller: the reconnect row reads it on bind,
 * clears it once its hint has collapsed, and then asks this adapter to rebind row 0. Every click
 * goes out through the HomeNavigator passed to the constructor.
 */
package ro.dornevik.main.events;

import android.content.Context;
import android.databinding.ViewDataBinding;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.controllers.offline.OfflineHomeFragment.HomeNavigator;
import ro.dornevik.main.databinding.OfflineEventVerticalItemBinding;
import ro.dornevik.main.databinding.OfflineSectionTitleBinding;
import ro.dornevik.main.databinding.OfflineSeeAllBinding;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.StringHelper;
import ro.dornevik.main.helpers.tracking.TrackingHelper;
import ro.dornevik.main.helpers.tracking.TrackingTypes;
import ro.dornevik.main.helpers.date.SmartDate;
import ro.dornevik.main.models.api.Event2;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.toolbox.BindingViewHolder;
import ro.dornevik.main.toolbox.EVButtonPredominantColorBorder;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.toolbox.recycler_view.ICLinearLayoutManager;

public class OfflineHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Filled once by the constructor, in display order, so an index here is the adapter position
     * of that row.
     */
    private ArrayList<OfflineItem> items = new ArrayList<>();
    private HomeNavigator listener;
    /**
     * Shared with the creator of the adapter. It is true while the reconnect hint should show, and
     * ReconnectHolder sets it back to false after the hint collapses.
     */
    private AtomicBoolean reconnecting;

    /**
     * Both arrays are read from the session once, at construction, and must be non-null because
     * buildItems reads their length.
     */
    private Place2[] places;
    private Event2[] events;

    public OfflineHomeAdapter(Context context, final HomeNavigator listener, final AtomicBoolean reconnecting) {
        this.context = context;
        this.listener = listener;
        this.reconnecting = reconnecting;

        this.events = EVAppController.getInstance().getUserSession().getSavedEvents();
        this.places = EVAppController.getInstance().getUserSession().getSavedPlaces();

        buildItems();
    }

    /**
     * Rows always come in this order: reconnect row, events title, events block, places title,
     * places block. For example, 3 events and 4 places give the types 0,1,2,2,6,1,3,6 (eight
     * rows). With neither events nor places saved, the types are 0,1,4,1,5.
     */
    private void buildItems() {
        // The reconnect row has to stay at position 0, because ReconnectHolder refreshes it with
        // notifyItemChanged(0).
        items.add(new OfflineItem(0, null));
        items.add(new OfflineItem(1, context.getResources().getString(R.string.ev_offline_homepage_events)));
        if (events.length == 0) {
            items.add(new OfflineItem(4, null));
        } else {
            // Stops after two rows however many events are saved. Five events still yield rows
            // only for events[0] and events[1], followed by the see-all row.
            for (int i = 0; i < events.length && i < 2; i++) {
                items.add(new OfflineItem(2, events[i]));
            }
            items.add(new OfflineItem(6, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onEventsMoreClick();
                }
            }));
        }

        items.add(new OfflineItem(1, context.getResources().getString(R.string.ev_offline_homepage_places)));
        if (places.length == 0) {
            items.add(new OfflineItem(5, null));
        } else {
            // All places share a single row. Its PlacesData also keeps that row's horizontal
            // scroll position, so the position survives when the row is rebound.
            items.add(new OfflineItem(3, new PlacesHolder.PlacesData(places)));
            items.add(new OfflineItem(6, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPlacesMoreClick();
                }
            }));
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // viewType is the OfflineItem type code. Any code not listed, which in buildItems means
        // only 6, gets the see-all layout.
        switch (viewType) {
            case 0:
                return new ReconnectHolder(inflater, parent);
            case 1:
                return new BindingViewHolder<>(OfflineSectionTitleBinding.inflate(inflater, parent, false));
            case 2:
                return new BindingViewHolder<>(OfflineEventVerticalItemBinding.inflate(inflater, parent, false));
            case 3:
                return new PlacesHolder(inflater, parent);
            case 4:
                return new NoEventsHolder(inflater, parent);
            case 5:
                return new NoPlacesHolder(inflater, parent);
            default:
                return new BindingViewHolder<>(OfflineSeeAllBinding.inflate(inflater, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object data = items.get(position).getData();

        // The two plain holders are tested first, and data-binding rows are then told apart by
        // their binding class. NoEventsHolder and NoPlacesHolder match no branch, because their
        // content is set entirely in their constructors.
        if (holder instanceof PlacesHolder) {
            ((PlacesHolder) holder).bind((PlacesHolder.PlacesData) data, listener);
        } else if (holder instanceof ReconnectHolder) {
            ((ReconnectHolder) holder).bind(listener, reconnecting, this);
        } else if (holder instanceof BindingViewHolder) {
            // The payload depends on the binding. Event rows carry an Event2, title rows a String,
            // and see-all rows the View.OnClickListener made in buildItems, which calls
            // onEventsMoreClick or onPlacesMoreClick.
            ViewDataBinding binding = ((BindingViewHolder) holder).getBinding();

            if (binding instanceof OfflineEventVerticalItemBinding) {
                Event2 event = (Event2) data;

                OfflineEventVerticalItemBinding b = (OfflineEventVerticalItemBinding) binding;
                b.setListener(listener);
                b.setEvent(event);

                // A null or empty start shows a hint text and hides the date wrapper. Otherwise
                // the day, the upper-case short month and a detailed line are all taken from the
                // parsed date.
                if (event.getStartAt() != null && !event.getStartAt().isEmpty()) {
                    SmartDate date = new SmartDate(event.getStartAt());
                    b.dayText.setText(date.formatDayNoLeadingZero());
                    b.monthText.setText(date.formatMonthShort().toUpperCase(Locale.ROOT));
                    // Built as day, space, capitalized month name, space, the "at" resource
                    // string, then the time. The code adds no space between the resource string
                    // and the time.
                    b.detailedText.setText(date.formatDayNoLeadingZero() + " " + StringHelper.capitalize(date.formatMonthName())
                            + " " + context.getResources().getString(R.string.events_event_start_date_at)
                            + date.formatTime());
                    b.wrapper.setVisibility(View.VISIBLE);
                } else {
                    b.detailedText.setText(R.string.ev_offline_event_no_date_hint);
                    // Visibility is set in both branches because a recycled holder may still be in
                    // the other state from an earlier event.
                    b.wrapper.setVisibility(View.GONE);
                }

                // Applies the listener and event variables to the views immediately instead of
                // waiting for the next scheduled binding pass.
                binding.executePendingBindings();

                // Runs every time an event row is bound, including rebinds after scrolling back.
                // An organizer id is passed only when the event has an organizer.
                TrackingHelper.trackEvent(
                        TrackingTypes.ScreenCategory.EVENT,
                        event.getId(),
                        event.getOrganizer() == null ? null : event.getOrganizer().getId()
                );
            } else if (binding instanceof OfflineSectionTitleBinding) {
                OfflineSectionTitleBinding b = (OfflineSectionTitleBinding) binding;
                b.setTitle((String) data);
                binding.executePendingBindings();
            } else if (binding instanceof OfflineSeeAllBinding) {
                ((OfflineSeeAllBinding) binding).setClickListener((View.OnClickListener)data);
                binding.executePendingBindings();
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type code decides both which holder onCreateViewHolder builds and which recycled
        // holders can be reused for this row.
        return items.get(position).getType();
    }

    /**
     * Row 0: a button that calls the navigator's onCategoryMoreClick, and a hint that is visible
     * only while the shared reconnecting flag is true.
     */
    private static class ReconnectHolder extends RecyclerView.ViewHolder {

        private EVButtonPredominantColorBorder button;
        private LinearLayout hintWrapper;

        public ReconnectHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.ev_fragment_offline_home_item_reconnect, parent, false));

            this.button = (EVButtonPredominantColorBorder)itemView.findViewById(R.id.button);
            this.hintWrapper = (LinearLayout)itemView.findViewById(R.id.hint_wrapper);
        }

        public void bind(final HomeNavigator listener, final AtomicBoolean reconnecting, final OfflineHomeAdapter adapter) {
            this.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCategoryMoreClick();
                }
            });

            // With the flag set, the hint is shown and collapses after 10000 ms. When the collapse
            // ends, the flag is cleared and row 0 is rebound, which then takes the else branch and
            // keeps the hint hidden.
            if (reconnecting.get() == true) {
                hintWrapper.setVisibility(View.VISIBLE);

                itemView.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Inside run, this local name hides the navigator parameter, so the
                        // collapseHint call below receives the animation listener.
                        Animation.AnimationListener listener = new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                reconnecting.set(false);
                                // Position 0 is the reconnect row because buildItems always adds
                                // it first.
                                adapter.notifyItemChanged(0);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        };

                        ReconnectHolder.this.collapseHint(listener);
                    }
                }, 10000);
            } else {
                hintWrapper.setVisibility(View.GONE);
            }
        }

        /**
         * Shrinks the hint linearly over 500 ms, then hides it. The start height is the hint's own
         * measured height. For example, 300 px at
         * interpolatedTime 0.5 gives 150 px.
         */
        public void collapseHint(Animation.AnimationListener listener) {
            // Read once before the animation starts, so every frame scales from the same starting
            // height.
            final int initialHeight = hintWrapper.getMeasuredHeight();

            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // On the final frame the view is hidden rather than given a height.
                    if (interpolatedTime == 1) {
                        hintWrapper.setVisibility(View.GONE);
                    } else {
                        hintWrapper.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                        hintWrapper.requestLayout();
                    }
                }

                @Override
                public boolean willChangeBounds() {
                    // Declares that this animation changes the view's bounds, since it rewrites
                    // the layout height on each frame.
                    return true;
                }
            };

            if (listener != null)
                a.setAnimationListener(listener);

            a.setDuration(500);
            hintWrapper.startAnimation(a);
        }
    }

    /**
     * Hosts a horizontal RecyclerView of every saved place inside the vertical list.
     */
    private static class PlacesHolder extends RecyclerView.ViewHolder {

        private RecyclerView recycler;

        public PlacesHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.ev_fragment_offline_home_item_places_horizontal, parent, false));

            this.recycler = (RecyclerView)itemView.findViewById(R.id.recycler);
        }

        /**
         * Each bind creates a new PlaceListAdapter and layout manager, which would reset the
         * scroll offset. The offset is therefore restored from PlacesData here and written back
         * after each scroll.
         */
        public void bind(final PlacesData data, HomeNavigator listener) {
            PlaceListAdapter adapter = new PlaceListAdapter(data.getPlaces(), itemView.getContext(), listener);
            recycler.setAdapter(adapter);

            final ICLinearLayoutManager layoutManager = new ICLinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
            recycler.setLayoutManager(layoutManager);
            layoutManager.restoreState(data.getScrollState());
            // Removes the listener from an earlier bind. Without this, a recycled holder would
            // keep saving positions into an older PlacesData as well.
            recycler.clearOnScrollListeners();
            recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Every scroll step overwrites the stored position, so the latest offset is
                    // always available to the next bind.
                    data.getScrollState().saveState(layoutManager);
                }
            });
        }

        /**
         * Payload of the places row: the places array plus a mutable scroll position. Because the
         * same instance stays in items, the position outlives any single holder.
         */
        public static class PlacesData {
            Place2[] places;
            ICLinearLayoutManager.ScrollPosition scrollState;

            private PlacesData(Place2[] places) {
                this.places = places;
                this.scrollState = new ICLinearLayoutManager.ScrollPosition();
            }

            public Place2[] getPlaces() {
                return places;
            }

            public ICLinearLayoutManager.ScrollPosition getScrollState() {
                return scrollState;
            }
        }
    }

    /**
     * Static empty-state row. Everything is set up in the constructor and nothing is bound later.
     */
    private static class NoEventsHolder extends RecyclerView.ViewHolder {

        public NoEventsHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.ev_fragment_offline_home_item_no_event_items, parent, false));

            ICTextView textView = (ICTextView)itemView.findViewById(R.id.hint);
            String prefix = itemView.getResources().getString(R.string.ev_offline_no_events_hint_subtitle_prefix);
            String highlight = itemView.getResources().getString(R.string.ev_offline_no_events_hint_subtitle_highlight);
            String suffix = itemView.getResources().getString(R.string.ev_offline_no_events_hint_subtitle_suffix);

            ImageView image = (ImageView)itemView.findViewById(R.id.image);
            image.setImageDrawable(DrawableTinter.tint(R.drawable.action_bar_icon_save, itemView.getContext().getResources().getColor(R.color.primary_color)));

            SpannableString spannable = new SpannableString(prefix + highlight + suffix);
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#7B797C")), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The whole text gets one color, and a second span covers only the highlight. With a
            // 10-character prefix and a 6-character highlight, that span runs from index 10 to 16,
            // end exclusive.
            spannable.setSpan(new ForegroundColorSpan(itemView.getContext().getResources().getColor(R.color.primary_color)), prefix.length(), prefix.length() + highlight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            textView.setText(spannable);
        }

    }

    /**
     * Built the same way as NoEventsHolder, but with the places layout and strings.
     */
    private static class NoPlacesHolder extends RecyclerView.ViewHolder {

        public NoPlacesHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.ev_fragment_offline_home_item_no_place_items, parent, false));

            ICTextView textView = (ICTextView)itemView.findViewById(R.id.hint);
            String prefix = itemView.getResources().getString(R.string.ev_offline_no_places_hint_subtitle_prefix);
            String highlight = itemView.getResources().getString(R.string.ev_offline_no_places_hint_subtitle_highlight);
            String suffix = itemView.getResources().getString(R.string.ev_offline_no_places_hint_subtitle_suffix);

            ImageView image = (ImageView)itemView.findViewById(R.id.image);
            image.setImageDrawable(DrawableTinter.tint(R.drawable.action_bar_icon_save, itemView.getContext().getResources().getColor(R.color.primary_color)));

            SpannableString spannable = new SpannableString(prefix + highlight + suffix);
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#7B797C")), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(itemView.getContext().getResources().getColor(R.color.primary_color)), prefix.length(), prefix.length() + highlight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            textView.setText(spannable);
        }

    }

    /**
     * One list row: a type code from the list below and a payload whose class depends on that
     * type. The payload is null for types 0, 4 and 5.
     */
    private static class OfflineItem {
        private int type;
        private Object data;

        /**
         * Type 0 - reconnect section
         * Type 1 - section title
         * Type 2 - event item
         * Type 3 - horizontal places list
         * Type 4 - no saved events
         * Type 5 - no saved places
         * Type 6 - see all
         */

        private OfflineItem(int type, Object data) {
            this.type = type;
            this.data = data;
        }

        public int getType() {
            return type;
        }

        public Object getData() {
            return data;
        }
    }

}
