/*
 * Renders one board as a row in the add-to-board popup. The constructor inflates the row layout
 * once and tints its check icon and loading spinner. bind then fills the same views from a Board
 * each time the row is reused. A board that already holds the item is drawn checked and dimmed by
 * an overlay and gets no click listener, while any other board forwards clicks to the caller's
 * listener.
 */
package ro.dornevik.main.views.board;

import android.content.Context;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.models.listing.Board;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class EVBoardsAddToBoardPopupListItem extends RelativeLayout {
    private ICSimpleDraweeView coverImage;
    private ImageView checkedIcon;

    private View overlay;

    private ICTextView nameView;
    private ICTextView countView;

    private ProgressBar loadingCircle;

    public EVBoardsAddToBoardPopupListItem(final Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.boards_add_to_board_popup_list_item, this);

        coverImage = (ICSimpleDraweeView) findViewById(R.id.image);

        checkedIcon = (ImageView) findViewById(R.id.checked);
        // The done icon is tinted once here, so bind only has to toggle its visibility.
        checkedIcon.setImageDrawable(DrawableTinter.tint(R.drawable.action_bar_icon_done, context.getResources().getColor(R.color.ev_add_board_popup_list_item_checked)));

        loadingCircle = (ProgressBar) findViewById(R.id.loading_circle);
        // SRC_ATOP recolours the spinner's own indeterminate drawable with the primary colour
        // while keeping its shape and alpha.
        loadingCircle.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.primary_color), PorterDuff.Mode.SRC_ATOP);

        nameView = (ICTextView) findViewById(R.id.name);
        countView = (ICTextView) findViewById(R.id.count);

        overlay = findViewById(R.id.translucent_overlay);
    }

    public void bind(Board board, final OnClickListener listener) {

        if ( ( board.getImageGallery() != null ) && ( !board.getImageGallery().getLargeImages().isEmpty() ) ) {
            coverImage.setImageURI(Uri.parse(board.getImageGallery().getThumbImages().get(0)));
        } else {
            // Clearing the image is needed because rows are rebound; without it a reused row would
            // keep the previous board's cover.
            coverImage.setImageURI((Uri) null);
        }

        nameView.setText(board.getName());
        countView.setText(String.format(getContext().getResources().getString(R.string.boards_popup_count), board.getBoardItemsCount()));

        // The spinner tracks the board's processing flag on every bind, so a finished request only
        // needs a rebind to hide it.
        if (board.isProcessing()) {
            loadingCircle.setVisibility(VISIBLE);
        } else {
            loadingCircle.setVisibility(GONE);
        }

        if (board.isItemInBoard()) {
            checkedIcon.setVisibility(VISIBLE);
            overlay.setVisibility(VISIBLE);
            // Removing the listener keeps a board that already contains the item from being picked
            // again. Because bind sets or clears the listener on every call, a reused row never
            // keeps the previous board's click state.
            setOnClickListener(null);
        } else {
            checkedIcon.setVisibility(GONE);
            overlay.setVisibility(GONE);
            setOnClickListener(listener);
        }
    }
}
