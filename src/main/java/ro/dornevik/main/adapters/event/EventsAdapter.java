/*
 * Feeds a ListView from two lists shared with the caller: primary items, then, when there are any
 * secondary items, a separator row and the secondary items, and last a loading row while
 * moreAvailable is set. When the primary list is empty, one empty-list row takes position 0 and
 * secondary rows start at position 2. Each entry is an Event2 or a Promotion, shown as an event
 * row or an ad row. getCount, getItemViewType and getView all repeat the same offset arithmetic,
 * so any change to the layout must be made in all three.
 */
package ro.dornevik.main.adapters.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.databinding.EventsGenericListItemBinding;
import ro.dornevik.main.helpers.tracking.TrackingHelper;
import ro.dornevik.main.helpers.tracking.TrackingTypes;
import ro.dornevik.main.models.api.Event2;
import ro.dornevik.main.models.api.InfoField;
import ro.dornevik.main.models.api.Promotion;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.EVLoadingListItem;
import ro.dornevik.main.views.ad.EVAdDornevikView;

public class EventsAdapter extends BaseAdapter {
    private Context context;

    private ArrayList<Object> items;
    private ArrayList<Object> secondaryItems;

    private AtomicBoolean moreAvailable;
    private AtomicBoolean endReached;
    private EventClickListener listener;

    public interface EventClickListener {
        void onEventClick(Event2 event);
        void onAdClick(InfoField link);
    }

    public EventsAdapter(Context context, ArrayList<Object> items, AtomicBoolean moreAvailable, ArrayList<Object> extraItems, AtomicBoolean endReached, EventClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        this.moreAvailable = moreAvailable;
        this.endReached = endReached;
        this.secondaryItems = extraItems;
    }

    /**
     * Example: 3 items, 2 secondary items and moreAvailable set give 3 + 1 + 2 + 1 = 7. Empty
     * items with nothing else give 1. A null primary list shows nothing at all.
     */
    @Override
    public int getCount() {
        if (this.items == null) {
            return 0;
        }

        int result;

        if (this.items.size() == 0) {
            result = 1; //empty list
        } else {
            result = 0 + this.items.size();
        }

        if (secondaryItems.size() > 0) {
            result++; //separator
            result += secondaryItems.size();
        }

        // Only moreAvailable adds a trailing loading row. endReached leaves the count unchanged.
        if (this.moreAvailable.get()) {result++;} else if (this.endReached.get()) {}

        return result;
    }

    @Override
    public Object getItem(int position) {
        // Always null, so list clicks cannot look rows up here. Event and ad rows carry their own
        // click listeners instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        if (this.items == null) {
            return 0;
        }

        return position;
    }

    /**
     * Types: 0 event, 1 ad, 2 loading, 3 separator, 4 empty list. Example with empty items and 2
     * secondary items: position 0 is 4, 1 is the separator, 2 and 3 are secondary rows, and 4 is
     * loading.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0 && (this.items == null || this.items.size() == 0)) {
            return 4;  //Empty list
        }

        if (position < this.items.size()) {
            if (this.items.get(position) instanceof Promotion) {
                return 1; //ad
            } else {
                return 0; //event
            }
        }

        if (this.items.size() == 0 && position == 1) {
            if (secondaryItems.size() > 0) {
                return 3;
            } else {
                return 2;
            }
        }

        if (this.items.size() != 0 && position == this.items.size()) {
            if (secondaryItems.size() > 0) {
                return 3; //separator
            } else {
                return 2; //loading
            }
        }

        if (position > this.items.size()) {
            // Skips the separator, plus the empty-list row when there are no primary items.
            // Example: with 3 items, position 4 maps to secondary index 0.
            int p = position - (this.items.size() == 0 ? 2 : this.items.size() + 1);

            if (p < this.secondaryItems.size()) {
                if (secondaryItems.get(p) instanceof Promotion) {
                    return 1; //ad
                } else {
                    return 0; //event
                }
            } else {
                return 2; //loading
            }
        }

        return 2;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay in step with the five values, 0 to 4, returned by getItemViewType.
        return 5;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case 0:
                EventsGenericListItemBinding binding;
                View convertedView;

                // The binding is stored as the row's tag so recycled event rows skip inflation.
                if (convertView == null) {
                    binding = EventsGenericListItemBinding.inflate(LayoutInflater.from(context), parent, false);

                    convertedView = binding.getRoot();
                    convertedView.setTag(binding);
                } else {
                    binding = (EventsGenericListItemBinding) convertView.getTag();
                    convertedView = convertView;
                }

                // Maps the position to the list that holds it, using the same offset as
                // getItemViewType.
                ArrayList<Object> activeItems = items;

                if (position < items.size()) {
                    activeItems = items;
                } else {
                    activeItems = secondaryItems;
                    position -= items.size() == 0 ? 2 : items.size() + 1;
                }

                final Event2 event = (Event2) activeItems.get(position);

                binding.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onEventClick(event);
                    }
                });

                binding.setEvent(event);
                // Fires on every bind, so an event is tracked again each time its row is shown or
                // recycled into view.
                TrackingHelper.trackEvent(TrackingTypes.ScreenCategory.EVENT, event.getId(), event.getOrganizer() != null ? event.getOrganizer().getId() : null);

                return convertedView;
            case 1:
                convertedView = convertView;
                EVAdDornevikView adView = (EVAdDornevikView) convertedView;

                // A new ad view is made when there is no recycled one or when the recycled one
                // reports that it needs recreating.
                if (adView == null || adView.needsRecreate()) {
                    adView = new EVAdDornevikView(context);
                }

                if (position < items.size()) {
                    activeItems = items;
                } else {
                    activeItems = secondaryItems;
                    position -= items.size() == 0 ? 2 : items.size() + 1;
                }

                final Promotion promotion = (Promotion) activeItems.get(position);

                EVAdDornevikView.OnAdActionListener adListener = new EVAdDornevikView.OnAdActionListener() {
                    @Override
                    public void onAdAction(InfoField link) {
                        listener.onAdClick(link);

                        TrackingHelper.trackAction(TrackingTypes.ScreenCategory.AD, TrackingTypes.ClickAction.TAP, String.valueOf(promotion.getId()), null);
                    }
                };

                TrackingHelper.trackEvent(TrackingTypes.ScreenCategory.AD, String.valueOf(promotion.getId()), null);

                // Passes the list that actually contains this promotion, together with the adapter
                // itself.
                adView.bind(promotion, items.contains(promotion) ? items : secondaryItems, this, adListener, EVAdDornevikView.AdType.EVENTS, null);

                return adView;
            case 2:
                return convertView == null ? new EVLoadingListItem(context) : (EVLoadingListItem) convertView;
            case 3:
                convertedView = convertView;
                if (convertedView == null) {
                    // The location name is read only when the separator is first inflated. A
                    // recycled separator keeps the text it was given then.
                    convertedView = LayoutInflater.from(context).inflate(R.layout.events_outside_location_tag_separator, parent, false);

                    ((ICTextView) convertedView.findViewById(R.id.location_text)).setText(EVAppController.getInstance().getAppSettings().getSelectedLocation().getName());
                }

                return convertedView;
            case 4:
                return convertView == null ? LayoutInflater.from(context).inflate(R.layout.error_no_item_found, parent, false) : convertView;
        }

        // Reached only if a view type outside 0 to 4 appears.
        return convertView;
    }
}
