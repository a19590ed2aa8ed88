/*
 * Row view for one menu item in a price list: name, description, an optional photo, and either one
 * price block or a row of several price columns. bind takes a MenuItem2, removes the earlier price
 * views, then picks single mode when there are no advance prices and multiple mode otherwise. The
 * mode setters toggle the two holders and change the weight of the name and description block, and
 * the add methods build TextViews in code and append them. priceCount is written by
 * setMultiplePrices and read by addMultiplePrice, so the setter must run before any column is
 * added.
 */
package ro.dornevik.main.views.place.menu_price_list;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableHelper;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.models.listing.MenuItem2;
import ro.dornevik.main.models.listing.Price;

public class EVPlaceMenuPriceListItemView extends LinearLayout
{
	private TextView name;
	private TextView details;
	private SimpleDraweeView picture;
	private LinearLayout multiplePriceHolder;
	private LinearLayout singlePriceHolder;
	private RelativeLayout nameDetailsWrapper;
	/**
	 * Number of columns in multiple-price mode. Each column gets a weight of 1/priceCount.
	 */
	private int priceCount;
	/**
	 * Context used to build the price TextViews and layouts in code.
	 */
	private Context context;

	/**
	 * Shared by all instances: price amounts are drawn in accentColor, currencies in titleColor,
	 * and weight and name lines in detailColor.
	 */
	private static final int accentColor = Color.parseColor("#FF5F52");
	private static final int titleColor = Color.parseColor("#626262");
	private static final int detailColor = Color.parseColor("#636363");


	public EVPlaceMenuPriceListItemView(Context context)
	{
		super(context);
		this.context=context;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.fragment_place_menu_item_child, this);

		name = (TextView) findViewById(R.id.child_name);
		details = (TextView) findViewById(R.id.child_details);
		picture = (SimpleDraweeView) findViewById(R.id.child_picture);
		nameDetailsWrapper = (RelativeLayout) findViewById(R.id.name_details_wrapper);
		singlePriceHolder = (LinearLayout) findViewById(R.id.child_price_weight_holder_single);
		multiplePriceHolder = (LinearLayout) findViewById(R.id.child_price_weight_holder_multiple);

		// A light tint of accentColor, under prices drawn in accentColor.
		int color = Color.parseColor("#FFECEA");
		multiplePriceHolder.setBackgroundColor(color);
		singlePriceHolder.setBackgroundColor(color);

		// Rounded background with padding on the left and right sides only. The separator view
		// uses the same builder call, so rows and group headers line up.
		Drawable d = new DrawableHelper.RoundedBackgroundBuilder(getResources().getColor(R.color.ev_food_menu_item_bg))
				.setFillColor(getResources().getColor(R.color.ev_food_menu_item_border))
				.setSidePadding(DrawableHelper.RoundedBackgroundBuilder.Side.LEFT)
				.setSidePadding(DrawableHelper.RoundedBackgroundBuilder.Side.RIGHT)
				.build();
		ViewUtils.setBackground(this, d);
	}

	/**
	 * Needed because bind can run again on the same view. Without it, the prices of the earlier
	 * item would stay and the new ones would be appended after them.
	 */
	private void clearPriceHolders()
	{
		multiplePriceHolder.removeAllViews();
		singlePriceHolder.removeAllViews();
	}

	/**
	 * A width of 0 with weight 4 makes the name block take its share of the row from the weights.
	 * Multiple mode uses 5 instead.
	 */
	private void showSinglePrice()
	{
		multiplePriceHolder.setVisibility(View.GONE);
		singlePriceHolder.setVisibility(View.VISIBLE);

		TableRow.LayoutParams params = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 4);
		nameDetailsWrapper.setLayoutParams(params);
	}

	/**
	 * Builds a bold, centred price line: the amount in accentColor, a space, then the currency in
	 * titleColor. A detail line with weight and unit goes below it. The detail view is added even
	 * when weight is null; it then stays empty but still takes its margins.
	 */
	private void addSinglePrice(String price, String currency, String weight, String weightType){
		TextView priceWeightView=new TextView(context);
		TextView detailView=new TextView(context);

		// Construct priceWeightView
		SpannableString ss1;
		ss1 = new SpannableString(price);
		// The span covers the whole amount, from 0 to its length. The currency must not be null,
		// because its length is read for its own span.
		ss1.setSpan(new ForegroundColorSpan(accentColor), 0, price.length(), 0);
		SpannableString ss2;
		ss2 = new SpannableString(currency);
		ss2.setSpan(new ForegroundColorSpan(titleColor), 0, currency.length(), 0);
		priceWeightView.setText(ss1);
		priceWeightView.append(" ");
		priceWeightView.append(ss2);
		priceWeightView.setTypeface(Typeface.DEFAULT_BOLD);
		priceWeightView.setGravity(Gravity.CENTER_HORIZONTAL);

		int dip=5;
		Resources r = context.getResources();
		// Converts 5 dp to pixels using the screen density, and the cast truncates the result. At
		// density 1.5 this gives 7.5, so the padding becomes 7 px.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dip,
				r.getDisplayMetrics()
		);

		priceWeightView.setPadding(0,padding,0,0);

		if (weight!=null){
			detailView.setText(weight+" "+weightType);
			detailView.setTextColor(detailColor);
			detailView.setGravity(Gravity.CENTER_HORIZONTAL);
		}

		singlePriceHolder.addView(priceWeightView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(padding,padding,padding,padding);
		singlePriceHolder.addView(detailView,lp);
	}

	/**
	 * Stores the column count before any column is added, because addMultiplePrice divides by it.
	 * bind only calls this with a list size above zero.
	 */
	private void setMultiplePrices(int priceCount)
	{
		this.priceCount = priceCount;
		multiplePriceHolder.setVisibility(View.VISIBLE);
		singlePriceHolder.setVisibility(View.GONE);

		TableRow.LayoutParams params = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 5);
		nameDetailsWrapper.setLayoutParams(params);
	}

	/**
	 * Builds one vertical column with up to three lines: price with currency, weight with unit,
	 * and a name. Each line is added only when its value is present (price not null, weight not 0,
	 * name not null), so a column can end up with no lines.
	 */
	private void addMultiplePrice(String price, String currency, int weight, String weightType, String name){
		int dip=5;
		Resources r = context.getResources();
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dip,
				r.getDisplayMetrics()
		);

		LinearLayout priceWeightHolder=new LinearLayout(context);
		priceWeightHolder.setOrientation(LinearLayout.VERTICAL);
		priceWeightHolder.setPadding(padding,padding,padding,padding);
		priceWeightHolder.setGravity(Gravity.CENTER);

		TextView priceView=new TextView(context);
		if (price!=null){
			// Construct priceView
			SpannableString ss1;
			ss1 = new SpannableString(price);
			ss1.setSpan(new ForegroundColorSpan(accentColor), 0, price.length(), 0);
			SpannableString ss2;
			ss2 = new SpannableString(currency);
			ss2.setSpan(new ForegroundColorSpan(titleColor), 0, currency.length(), 0);
			priceView.setText(ss1);
			priceView.append(" ");
			priceView.append(ss2);
			priceView.setTypeface(Typeface.DEFAULT_BOLD);
			priceView.setGravity(Gravity.CENTER_HORIZONTAL);

			priceWeightHolder.addView(priceView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		TextView weightView=new TextView(context);
		if (weight!=0){
			weightView.setText(weight + " " + weightType);
			weightView.setTextColor(detailColor);
			weightView.setGravity(Gravity.CENTER_HORIZONTAL);
			priceWeightHolder.addView(weightView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		TextView nameView=new TextView(context);
		if (name!=null){
			nameView.setText(name);
			nameView.setTextColor(detailColor);
			nameView.setGravity(Gravity.CENTER_HORIZONTAL);
			priceWeightHolder.addView(nameView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		// Column weight is 1/priceCount. With three prices each column gets about 0.333, and the
		// columns share the holder width evenly.
		float multiplier=1/(float)priceCount;
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, multiplier);
		multiplePriceHolder.addView(priceWeightHolder,lp);
	}

	/**
	 * A null item is ignored, and the view keeps showing whatever it showed before.
	 */
	public void bind(MenuItem2 item)
	{
		if (item != null)
		{
			clearPriceHolders();

			name.setText(item.getName());
			details.setText(item.getDescription());

			// The photo is hidden when there is no URL or when the URL contains "_default.png".
			// Any other value is parsed and shown.
			if (item.getPhotoUrl() == null || item.getPhotoUrl().contains("_default.png"))
			{
				picture.setVisibility(View.GONE);
			}
			else
			{
				Uri uri = Uri.parse(item.getPhotoUrl());
				picture.setImageURI(uri);
				picture.setVisibility(View.VISIBLE);
			}

			// Single mode is used when the advance price list is missing or empty. The single
			// price is added only when item.getPrice() is not null, so the holder can stay empty.
			if (item.getAdvancePrices() == null || item.getAdvancePrices().size() == 0)
			{
				showSinglePrice();

				if (item.getPrice() != null)
				{
					addSinglePrice(item.getPrice(), item.getCurrencyName(), item.getWeight(), item.getWeightType());
				}
			}
			else
			{
				setMultiplePrices(item.getAdvancePrices().size());

				// Null entries in the list add no column.
				for (int i = 0; i < item.getAdvancePrices().size(); i++)
				{
					Price price = item.getAdvancePrices().get(i);
					if (price != null)
					{
						addMultiplePrice(price.getPrice(), price.getCurrencyName(), price.getWeight(), price.getWeightType(), price.getName());
					}
				}
			}
		}
	}
}
