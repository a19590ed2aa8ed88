/*
 * Gallery thumbnail for place details. The constructor inflates a layout with one image view and
 * wraps it in a shadowed background whose border and fill share one colour. setImage parses the
 * given string as a Uri and passes it to ImageLoader2, so calling it again switches the picture.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.images.ImageLoader2;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;

public class EVPlaceItemDetailsGalleryListItem extends RelativeLayout
{
	private ICSimpleDraweeView image;

	public EVPlaceItemDetailsGalleryListItem(Context context)
	{
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.fragment_place_item_details_gallery_list_item, this);

		image = (ICSimpleDraweeView) findViewById(R.id.image);

		ViewUtils.setBackground(this, PlaceDrawables.shadowedDrawable(
				getContext().getResources().getDimensionPixelSize(R.dimen.ec_place_details_gallery_item_border_size),
				Color.parseColor("#DDDDDD"),
				Color.parseColor("#DDDDDD")
		));
	}

	public void setImage(String uri)
	{
		Uri uri2 = Uri.parse(uri);
		ImageLoader2.load(image, uri2);
	}
}
