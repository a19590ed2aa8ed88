/*
 * Action bar for the menu price list that switches between a title mode and a search mode. The
 * constructor inflates the layout, looks up the child views and gives the icons, title, edit text
 * and its underline one navigation colour. showTitleMode and showSearchMode then toggle which
 * views are visible and swap the right-hand icon between a search drawable and a close drawable.
 * Callers reach the inner views through the getters, because this class attaches no listeners of
 * its own.
 */
package ro.dornevik.main.views.place.menu_price_list;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.toolbox.ICEditText;
import ro.dornevik.main.toolbox.ICTextView;

public class EVPlaceMenuPriceListActionBarView extends RelativeLayout
{
	private ImageView leftSideIcon;
	private ImageView rightSideIcon;
	private ICTextView titleTextView;
	private ICEditText editText;
	private SimpleDraweeView placeIcon;

	/**
	 * Title mode hides the search field and the left icon, and resets the right icon to the search
	 * drawable.
	 */
	public void showTitleMode()
	{
		editText.setVisibility(GONE);
		leftSideIcon.setVisibility(GONE);
		titleTextView.setVisibility(VISIBLE);
		showSearchIcon();
	}

	/**
	 * Search mode reverses title mode and puts the close drawable on the right icon, so the two
	 * methods can be called in any order to toggle.
	 */
	public void showSearchMode()
	{
		titleTextView.setVisibility(GONE);
		leftSideIcon.setVisibility(VISIBLE);
		editText.setVisibility(VISIBLE);
		showCloseIcon();
	}

	/**
	 * No mode is chosen here. Until showTitleMode or showSearchMode runs, visibility comes from
	 * the layout file and this class has set no drawable on the right icon.
	 */
	public EVPlaceMenuPriceListActionBarView(final Context context)
	{
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.fragment_place_menu_price_list_action_bar, this);

		placeIcon = (SimpleDraweeView) findViewById(R.id.place_icon);

		leftSideIcon = (ImageView) findViewById(R.id.left_side_icon);
		leftSideIcon.setImageDrawable(DrawableTinter.tintDrawable(R.drawable.search_bar_icon, getResources().getColor(R.color.nav_bar_items_color)));

		rightSideIcon = (ImageView) findViewById(R.id.right_side_icon);

		titleTextView = (ICTextView) findViewById(R.id.title_text_view);
		titleTextView.setTextColor(getResources().getColor(R.color.nav_bar_items_color));

		editText = (ICEditText) findViewById(R.id.edit_text);
		int color = getResources().getColor(R.color.nav_bar_items_color);
		editText.setTextColor(color);
		editText.setHintTextColor(color);
		// SRC_IN keeps the shape and alpha of the background drawable but replaces its colour, so
		// the underline matches the text and hint.
		editText.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
	}

	private void showSearchIcon()
	{
		rightSideIcon.setImageDrawable(DrawableTinter.tintDrawable(R.drawable.search_bar_icon, getResources().getColor(R.color.nav_bar_items_color)));
	}

	private void showCloseIcon()
	{
		rightSideIcon
				.setImageDrawable(DrawableTinter.tintDrawable(R.drawable.fragment_map_close_button, getResources().getColor(R.color.nav_bar_items_color)));
	}

	public ICTextView getTitleTextView()
	{
		return titleTextView;
	}

	public ICEditText getEditText()
	{
		return editText;
	}

	public ImageView getRightSideIcon()
	{
		return rightSideIcon;
	}

	public SimpleDraweeView getPlaceIcon()
	{
		return placeIcon;
	}
}
