/*
 * Event card for place details showing a cover, the event name, and a date badge with the day of
 * the month and a short month name. The constructor inflates the layout and sets a shadowed
 * background using the same border dimension and colours as the offers card. bind loads the cover
 * through ImageLoader2 and formats the start time through SmartDate.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.date.SmartDate;
import ro.dornevik.main.helpers.images.ImageLoader2;
import ro.dornevik.main.models.api.Event2;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class EVPlaceItemEventsListItem extends RelativeLayout {

	private ICTextView name;
	private ICTextView dayOfMonth;
	private ICTextView month;
	private ICSimpleDraweeView cover;

	public EVPlaceItemEventsListItem(Context context) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.fragment_place_item_events_list_item, this);

		ViewUtils.setBackground(this, PlaceDrawables.shadowedDrawable(
				getContext().getResources().getDimensionPixelSize(R.dimen.ec_place_horeca_list_item_border_size),
				getResources().getColor(R.color.ev_place_horeca_list_item_border),
				getResources().getColor(R.color.ev_place_section_background)
		));

		cover = (ICSimpleDraweeView) findViewById(R.id.cover);
		dayOfMonth = (ICTextView) findViewById(R.id.day_of_month);
		month = (ICTextView) findViewById(R.id.month);
		name = (ICTextView) findViewById(R.id.name);
	}

	public void bind(Event2 event) {
		Uri uri = Uri.parse(event.getCoverUrl());
		ImageLoader2.load(cover, uri);
		name.setText(event.getName());

		// A new SmartDate is built on each bind from the event's start value, and both badge
		// fields are read from it.
		SmartDate smartDate = new SmartDate(event.getStartAt());
		dayOfMonth.setText(smartDate.formatDay());
		// The short month is upper-cased with the default locale, because toUpperCase is called
		// here without a locale argument.
		month.setText(smartDate.formatMonthShort().toUpperCase());
	}
}
