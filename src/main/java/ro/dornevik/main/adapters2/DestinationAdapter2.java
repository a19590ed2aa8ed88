/*
 * Feeds a list with one flat run of rows built from three lists: a featured carousel at position 0
 * when featuredPlaces is non-empty, then the entries of items, then a separator and the entries of
 * secondaryItems when that list is non-empty, and a loading row at the end while loadingMore is
 * set. getCount sizes that run, getItemViewType maps a position to a row type, and getView repeats
 * the same offsets to find the Place2 or Promotion to bind. The lists and flags are held by
 * reference, so changes the caller makes show up on the next count and type lookups. Row taps go
 * to DestinationListener, and both displays and taps are logged through TrackingHelper.
 */
package ro.dornevik.main.adapters2;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PagerSnapHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.helpers.tracking.TrackingHelper;
import ro.dornevik.main.helpers.tracking.TrackingTypes;
import ro.dornevik.main.models.api.InfoField;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.models.api.Promotion;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.toolbox.recycler_view.ICLinearLayoutManager;
import ro.dornevik.main.views.EVLoadingListItem;
import ro.dornevik.main.views.ad.EVAdDornevikView;
import ro.dornevik.main.views.place.PlaceListItemHolder;

public class DestinationAdapter2 extends BaseAdapter {
    private Context context;
    private ArrayList<Object> items;
    private String source;
    /**
     * Shared with the caller; while it is true, getCount adds one trailing row, which
     * getItemViewType resolves to the loading type 3.
     */
    private AtomicBoolean loadingMore;
    private AtomicBoolean hasMore;
    /**
     * Carries the carousel's horizontal scroll position across rebinds: the carousel holder
     * restores from it and saves into it on every scroll.
     */
    private ICLinearLayoutManager.ScrollPosition scrollListener;
    private ArrayList<Place2> featuredPlaces;
    private ArrayList<Object> secondaryItems;
    private DestinationListener listener;

    public DestinationAdapter2(Context context, ArrayList<Object> items,
                               AtomicBoolean loadingMore, String source,
                               ArrayList<Place2> featuredPlaces, ArrayList<Object> secondaryItems,
                               AtomicBoolean hasMore,
                               ICLinearLayoutManager.ScrollPosition scrollListener,
                               DestinationListener listener) {
        this.context = context;
        this.items = items;
        this.source = source;
        this.loadingMore = loadingMore;
        this.featuredPlaces = featuredPlaces;
        this.scrollListener = scrollListener;
        this.hasMore = hasMore;
        this.secondaryItems = secondaryItems;
        this.listener = listener;
    }

    @Override
    public View getView(int p, View v, ViewGroup vg) {
        int type = getItemViewType(p);
        switch (type) {
            case 0:
                PlaceListItemHolder holder;
                if (v == null) {
                    holder = new PlaceListItemHolder(context, vg);
                    v = holder.itemView;
                    v.setTag(holder);
                } else
                    holder = (PlaceListItemHolder) v.getTag();

                final Place2 place;
                // Mirrors getItemViewType. With no carousel, positions below items.size() index
                // items directly; with a carousel they shift by one. Past that, the offset skips
                // the items block and the separator, or the no-items row and the separator when
                // items is empty. Example: no carousel and 3 items, p = 4 gives
                // secondaryItems.get(4 - 4), index 0; with a carousel, p = 5 gives 5 - 5, also
                // index 0.
                if (featuredPlaces.size() == 0 && p < items.size()) {
                    place = (Place2) items.get(p);
                } else if (featuredPlaces.size() > 0 && p < items.size() + 1) {
                    place = (Place2) items.get(p - 1);
                } else if (featuredPlaces.size() == 0) {
                    place = (Place2) secondaryItems.get(p - (items.size() == 0 ? 2 : items.size() + 1));
                } else {
                    place = (Place2) secondaryItems.get(p - (items.size() == 0 ? 3 : items.size() + 2));
                }
                holder.bind(place, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPlaceProfileClicked(place);
                        TrackingHelper.trackAction(TrackingTypes.ScreenCategory.PROFILE, TrackingTypes.ClickAction.TAP, place.getId(), null);
                    }
                });
                // Logged each time getView binds this row, so a place that scrolls back into view
                // is logged again.
                TrackingHelper.trackEvent(TrackingTypes.ScreenCategory.PROFILE, place.getId(), null);
                break;

            case 1:
                if (v == null) {
                    v = new View(context);
                    v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                }
                break;
            case 2:
                EVAdDornevikView ad;

                // A recycled ad view is reused only if it does not report needsRecreate; otherwise
                // a fresh one replaces it.
                if (v == null || ((EVAdDornevikView) v).needsRecreate()) {
                    ad = new EVAdDornevikView(context);
                    v = ad;
                } else
                    ad = (EVAdDornevikView) v;

                final Promotion promotion;
                if (featuredPlaces.size() == 0 && p < items.size())
                    promotion = (Promotion) items.get(p);
                else if (featuredPlaces.size() > 0 && p < items.size() + 1) {
                    promotion = (Promotion) items.get(p - 1);
                } else if (featuredPlaces.size() == 0) {
                    promotion = (Promotion) secondaryItems.get(p - (items.size() == 0 ? 2 : items.size() + 1));
                } else {
                    promotion = (Promotion) secondaryItems.get(p - (items.size() == 0 ? 3 : items.size() + 2));
                }

                EVAdDornevikView.OnAdActionListener actionListener = new EVAdDornevikView.OnAdActionListener() {
                    @Override
                    public void onAdAction(InfoField info) {
                        listener.onAdClicked(info);
                        TrackingHelper.trackAction(TrackingTypes.ScreenCategory.AD, TrackingTypes.ClickAction.TAP, String.valueOf(promotion.getId()), null);
                    }
                };
                TrackingHelper.trackEvent(TrackingTypes.ScreenCategory.AD, String.valueOf(promotion.getId()), null);
                // The ad is given whichever of the two lists actually holds this promotion,
                // together with this adapter and the source string.
                ad.bind(promotion, items.contains(promotion) ? items : secondaryItems, this, actionListener, EVAdDornevikView.AdType.PLACES, source);
                break;
            case 3:
                v = v == null ? new EVLoadingListItem(context) : (EVLoadingListItem) v;
                break;
            case 4:
                FeaturedCarouselHolder featuredHolder;
                if (v == null) {
                    v = LayoutInflater.from(context).inflate(R.layout.fragment_places_list_item_featured, vg, false);
                    featuredHolder = new FeaturedCarouselHolder(v);
                    v.setTag(featuredHolder);
                } else
                    featuredHolder = (FeaturedCarouselHolder) v.getTag();

                // Runs on every getView of position 0, so the carousel's adapter and layout
                // manager are rebuilt each time and depend on scrollListener to keep their place.
                featuredHolder.bind(context, featuredPlaces, scrollListener, listener);
                break;
            case 5:
                if (v == null) {
                    v = LayoutInflater.from(context).inflate(R.layout.places_outside_location_tag_separator, vg, false);
                    // The location name is written only when the separator is first inflated; a
                    // recycled separator keeps the text it already has.
                    ICTextView textView = (ICTextView) v.findViewById(R.id.location_text);
                    textView.setText(EVAppController.getInstance().getAppSettings().getSelectedLocation().getName());
                }
                break;
            case 6:
                if (v == null) {
                    v = LayoutInflater.from(context).inflate(R.layout.error_no_item_found, vg, false);
                }
                break;
        }
        return v;
    }

    private static class FeaturedCarouselHolder {
        private RecyclerView recycler;

        private FeaturedCarouselHolder(View v) {
            recycler = (RecyclerView) v.findViewById(R.id.recycler);
        }

        /**
         * Builds a new PlaceListAdapter and a horizontal ICLinearLayoutManager, restores the saved
         * scroll position before attaching the manager, and then wires a single scroll listener
         * that saves the position after every scroll.
         */
        private void bind(Context context, ArrayList<Place2> places, final ICLinearLayoutManager.ScrollPosition scrollPosition, DestinationListener listener) {
            PlaceListAdapter adapter = new PlaceListAdapter(context, places, listener);
            recycler.setAdapter(adapter);
            final ICLinearLayoutManager layoutManager = new ICLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            layoutManager.restoreState(scrollPosition);
            recycler.setLayoutManager(layoutManager);
            // Clearing the old scroll listeners here, and the fling listener just below, lets the
            // same recycled view be bound again. Without this, listeners would stack up, and
            // PagerSnapHelper.attachToRecyclerView would throw when it found the fling listener
            // left by the previous helper.
            recycler.clearOnScrollListeners();

            // Setting a Carousel
            recycler.setOnFlingListener(null);
            // Makes a fling settle on one carousel page at a time.
            PagerSnapHelper snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(recycler);

            recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int x, int y) {
                    super.onScrolled(recyclerView, x, y);
                    scrollPosition.saveState(layoutManager);
                }
            });
        }
    }

    @Override
    public int getViewTypeCount() {
        // One type for each code 0 through 6 that getView handles.
        return 7;
    }

    // 0 place, 2 ad, 3 loading, 4 featured carousel, 5 secondary list separator, 6 no items
    @Override
    public int getItemViewType(int p) {
        // Position 0 is the carousel whenever featuredPlaces is non-empty. Otherwise it is the
        // no-items row when items is null or empty, and the first entry of items in every other
        // case.
        if (p == 0) {
            if (featuredPlaces.size() > 0) {
                return 4;
            }

            if (items == null || items.size() == 0) {
                return 6;
            }

            if (items.get(0) instanceof Promotion) {
                return 2;
            } else {
                return 0;
            }
        }

        // count marks the end of the items block in adapter positions, one further on when the
        // carousel is present.
        int count = featuredPlaces.size() > 0 ? (items.size() + 1) : items.size();
        if (p < count) {
            int pos = featuredPlaces.size() > 0 ? p - 1 : p;
            Object item = items.get(pos);
            if (item instanceof Promotion) {
                return 2;
            } else {
                return 0;
            }
        } else if ((items.size() == 0) && p == ((featuredPlaces.size() > 0) ? 2 : 1)){
            // The row right after the items block, or after the no-items row when items is empty,
            // is the separator if there are secondary items and the loading row if not.
            return secondaryItems.size() > 0 ? 5 : 3;
        } else if (items.size() != 0 && p == (featuredPlaces.size() > 0 ? (items.size() + 1) : items.size())){
            return secondaryItems.size() > 0 ? 5 : 3;
        } else if (p>items.size()){
            // Offset into secondaryItems: subtract the items block and the separator (or the
            // no-items row and the separator), then one more for the carousel. Example: carousel
            // and 3 items, p = 5 gives 5 - 4 - 1 = 0. Positions past secondaryItems, such as the
            // trailing row added while loading, resolve to type 3. With a carousel and empty
            // items, position 1 gives -2 here and also resolves to type 3.
            int pos = p - (items.size() == 0 ? 2 : items.size() + 1);
            if (featuredPlaces.size() > 0) {
                pos--;
            }
            if (pos < secondaryItems.size() && pos >= 0) {
                Object item = secondaryItems.get(pos);
                if (item instanceof Promotion) {
                    return 2;
                } else {
                    return 0;
                }
            } else {
                return 3;
            }
        } else {
            return 3;
        }
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }

        // Totals the items, the loading row, the separator plus the secondary entries, and the
        // carousel, then adds a no-items row when items is empty. Example: carousel, 3 items, 2
        // secondary entries, not loading: 3 + 3 + 1 = 7.
        int positions = items.size() + (loadingMore.get() == true ? 1 : 0) +
                (secondaryItems.size() > 0 ? (1 + secondaryItems.size()) : 0) +
                (featuredPlaces.size() > 0 ? 1 : 0);
        if (items.size() == 0) {
            positions++;
        }

        if (this.hasMore.get()) {

        }

        return positions;
    }

    @Override
    public long getItemId(int p) {
        if (items == null) {
            return 0;
        }

        return p;
    }

    @Override
    public Object getItem(int p) {
        if (items == null) {
            return null;
        }
        // Only entries of items are returned; the carousel row and every position past the items
        // block, secondary rows included, give null.
        if (featuredPlaces.size() > 0) {
            p = p - 1;
        }
        if (p < 0) {
            return null;
        }

        return p < items.size() ? items.get(p) : null;
    }

    /**
     * getView itself calls onPlaceProfileClicked and onAdClicked; the same listener is also handed
     * to the carousel's PlaceListAdapter.
     */
    public interface DestinationListener {
        void onPlaceClicked(Place2 place);

        void onAdClicked(InfoField info);

        void onPlaceProfileClicked(Place2 place);
    }
}
