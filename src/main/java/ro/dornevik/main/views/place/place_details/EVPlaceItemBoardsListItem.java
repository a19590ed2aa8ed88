/*
 * List card for a board on the place details screen, showing a cover image, the board name, the
 * owner's name and avatar, and an item count. The constructor inflates the layout and sets a
 * shadowed background from PlaceDrawables. bind then fills every view from one Board: the cover
 * loads through ImageLoader2 and the avatar is set directly on its view. The count text is a
 * plural string coloured in two parts.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.images.ImageLoader2;
import ro.dornevik.main.models.listing.Board;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class EVPlaceItemBoardsListItem extends RelativeLayout {

	private ICTextView name;
	private ICSimpleDraweeView cover;
	private ICSimpleDraweeView userAvatar;
	private ICTextView userName;
	private ICTextView count;

	public EVPlaceItemBoardsListItem(Context context) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.fragment_place_item_boards_list_item, this);

		ViewUtils.setBackground(this, PlaceDrawables.shadowedDrawable(
				getContext().getResources().getDimensionPixelSize(R.dimen.ec_place_boards_item_border),
				getResources().getColor(R.color.ev_place_section_border),
				getResources().getColor(R.color.ev_place_section_background)

		));

		name = (ICTextView) findViewById(R.id.name);
		userName = (ICTextView) findViewById(R.id.user_name);
		cover = (ICSimpleDraweeView) findViewById(R.id.image);
		userAvatar = (ICSimpleDraweeView) findViewById(R.id.user_avatar);
		count = (ICTextView) findViewById(R.id.count);
	}

	/**
	 * Expects board.getUser() to be non-null, because its getters are called several times without
	 * a check.
	 */
	public void bind(Board board) {
		name.setText(board.getName());
		Uri uri = Uri.parse(board.getImageUrl());
		ImageLoader2.load(cover, uri);

		String userNameStr = board.getUser().getFirstName() + " " + board.getUser().getLastName();
		userName.setText(userNameStr);
		userAvatar.setImageURI(Uri.parse(board.getUser().getAvatarUrl()));

		// getQuantityString picks the plural form that fits the count and formats the count into
		// it.
		String itemCount = getContext().getResources().getQuantityString(R.plurals.profile_boards_count, board.getBoardItemsCount(), board.getBoardItemsCount());
		SpannableString countText = new SpannableString(itemCount);

		// When there are items, the text up to the first space gets the number colour and the rest
		// gets the text colour; for "3 items" that is [0,1) and [1,7). If there is no space, or
		// the count is zero, the whole string takes the text colour.
		if (board.getBoardItemsCount() > 0) {
			int firstSeparatorPos = itemCount.indexOf(' ');
			if (firstSeparatorPos == -1) {
				countText.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.ev_profile_board_item_count_text)), 0, countText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				countText.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.ev_profile_board_item_count_number)), 0, firstSeparatorPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				countText.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.ev_profile_board_item_count_text)), firstSeparatorPos, countText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} else {
			countText.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.ev_profile_board_item_count_text)), 0, countText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		count.setText(countText);
	}
}
