/*
 * Group header in the menu price list. It inflates a layout with one TextView for the group name
 * and gives itself the same rounded, side-padded background as the item rows. setGroupName only
 * sets that text, so it can be called again whenever the view is reused for another group.
 */
package ro.dornevik.main.views.place.menu_price_list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableHelper;
import ro.dornevik.main.helpers.ViewUtils;

public class EVPlaceMenuPriceListSeparatorView extends LinearLayout
{
	private TextView groupName;

	public EVPlaceMenuPriceListSeparatorView(Context context)
	{
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.fragment_place_menu_item_group, this);

		groupName = (TextView) findViewById(R.id.group_name);

		Drawable d = new DrawableHelper.RoundedBackgroundBuilder(getResources().getColor(R.color.ev_food_menu_item_bg))
				.setFillColor(getResources().getColor(R.color.ev_food_menu_item_border))
				.setSidePadding(DrawableHelper.RoundedBackgroundBuilder.Side.LEFT)
				.setSidePadding(DrawableHelper.RoundedBackgroundBuilder.Side.RIGHT)
				.build();
		ViewUtils.setBackground(this, d);
	}

	public void setGroupName(String groupName)
	{
		this.groupName.setText(groupName);
	}
}
