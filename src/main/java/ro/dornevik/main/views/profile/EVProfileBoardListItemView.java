/*
 * Draws one board in the profile's board list: a bordered card with a cover image, a name, a
 * coloured item count, a share button and a remove button. BoardItemViewHolder wraps a fresh
 * instance so a RecyclerView can recycle it, and the adapter calls bind on each reuse with the
 * board, an edit-mode flag and a listener. Clicks reach BoardItemListener without arguments, so
 * the listener passed to bind must already know which board it serves.
 */
package ro.dornevik.main.views.profile;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.concurrent.atomic.AtomicBoolean;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableHelper;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.models.listing.Board;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

/**
 * Profile board list item
 *
 */
public class EVProfileBoardListItemView extends RelativeLayout {


    //This is needed to reuse this ViewHolder in a RecyclerView
    public static class BoardItemViewHolder extends RecyclerView.ViewHolder {
        public BoardItemViewHolder(Context context) {
            super(new EVProfileBoardListItemView(context));
        }

        /**
         * The cast holds because itemView is the view this holder's constructor passed to super.
         */
        public EVProfileBoardListItemView getView() {
            return (EVProfileBoardListItemView)itemView;
        }
    }

    /**
     * The callbacks carry no board or position, so the listener instance itself has to identify
     * the item.
     */
    public interface BoardItemListener {
        void onRemoveClick();
        void onItemClick();
        void onShareClick();
    }

    private RelativeLayout itemBackground;
    private ICSimpleDraweeView coverWrapper;

    private ICTextView nameText;
    private ICTextView countText;

    private ImageView shareButton;
    private ImageView removeButton;

    public EVProfileBoardListItemView(final Context context) {
        super(context);
        LayoutInflater mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mLayoutInflater.inflate(R.layout.profile_board_list_item, this);

        itemBackground = (RelativeLayout)findViewById(R.id.item_background);

        // The card is a rectangle with a border in the board-item thickness and colour, filled
        // with the board-item background colour.
        ViewUtils.setBackground(itemBackground, DrawableHelper.createRectBackground(context.getResources().getDimensionPixelSize(
                R.dimen.ec_profile_board_item_border),
                context.getResources().getColor(R.color.ev_profile_board_item_border),
                context.getResources().getColor(R.color.ev_profile_board_item_background)));

        nameText = (ICTextView)findViewById(R.id.name);
        countText = (ICTextView)findViewById(R.id.count);

        shareButton = (ImageView)findViewById(R.id.share);
        shareButton.setImageDrawable(DrawableTinter.tintDrawable(R.drawable.action_bar_icon_share, context.getResources().getColor(R.color.ev_profile_board_item_share)));

        coverWrapper = (ICSimpleDraweeView)findViewById(R.id.cover_wrapper);

        removeButton = (ImageView)findViewById(R.id.remove_button);
        removeButton.setImageResource(R.drawable.board_delete_icon);

        // The share button starts hidden.
        shareButton.setVisibility(View.GONE);
    }

    /**
     * Binds the listener and the item properties to this ViewHolder
     * @param boardItem The board to bind
     * @param editMode This is true if the remove button should show up
     * @param listener The listener for click events
     */
    public void bind(final Board boardItem, AtomicBoolean editMode, final BoardItemListener listener) {
        // The flag is read once here, so changing it later has no effect on this row until bind
        // runs again.
        if(editMode.get()) {
            removeButton.setVisibility(View.VISIBLE);
        } else
            removeButton.setVisibility(View.GONE);

        // All three listeners are replaced on every bind, so a recycled row never calls back for
        // the board it showed before.
        removeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRemoveClick();
            }
        });
        itemBackground.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick();
            }
        });
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onShareClick();
            }
        });

        nameText.setText(boardItem.getName());

        // The count is passed twice: once to pick the plural form and once as the format argument.
        String boardCountText = getContext().getResources().getQuantityString(R.plurals.profile_boards_count, boardItem.getBoardItemsCount(), boardItem.getBoardItemsCount());
        SpannableString boardCountString = new SpannableString(boardCountText);

        // With a positive count, the text before the first space is treated as the number and gets
        // the number colour, and the rest gets the text colour. If the first space is at index 1,
        // only index 0 is coloured as the number. Text with no space at all gets the text colour
        // throughout.
        if(boardItem.getBoardItemsCount() > 0) {
            int spaceIndex = boardCountText.indexOf(' ');
            if(spaceIndex == -1) {
                boardCountString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.ev_profile_board_item_count_text)), 0, boardCountString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                boardCountString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.ev_profile_board_item_count_number)), 0, spaceIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                boardCountString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.ev_profile_board_item_count_text)), spaceIndex, boardCountString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            // For zero the whole string gets the text colour, so no part stands out as a number.
            boardCountString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.ev_profile_board_item_count_text)), 0, boardCountString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        countText.setText(boardCountString);

        // Only the first gallery URL is used. With no gallery or an empty URL list, the cover is
        // cleared.
        if(boardItem.getImageGallery() != null && !boardItem.getImageGallery().getLargeImages().isEmpty()) {
            coverWrapper.setImageURI(Uri.parse(boardItem.getImageGallery().getLargeImages().get(0)));
        } else {
            // The cast selects the Uri overload of setImageURI. Passing null clears the cover left
            // from a previous board.
            coverWrapper.setImageURI((Uri) null);
        }
    }

    /**
     * Hands out the share button so callers can change it, e.g. make it visible, since bind never
     * does.
     */
    public ImageView getShare() {
        return shareButton;
    }
}
