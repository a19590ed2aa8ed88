/*
 * Drives the left menu as a RecyclerView: one row per item from getFilteredItems(false), followed
 * by a single footer showing the app name and version. The menu is held by reference and re-read
 * in getItemCount and onBindViewHolder, so item rows follow the menu's current contents. Item rows
 * show the selected item in bold white and the rest in the disabled colour, show a notification
 * badge when relevant, and report taps to the listener and to tracking. The selection is compared
 * with EVLeftMenuItem.matches. setSelectedItem only stores the new value, so the caller notifies
 * the adapter for rows to repaint.
 */
package ro.dornevik.main.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ResourceTypes;
import ro.dornevik.main.helpers.ResourceTypes.ResourceType;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.tracking.TrackingHelper;
import ro.dornevik.main.helpers.tracking.TrackingTypes;
import ro.dornevik.main.models.ScreenInfo;
import ro.dornevik.main.models.location.LocatedItem;
import ro.dornevik.main.models.left_menu.EVLeftMenu;
import ro.dornevik.main.models.left_menu.EVLeftMenuItem;
import ro.dornevik.main.toolbox.FontManager.FontStyle;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class LeftMenuRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private EVLeftMenu menu;
    private EVLeftMenuItem selectedItem;
    private OnLeftMenuClickListener listener;

    public LeftMenuRecyclerAdapter(Context context, EVLeftMenu menu, EVLeftMenuItem selectedItem, OnLeftMenuClickListener listener) {
        this.menu = menu;
        this.selectedItem = selectedItem;
        this.listener = listener;
        this.context = context;
    }

    public void setSelectedItem(EVLeftMenuItem selectedItem) {
        this.selectedItem = selectedItem;
    }

    // 0 is the location row, 1 a menu item, anything else the version footer
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == 0) {
            return new LeftMenuViewHolders.LocationViewHolder(inflater, parent);
        } else if (viewType == 1) {
            return new LeftMenuViewHolders.MenuItemViewHolder(inflater, parent);
        } else {
            return new LeftMenuViewHolders.VersionViewHolder(inflater, parent);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LeftMenuViewHolders.LocationViewHolder) {
            // Reads the location from the app settings at bind time rather than from the menu.
            LocatedItem locatedItem = EVAppController.getInstance().getAppSettings().getSelectedLocation();
            ((LeftMenuViewHolders.LocationViewHolder) holder).bind(locatedItem, listener);
        } else if (holder instanceof LeftMenuViewHolders.MenuItemViewHolder) {
            // Item rows use the position directly as the index into the filtered list, since
            // getItemCount puts the footer after them.
            EVLeftMenuItem menuItem = menu.getFilteredItems(false).get(position);
            ((LeftMenuViewHolders.MenuItemViewHolder) holder).bind(menuItem, menuItem.matches(selectedItem), listener);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is always the last position; with 6 menu items getItemCount is 7, position 6
        // returns 2 and positions 0 to 5 return 1.
        if (position == getItemCount() - 1) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        // The +1 is the version footer, so an empty menu still shows one row.
        return menu.getFilteredItems(false).size() + 1;
    }

    private static class LeftMenuViewHolders {

        private static class LocationViewHolder extends RecyclerView.ViewHolder {

            private RelativeLayout locationWrapper = (RelativeLayout) itemView.findViewById(R.id.location_wrapper);
            private ICTextView locationLabel = (ICTextView) itemView.findViewById(R.id.location_label);

            private LocationViewHolder(LayoutInflater inflater, ViewGroup container) {
                super(inflater.inflate(R.layout.menu_left_v2_item_choose_location, container, false));
                // The icon is tinted white once per holder, since it does not depend on the bound
                // location.
                ImageView hintIndicator = (ImageView) itemView.findViewById(R.id.hint_logo);
                Drawable drawable = DrawableTinter.tint(R.drawable.menu_v2_icon_location, Color.parseColor("#FFFFFF") );
                hintIndicator.setImageDrawable(drawable);
            }

            private void bind(LocatedItem locatedItem, final OnLeftMenuClickListener listener) {
                locationLabel.setText(locatedItem.getName());
                // The click goes on the wrapper, and the listener is replaced on each bind.
                locationWrapper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onLocationClick();
                    }
                });
            }
        }

        private static class MenuItemViewHolder extends RecyclerView.ViewHolder {

            private ICTextView badgeText = (ICTextView) itemView.findViewById(R.id.badge);
            private ICTextView titleText = (ICTextView) itemView.findViewById(R.id.text);
            private ICSimpleDraweeView iconView = (ICSimpleDraweeView) itemView.findViewById(R.id.icon);

            private MenuItemViewHolder(LayoutInflater inflater, ViewGroup container) {
                super(inflater.inflate(R.layout.menu_left_v2_item, container, false));
                // The oval badge background is built once per holder in the primary colour and
                // kept across binds.
                ShapeDrawable counterBackground = new ShapeDrawable(new OvalShape());
                counterBackground.getPaint().setColor(itemView.getResources().getColor(R.color.primary_color));
                ViewUtils.setBackground(badgeText, counterBackground);
            }

            private void bind(final EVLeftMenuItem item, boolean isSelected, final OnLeftMenuClickListener listener) {
                titleText.setText(item.getName());
                // Font and text colour are set in both cases because a recycled holder may still
                // carry the selected styling from an earlier item.
                titleText.setFont(isSelected ? FontStyle.ROBOTO_BOLD : FontStyle.ROBOTO_REGULAR);
                titleText.setTextColor(isSelected ? Color.parseColor("#FFFFFF")  : itemView.getResources().getColor(R.color.ev_menu_v1_item_disabled));

                // Reads the notification total from the user session. The badge shows only for an
                // item of type NOTIFICATIONS with a count above zero, and is hidden otherwise, so
                // a recycled row never keeps an old count.
                if (item.getContentType() == ResourceType.NOTIFICATIONS && EVAppController.getInstance().getUserSession().getTotalNotificationSize() > 0 ) {
                    badgeText.setText(String.valueOf(EVAppController.getInstance().getUserSession().getTotalNotificationSize()));
                    badgeText.setVisibility(View.VISIBLE);
                } else {
                    badgeText.setVisibility(View.GONE);
                }
                // SRC_ATOP keeps the icon's shape and replaces its colour, so the same image shows
                // white when selected and in the disabled colour otherwise.
                PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(isSelected ? Color.parseColor("#FFFFFF")  : itemView.getResources().getColor(R.color.ev_menu_v1_item_disabled), PorterDuff.Mode.SRC_ATOP);
                iconView.getHierarchy().setActualImageColorFilter(colorFilter);
                if (item.getImage() == null) {
                    // A null URI clears the icon a recycled row may still show.
                    iconView.setImageURI((Uri) null);
                } else {
                    Uri imageUri = Uri.parse(item.getImage());
                    iconView.setImageURI(imageUri);
                }
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener runs before the tap is tracked.
                        listener.onItemClick(item);
                        TrackingHelper.trackAction(TrackingTypes.ScreenCategory.MENU, TrackingTypes.ClickAction.TAP, item.getFilter(),
                                ResourceTypes.toApiName(item.getContentType()));
                    }
                });
                // A view event is tracked on every bind, so scrolling a row back into view tracks
                // it again.
                TrackingHelper.trackEvent(TrackingTypes.ScreenCategory.MENU, item.getFilter(), ResourceTypes.toApiName(item.getContentType()));

            }
        }

        private static class VersionViewHolder extends RecyclerView.ViewHolder {

            private ICTextView versionText = (ICTextView) itemView.findViewById(R.id.text);

            private VersionViewHolder(LayoutInflater inflater, ViewGroup container) {
                super(inflater.inflate(R.layout.menu_left_v2_item_version, container, false));
                // Set once in the constructor because the footer has no bind step: the app name, a
                // line break, then "v" and the version name.
                versionText.setText(itemView.getResources().getString(R.string.app_name) + "\nv" + ScreenInfo.getAppVersionName(itemView.getContext()));
            }
        }
    }

    /**
     * Implemented by the menu's owner to react to the location row and to item taps.
     */
    public interface OnLeftMenuClickListener {
        void onLocationClick();
        void onItemClick(EVLeftMenuItem item);
    }

}
