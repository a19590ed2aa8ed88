/*
 * Card for a profile linked to the place. The constructor inflates a layout with a name and an
 * image, and sets a shadowed background sized by the linked-profile border dimension. bind sets
 * the name and loads the profile's cover URL into the image through ImageLoader2.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.images.ImageLoader2;
import ro.dornevik.main.models.api.Profile;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class EVPlaceItemLinkedProfilesListItem extends RelativeLayout {

	private ICTextView name;
	private ICSimpleDraweeView image;

	public EVPlaceItemLinkedProfilesListItem(Context context) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.fragment_place_item_linked_profiles_list_item, this);

		ViewUtils.setBackground(this, PlaceDrawables.shadowedDrawable(
				getContext().getResources().getDimensionPixelSize(R.dimen.ec_place_linked_profile_item_border),
				getResources().getColor(R.color.ev_place_linked_profile_item_border),
				getResources().getColor(R.color.ev_place_section_background)
		));

		name = (ICTextView) findViewById(R.id.name);
		image = (ICSimpleDraweeView) findViewById(R.id.image);
	}

	/**
	 * bind can run again on a reused card; each call overwrites the name and starts a new image
	 * load.
	 */
	public void bind(Profile profile) {
		name.setText(profile.getName());
		Uri uri = Uri.parse(profile.getCoverUrl());
		ImageLoader2.load(image, uri);
	}
}
