/*
 * Offer card for place details with a cover image and the offer name. The constructor inflates the
 * layout and builds its shadowed background from the same border dimension and colours as the
 * events card. bind loads the offer photo through ImageLoader2 and sets the name.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.images.ImageLoader2;
import ro.dornevik.main.models.api.Offer;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class EVPlaceItemOffersListItem extends RelativeLayout
{

	private ICTextView name;
	private ICSimpleDraweeView cover;

	public EVPlaceItemOffersListItem(Context context)
	{
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.fragment_place_item_offers_list_item, this);

		ViewUtils.setBackground(this, PlaceDrawables.shadowedDrawable(
				getContext().getResources().getDimensionPixelSize(R.dimen.ec_place_horeca_list_item_border_size),
				getResources().getColor(R.color.ev_place_horeca_list_item_border),
				getResources().getColor(R.color.ev_place_section_background)
		));

		cover = (ICSimpleDraweeView) findViewById(R.id.cover);
		name = (ICTextView) findViewById(R.id.name);
	}

	/**
	 * Each call replaces both the image and the text, so the card can be rebound to another offer.
	 */
	public void bind(Offer offer)
	{
		Uri uri = Uri.parse(offer.getPhotoUrl());
		ImageLoader2.load(cover, uri);
		name.setText(offer.getName());
	}
}
