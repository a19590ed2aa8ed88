/*
 * Renders one board as a card in a board list, showing its name, an item count, a cover image and
 * the owner's name and avatar. The constructor inflates the card and gives its inner background a
 * bordered rectangle once. bind refills every view from a Board and sends taps on that background
 * to the caller's listener. The count text comes from a plural resource and is coloured in two
 * parts when the board is not empty.
 */
package ro.dornevik.main.views.board;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableHelper;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.models.listing.Board;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class EVBoardsListItemView extends RelativeLayout {
    private RelativeLayout itemBackground;

    private ICTextView nameView;
    private ICTextView countView;

    private ICSimpleDraweeView coverView;

    private ICTextView ownerName;
    private ICSimpleDraweeView ownerAvatar;

    public EVBoardsListItemView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.boards_list_item, this);

        itemBackground = (RelativeLayout) findViewById(R.id.item_background);
        ViewUtils.setBackground(itemBackground, DrawableHelper.createRectBackground(context.getResources().getDimensionPixelSize(R.dimen.ec_profile_board_item_border), context.getResources().getColor(R.color.ev_profile_board_item_border), context.getResources().getColor(R.color.ev_profile_board_item_background)));

        nameView = (ICTextView) findViewById(R.id.name);
        countView = (ICTextView) findViewById(R.id.count);

        coverView = (ICSimpleDraweeView) findViewById(R.id.cover_wrapper);

        ownerName = (ICTextView) findViewById(R.id.user_name);
        ownerAvatar = (ICSimpleDraweeView) findViewById(R.id.user_avatar);
    }

    public void bind(Board board, OnClickListener clickListener) {
        // The listener goes on the inner bordered background rather than on this view, so only
        // taps on the card area reach it.
        itemBackground.setOnClickListener(clickListener);

        nameView.setText(board.getName());

        // The count is passed twice: first to choose the plural form, then as the format argument
        // that fills the number into the text.
        String countTextString = getContext().getResources().getQuantityString(R.plurals.profile_boards_count, board.getBoardItemsCount(), board.getBoardItemsCount());
        Spannable countTextSpannable = new SpannableString(countTextString);

        // For a non-empty board, the text up to the first space takes the number colour and the
        // rest takes the text colour. For example, "3 items" has its space at index 1, so index 0
        // is coloured as the number and indices 1 to 6 as text. With no space, or with zero items,
        // the whole string uses the text colour.
        if (board.getBoardItemsCount() > 0) {
            int countTextIndex = countTextString.indexOf(' ');

            if (countTextIndex == -1) {
                countTextSpannable.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.ev_profile_board_item_count_text)), 0, countTextSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                countTextSpannable.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.ev_profile_board_item_count_number)), 0, countTextIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                countTextSpannable.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.ev_profile_board_item_count_text)), countTextIndex, countTextSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            countTextSpannable.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.ev_profile_board_item_count_text)), 0, countTextSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        countView.setText(countTextSpannable);

        if ( ( board.getImageGallery() != null ) && ( !board.getImageGallery().getLargeImages().isEmpty() ) ) {
            coverView.setImageURI(Uri.parse(board.getImageGallery().getLargeImages().get(0)));
        } else {
            // Clearing the cover keeps a reused card from still showing the previous board's
            // image.
            coverView.setImageURI((Uri) null);
        }

        ownerName.setText(board.getUser().getFirstName() + " " + board.getUser().getLastName());
        // Both owner fields are rewritten on every bind, so a reused card always shows the current
        // board's owner.
        ownerAvatar.setImageURI(Uri.parse(board.getUser().getAvatarUrl()));
    }
}
