/*
 * Shows an array of Place2 as cards in a RecyclerView, each with a name, category labels, the
 * saved cover image and a section of counter badges. onBindViewHolder binds the card, sends a
 * tracking event with the place's id, and the whole card is wired to PlaceClickListener. Every
 * position uses the single view type 0, so every holder is a PlaceViewHolder.
 */
package ro.dornevik.main.events;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableHelper;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.tracking.TrackingHelper;
import ro.dornevik.main.helpers.tracking.TrackingTypes;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class PlaceListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The array is kept as given; getItemCount reads its length, so it has to be non-null.
     */
    private Place2[] places;
    private PlaceClickListener listener;
    private Context context;

    public interface PlaceClickListener {
        void onPlaceClick(Place2 place);
    }

    public PlaceListAdapter2(
            Context context,
            PlaceClickListener listener,
            Place2[] places) {
        this.context = context;
        this.listener = listener;
        this.places = places;
    }

    /**
     * Inflate the layout for each item
     * @param parent The parent {@link ViewGroup} that holds the items
     * @param viewType The type
     * @return A view holder with the inflated layout
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // viewType is ignored because getItemViewType returns 0 for every position.
        return  new PlaceViewHolder(inflater, parent);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The check always passes, since onCreateViewHolder only creates PlaceViewHolder.
        if(holder instanceof PlaceViewHolder) {
            Place2 place = places[position];
            ((PlaceViewHolder) holder).bind(place, listener);
            // A tracking event is sent on every bind, so a card scrolled back into view sends it
            // again.
            TrackingHelper.trackEvent(TrackingTypes.ScreenCategory.PROFILE, place.getId(), null);
        }
    }

    @Override
    public int getItemCount() {
        return places.length;
    }
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    private static class PlaceViewHolder extends RecyclerView.ViewHolder {
        private ICTextView typeView;
        private ICTextView nameView;
        private ICSimpleDraweeView imageView;
        private ICTextView eventsView;
        private ICTextView menusView;
        private ICTextView offersView;
        private ICTextView priceListsView;
        private ICTextView panoramaView;
        private ICTextView dailyMenuView;
        private LinearLayout countersWrapper;

        /**
         * Backgrounds and tint are applied once per holder. Each badge calls createCardBackground
         * for its own drawable, so no two badges share drawable state.
         */
        public PlaceViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.fragment_offline_places_list_item, parent, false));

            ViewUtils.setBackground(
                    itemView.findViewById(R.id.item_background),
                    DrawableHelper.getBorderAndShadowBackground(
                            Color.parseColor("#FFFFFF"),
                            Color.parseColor("#DDDDDD")
                    )
            );
            DrawableTinter.tintChildren((LinearLayout) itemView.findViewById(R.id.place_list_item_details_wrapper), Color.parseColor("#000000"));

            this.typeView = (ICTextView) itemView.findViewById(R.id.place_type);
            this.nameView = (ICTextView) itemView.findViewById(R.id.place_name);
            this.imageView = (ICSimpleDraweeView) itemView.findViewById(R.id.place_image);
            this.eventsView = (ICTextView) itemView.findViewById(R.id.place_list_item_events_name);
            ViewUtils.setBackground(this.eventsView, createCardBackground());
            this.menusView = (ICTextView) itemView.findViewById(R.id.place_list_item_menus_name);
            ViewUtils.setBackground(this.menusView, createCardBackground());
            this.offersView = (ICTextView) itemView.findViewById(R.id.place_list_item_offers_name);
            ViewUtils.setBackground(this.offersView, createCardBackground());
            this.priceListsView = (ICTextView) itemView.findViewById(R.id.place_list_item_price_lists_name);
            ViewUtils.setBackground(this.priceListsView, createCardBackground());
            this.panoramaView = (ICTextView) itemView.findViewById(R.id.place_list_item_panorama_name);
            ViewUtils.setBackground(this.panoramaView, createCardBackground());
            this.dailyMenuView = (ICTextView) itemView.findViewById(R.id.place_list_item_daily_menu_name);
            ViewUtils.setBackground(this.dailyMenuView, createCardBackground());
            this.countersWrapper = (LinearLayout) itemView.findViewById(R.id.place_list_item_counters_wrapper);
        }

        public void bind(final Place2 place, final PlaceClickListener listener) {
            this.nameView.setText(place.getName());
            this.nameView.setTag(place.getName());
            this.typeView.setText(place.getCategoryLabels());
            this.imageView.setActualImage(place.getSavedCoverUri());

            // Becomes true as soon as any counter is positive or the place has a panorama; once it
            // is set, the later checks are skipped.
            Boolean showCountersSection = false;
            if(!showCountersSection && place.getMenuProductCount() > 0) {
                showCountersSection = true;
            }

            if(!showCountersSection && place.getUpcomingEventsCount() > 0) {
                showCountersSection = true;
            }

            if(!showCountersSection && place.getActiveOffersCount() > 0) {
                showCountersSection = true;
            }

            if(!showCountersSection && place.getPriceListCount() > 0) {
                showCountersSection = true;
            }

            if(!showCountersSection && place.hasPanorama()) {
                showCountersSection = true;
            }

            if(!showCountersSection && place.getDailyMenuCount() > 0) {
                showCountersSection = true;
            }

            // Menus and price lists exclude each other: the menu badge can show only for the
            // categories matched below, and the price-list badge only for the rest. Each badge is
            // set visible or gone explicitly, so a recycled card keeps no stale state.
            if(showCountersSection) {
                String category = place.getCategory();
                // The first clause needs "pub", "caffe" and "bar" all in the category string,
                // while "restaurant" alone is enough. "restaurant" takes the menu branch;
                // "pub,bar" takes the price-list branch.
                if((category.contains("pub") && category.contains("caffe") && category.contains("bar")) || category.contains("restaurant")) {
                    this.priceListsView.setVisibility(View.GONE);
                    if(place.getMenuProductCount() == 0) {
                        this.menusView.setVisibility(View.GONE);
                    } else {
                        this.menusView.setVisibility(View.VISIBLE);
                    }
                } else {
                    this.menusView.setVisibility(View.GONE);
                    if(place.getPriceListCount() == 0) {
                        this.priceListsView.setVisibility(View.GONE);
                    } else {
                        this.priceListsView.setVisibility(View.VISIBLE);
                    }
                }

                if(place.getUpcomingEventsCount() == 0) {
                    this.eventsView.setVisibility(View.GONE);
                } else {
                    this.eventsView.setVisibility(View.VISIBLE);
                }

                if(place.getActiveOffersCount() == 0) {
                    this.offersView.setVisibility(View.GONE);
                } else {
                    this.offersView.setVisibility(View.VISIBLE);
                }

                if(place.hasPanorama()) {
                    this.panoramaView.setVisibility(View.VISIBLE);
                } else {
                    this.panoramaView.setVisibility(View.GONE);
                }

                if(place.getDailyMenuCount() > 0) {
                    this.dailyMenuView.setVisibility(View.VISIBLE);
                } else {
                    this.dailyMenuView.setVisibility(View.GONE);
                }

                this.countersWrapper.setVisibility(View.VISIBLE);
            } else {
                // When the section is hidden, the badge visibilities are left as they were and the
                // gone wrapper hides them.
                this.countersWrapper.setVisibility(View.GONE);
            }

            // Replaced on each bind, so a tap reports the place bound now and not one the recycled
            // holder showed earlier.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPlaceClick(place);
                }
            });
        }

        /**
         * Rounded rectangle with a 5px corner radius and a 2px border; no fill color is set, so
         * the inside stays transparent.
         */
        private Drawable createCardBackground()
        {
            // Initialize a new GradientDrawable
            GradientDrawable gd = new GradientDrawable();

            // Specify the shape of drawable
            gd.setShape(GradientDrawable.RECTANGLE);

            // Set corner radius, border width and color
            gd.setCornerRadius(5f);
            gd.setStroke(2, Color.parseColor("#CCCCCC"));

            return gd;
        }
    }
}
