/*
 * Feeds a list with an optional featured carousel at position 0, then the entries of items
 * (places, promotions or null gaps), then one loading row while loadingMore is set. getCount sizes
 * the run, getItemViewType maps a position to a type after shifting past the carousel, and getView
 * applies the same shift to bind a PlaceListItemHolder, an EVAdDornevikView or the carousel. The
 * lists and the flag are shared with the caller by reference. Taps go to
 * DestinationAdapter2.DestinationListener, and displays and taps are logged through
 * TrackingHelper.
 */
package ro.dornevik.main.adapters2;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.tracking.TrackingHelper;
import ro.dornevik.main.helpers.tracking.TrackingTypes;
import ro.dornevik.main.models.api.InfoField;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.models.api.Promotion;
import ro.dornevik.main.toolbox.recycler_view.ICLinearLayoutManager;
import ro.dornevik.main.views.EVLoadingListItem;
import ro.dornevik.main.views.ad.EVAdDornevikView;
import ro.dornevik.main.views.place.PlaceListItemHolder;

public class PlacesAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Object> items;
    private String source;
    private AtomicBoolean loadingMore;
    private ICLinearLayoutManager.ScrollPosition scrollListener;
    private ArrayList<Place2> featuredPlaces;
    private DestinationAdapter2.DestinationListener listener;

    public PlacesAdapter(Context context, ArrayList<Object> items,
                         AtomicBoolean loadingMore, String source,
                         ArrayList<Place2> featuredPlaces, ICLinearLayoutManager.ScrollPosition scrollListener,
                         DestinationAdapter2.DestinationListener listener) {
        this.context = context;
        this.items = items;
        this.source = source;
        this.loadingMore = loadingMore;
        this.featuredPlaces = featuredPlaces;
        this.scrollListener = scrollListener;
        this.listener = listener;
    }

    @Override
    public View getView(int p, View v, ViewGroup vg) {
        // Index into items, one less than p when the carousel takes position 0. Example: with
        // featured places present, p = 3 reads items.get(2).
        int posWithoutOfFeatured = p;
        if (featuredPlaces.size() != 0) {
            posWithoutOfFeatured = posWithoutOfFeatured - 1;
        }
        int type = getItemViewType(p);
        switch (type) {
            case 0:
                PlaceListItemHolder holder;
                final Place2 place;
                if (v == null) {
                    holder = new PlaceListItemHolder(context, vg);
                    v = holder.itemView;
                    v.setTag(holder);
                } else
                    holder = (PlaceListItemHolder) v.getTag();

                place = (Place2) items.get(posWithoutOfFeatured);
                holder.bind(place, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPlaceProfileClicked(place);
                        TrackingHelper.trackAction(TrackingTypes.ScreenCategory.PROFILE, TrackingTypes.ClickAction.TAP, place.getId(), null);
                    }
                });
                // Logged each time the row is bound, including when it scrolls back into view.
                TrackingHelper.trackEvent(TrackingTypes.ScreenCategory.PROFILE, place.getId(), null);
                break;

            case 1:
                if (v == null) {
                    // A null entry in items becomes a zero-height, full-width view that holds its
                    // position without taking any space.
                    v = new View(context);
                    v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                }
                break;
            case 2:
                EVAdDornevikView ad;
                // A recycled ad view is replaced when it reports needsRecreate.
                if (v == null || ((EVAdDornevikView) v).needsRecreate()) {
                    ad = new EVAdDornevikView(context);
                    v = ad;
                } else
                    ad = (EVAdDornevikView) v;

                final Promotion promotion = (Promotion) items.get(posWithoutOfFeatured);
                EVAdDornevikView.OnAdActionListener actionListener = new EVAdDornevikView.OnAdActionListener() {
                    @Override
                    public void onAdAction(InfoField info) {
                        listener.onAdClicked(info);
                        TrackingHelper.trackAction(TrackingTypes.ScreenCategory.AD, TrackingTypes.ClickAction.TAP, String.valueOf(promotion.getId()), null);
                    }
                };
                TrackingHelper.trackEvent(TrackingTypes.ScreenCategory.AD, String.valueOf(promotion.getId()), null);
                // The ad is bound with the full items list, this adapter and the source string.
                ad.bind(promotion, items, this, actionListener, EVAdDornevikView.AdType.PLACES, source);
                break;
            case 3:
                v = v == null ? new EVLoadingListItem(context) : (EVLoadingListItem) v;
                break;
            case 4:
                FeaturedHolder featuredHolder;
                if (v == null) {
                    v = LayoutInflater.from(context).inflate(R.layout.fragment_places_list_item_featured, vg, false);
                    featuredHolder = new FeaturedHolder(v);
                    v.setTag(featuredHolder);
                } else
                    featuredHolder = (FeaturedHolder) v.getTag();

                // Runs on every getView of position 0, rebuilding the carousel and restoring its
                // scroll from scrollListener.
                featuredHolder.bind(context, featuredPlaces, scrollListener, listener);
        }
        return v;
    }

    private static class FeaturedHolder {
        private RecyclerView recycler;

        private FeaturedHolder(View v) {
            recycler = (RecyclerView) v.findViewById(R.id.recycler);
        }

        /**
         * Rebuilds the horizontal carousel on every bind: a new PlaceListAdapter, a new layout
         * manager restored from scrollPosition, and a single scroll listener that saves the
         * position after each scroll. Unlike the carousel in DestinationAdapter2, it attaches no
         * snap helper.
         */
        private void bind(Context context, ArrayList<Place2> places, final ICLinearLayoutManager.ScrollPosition scrollPosition, DestinationAdapter2.DestinationListener listener) {
            PlaceListAdapter adapter = new PlaceListAdapter(context, places, listener);
            recycler.setAdapter(adapter);
            final ICLinearLayoutManager layoutManager = new ICLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            layoutManager.restoreState(scrollPosition);
            recycler.setLayoutManager(layoutManager);
            // Clearing first stops repeated binds of a recycled view from piling up listeners.
            recycler.clearOnScrollListeners();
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
        // Types 0 to 4 are place, null gap, promotion, loading and carousel.
        return 5;
    }

    @Override
    public int getItemViewType(int p) {
        // count marks the end of the items block, one further on when the carousel is present.
        int count = featuredPlaces.size() < 1 ? items.size() : (items.size() + 1);
        if (p < count) {
            if (p == 0 && featuredPlaces.size() > 0) {
                return 4;
            }

            int pos = featuredPlaces.size() > 0 ? p - 1 : p;
            Object item = items.get(pos);
            if (item == null) {
                return 1;
            } else if (item instanceof Promotion) {
                return 2;
            } else {
                return 0;
            }
        }

        // Any position after the items block is the loading row.
        return 3;
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }

        // Example: carousel, 3 items, loading: 3 + 1 + 1 = 5 rows, with p 0 the carousel, p 1 to 3
        // items 0 to 2, and p 4 the loader.
        int positions = items.size() + (loadingMore.get() ? 1 : 0) +
                (featuredPlaces.size() > 0 ? 1 : 0);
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
        // Only entries of items are returned; the carousel and loading rows give null.
        if (featuredPlaces.size() > 0) {
            p = p - 1;
        }
        if (p < 0) {
            return null;
        }

        return p < items.size() ? items.get(p) : null;
    }
}
