/*
 * Feeds an ExpandableListView from the menu's filtered items, calling getFilteredItems(true)
 * afresh in each method so counts, groups and children follow the menu's current state.
 * getGroupType gives each group position one of five view types, and getGroupView builds or reuses
 * the view matching that type. Children are always EVLeftMenuChildView rows. Every group view is
 * tagged with its item and the item of the group before it, and every child view with its item, so
 * click handling can read them back from the view. Building a plain group row or any child row
 * sends a tracking event.
 */
package ro.dornevik.main.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.ResourceTypes;
import ro.dornevik.main.helpers.ResourceTypes.ResourceType;
import ro.dornevik.main.helpers.tracking.TrackingHelper;
import ro.dornevik.main.helpers.tracking.TrackingTypes;
import ro.dornevik.main.models.left_menu.EVLeftMenu;
import ro.dornevik.main.models.left_menu.EVLeftMenuItem;
import ro.dornevik.main.views.left_menu.EVLeftMenuChildView;
import ro.dornevik.main.views.left_menu.EVLeftMenuGroupExpandCollapseView;
import ro.dornevik.main.views.left_menu.EVLeftMenuGroupItemView;
import ro.dornevik.main.views.left_menu.EVLeftMenuGroupSeparatorView;
import ro.dornevik.main.views.left_menu.EVLeftMenuGroupUserView;

public class LeftMenuExpandableAdapter extends BaseExpandableListAdapter {

	private EVLeftMenu menu;
	private LayoutInflater inflater;
    private Context context;

	public LeftMenuExpandableAdapter(Context context, EVLeftMenu menu) {
		this.context = context;
		this.menu = menu;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public EVLeftMenuItem getChildItem(int groupPosition, int childPosition) {
		// Reads children without a null check; getChildrenCount reports 0 when children are null,
		// so the list does not ask for a child of such a group.
		return menu.getFilteredItems(true).get(groupPosition).getChildren().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions, so the same position always gives the same id within a group.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		ArrayList<EVLeftMenuItem> tempChild = menu.getFilteredItems(true);
		if (tempChild.get(groupPosition).getChildren() == null)
			return 0;
		else
			return tempChild.get(groupPosition).getChildren().size();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		EVLeftMenuChildView view;
		if (convertView == null) {
			view = new EVLeftMenuChildView(context);
		} else {
			view = (EVLeftMenuChildView) convertView;
		}
		EVLeftMenuItem menuitem = getChildItem(groupPosition, childPosition);
        view.bind(menuitem);
        TrackingHelper.trackEvent(TrackingTypes.ScreenCategory.MENU, menuitem.getFilter(), ResourceTypes.toApiName(menuitem.getContentType()));
		view.setTag(R.id.menu_child_item, menuitem);
		return view;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getChildItem(groupPosition, childPosition);
	}

	public EVLeftMenuItem getGroupItem(int groupPosition) {
		ArrayList<EVLeftMenuItem> tempChild = menu.getFilteredItems(true);
		// Returns null outside the list, which is what getGroupView gets as the previous item for
		// group 0.
		if (groupPosition < tempChild.size() && groupPosition > -1)
			return tempChild.get(groupPosition);
		else
			return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getGroupCount() {
		return menu.getFilteredItems(true).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getGroupItem(groupPosition);
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		EVLeftMenuItem menuItem = getGroupItem(groupPosition);
		// The item one position above; the more/less row of type 3 binds to it, so it acts on the
		// group it follows.
		EVLeftMenuItem parentItem = getGroupItem(groupPosition - 1);
		if (getGroupType(groupPosition) == 0) {
			EVLeftMenuGroupUserView view;
			if (convertView == null) {
				view = new EVLeftMenuGroupUserView(context);
			} else {
				view = (EVLeftMenuGroupUserView) convertView;
			}
			// The user row refreshes its own content and is not bound to the menu item.
			view.refresh();
			convertView = view;
		} else if(getGroupType(groupPosition) == 1){
			EVLeftMenuGroupSeparatorView view;
			if (convertView == null) {
				view = new EVLeftMenuGroupSeparatorView(context);
			} else {
				view = (EVLeftMenuGroupSeparatorView) convertView;
			}
			view.bind(menuItem);
			convertView = view;
		}else if(getGroupType(groupPosition) == 4){
			// The empty separator has no content, so a reused view is returned unchanged.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.menu_left_empty_separator,
						null);
			} 
		}else if(getGroupType(groupPosition) == 3){
			EVLeftMenuGroupExpandCollapseView view;
			if (convertView == null) 
				view = new EVLeftMenuGroupExpandCollapseView(context);
			 else 
				view = (EVLeftMenuGroupExpandCollapseView) convertView;
			
				 view.bind(parentItem);
			convertView = view;
		}
		else {
			EVLeftMenuGroupItemView view;
			if (convertView == null) {
				view = new EVLeftMenuGroupItemView(context);
			} else {
				view = (EVLeftMenuGroupItemView) convertView;
			}
			view.bind(menuItem);
            TrackingHelper.trackEvent(TrackingTypes.ScreenCategory.MENU, menuItem.getFilter(), ResourceTypes.toApiName(menuItem.getContentType()));
			convertView = view;
		}
		// Tags are set for every type; for group 0 the previous group item is null.
		convertView.setTag(R.id.menu_group_item, menuItem);
		convertView.setTag(R.id.previous_group_item, parentItem);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

	@Override
	public int getGroupType(int groupPosition) {
		EVLeftMenuItem menuItem = getGroupItem(groupPosition);
		// Checked in this order: more/less first, then the user section, then sections, so a
		// section flagged more/less is still type 3. A section whose name is null or empty gets 4,
		// one with a name gets 1, and any non-section item gets 2.
		if(menuItem.getMoreLess())
			return 3;
		if(menuItem.getContentType() == ResourceType.USER_SECTION)
			return 0;
		if (menuItem.getSection()) {
			if (menuItem.getName() != null && !menuItem.getName().isEmpty())
				return 1;
			else
				return 4;
		} else
			return 2;
	}

	@Override
	public int getGroupTypeCount() {
		// Covers types 0 to 4, so the list only passes back a convertView made for the same type,
		// and the casts in getGroupView hold.
		return 5;
	}
}
