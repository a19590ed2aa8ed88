/*
 * Shows a board's name, description and an optional owner row, switching between a read-only
 * layout and an inline edit layout. The constructor inflates board_item_details, gives the
 * read-only block and both edit fields the same bordered background, and caches the child views.
 * The caller then calls bind with a shared editing flag, which decides which layout is visible.
 * While editing, text watchers write each change straight back into the Board object, and title
 * changes also notify the BoardItemDetailsListener. The owner row appears only when the board is
 * editable and has a user.
 */
package ro.dornevik.main.views.board;

import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.concurrent.atomic.AtomicBoolean;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.DrawableHelper;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.models.listing.Board;
import ro.dornevik.main.toolbox.ICEditText;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

/**
 * Displays details of board
 */
public class EVBoardItemDetails extends RelativeLayout {
  /**
   * Read-only block; bind makes exactly one of this and editView visible.
   */
  private LinearLayout standardView;
  private RelativeLayout editView;
  private ICTextView standardTitle;
  private ICTextView standardDescription;
  private ICEditText editTitle;
  private ICEditText editDescription;
  private ImageView arrow;
  private RelativeLayout userSection;
  private ICSimpleDraweeView avatar;
  private ICTextView nameText;
  private View userSeparator;

  public EVBoardItemDetails(Context context) {
    super(context);
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflating into this layout attaches the children here, so it must come before every
    // findViewById call below.
    inflater.inflate(R.layout.board_item_details, this);

    this.standardView = (LinearLayout) this.findViewById(R.id.standard_view);
    ViewUtils.setBackground(this.standardView, DrawableHelper.createRectBackground(
            context.getResources().getDimensionPixelSize(R.dimen.ec_board_details_section_border_size),
            context.getResources().getColor(R.color.ev_board_border),
            context.getResources().getColor(R.color.ev_board_item_background)));
    this.editView = (RelativeLayout) this.findViewById(R.id.edit_view);
    this.standardTitle = (ICTextView) this.findViewById(R.id.standard_view_title);
    this.standardDescription = (ICTextView) this.findViewById(R.id.standard_view_description);


    // Both edit fields share this horizontal padding, but each gets its own vertical padding, so
    // paddingTopBottom is read twice.
    int paddingLeftRight = context.getResources().getDimensionPixelSize(R.dimen.ec_board_details_section_padding_left_right);
    this.editTitle = (ICEditText) this.findViewById(R.id.edit_view_title);
    ViewUtils.setBackground(this.editTitle, DrawableHelper.createRectBackground(
            context.getResources().getDimensionPixelSize(R.dimen.ec_board_details_section_border_size),
            context.getResources().getColor(R.color.ev_board_border),
            context.getResources().getColor(R.color.ev_board_item_background)));
    int paddingTopBottom = context.getResources().getDimensionPixelSize(R.dimen.ec_board_details_section_title_padding_top_bottom);
    // Padding is applied after the background is set, since a background drawable may carry
    // padding that replaces the view's own.
    this.editTitle.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);

    this.editDescription = (ICEditText) this.findViewById(R.id.edit_view_description);
    ViewUtils.setBackground(this.editDescription, DrawableHelper.createRectBackground(
            context.getResources().getDimensionPixelSize(R.dimen.ec_board_details_section_border_size),
            context.getResources().getColor(R.color.ev_board_border),
            context.getResources().getColor(R.color.ev_board_item_background)));
    paddingTopBottom = context.getResources().getDimensionPixelSize(R.dimen.ec_board_details_section_description_padding_top_bottom);
    this.editDescription.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);

    this.arrow = (ImageView) this.findViewById(R.id.arrow);
    this.arrow.setImageDrawable(DrawableTinter.tint(R.drawable.right_arrow_gray, context.getResources().getColor(R.color.ev_board_user_arrow)));
    this.userSection = (RelativeLayout) this.findViewById(R.id.user_section);
    this.avatar = (ICSimpleDraweeView) this.findViewById(R.id.avatar);
    this.nameText = (ICTextView) this.findViewById(R.id.name);
    this.userSeparator = this.findViewById(R.id.user_separator);
  }


  /**
   * The current value of isEditing is read once, so a later change to the flag shows only after
   * bind is called again. onUserClickListener is attached only when the owner row is shown.
   */
  public void bind(final Board board, AtomicBoolean isEditing, final BoardItemDetailsListener listener, boolean isEditable, OnClickListener onUserClickListener) {
    if(isEditable && board.getUser() != null) {
      this.avatar.setImageURI(Uri.parse(board.getUser().getAvatarUrl()));
      this.nameText.setText(board.getUser().getFirstName() + " " + board.getUser().getLastName());
      this.userSection.setVisibility(View.VISIBLE);
      this.userSeparator.setVisibility(View.VISIBLE);
      this.userSection.setOnClickListener(onUserClickListener);
    }else{
      this.userSection.setVisibility(View.GONE);
      this.userSeparator.setVisibility(View.GONE);
      // Clearing the listener leaves the hidden row without a click handler from an earlier bind.
      this.userSection.setOnClickListener(null);
    }


    if(isEditing.get()) {
      this.standardView.setVisibility(View.GONE);
      this.editView.setVisibility(View.VISIBLE);
      // Old watchers are removed first, so setText does not fire a watcher from an earlier bind
      // into another board and watchers do not pile up. The new watcher is added after setText, so
      // loading the initial text neither writes to the board nor calls onEdited.
      this.editTitle.removeAllTextWatchers();
      this.editTitle.setText(board.getName());
      this.editTitle.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
          // Each change replaces the board's name with the whole current text.
          board.setName(charSequence.toString());

          // Update wrapper items enabled.
          listener.onEdited();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
      });
      this.editDescription.removeAllTextWatchers();
      this.editDescription.setText(board.getDescription());
      this.editDescription.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
          // Description changes update the board but never call the listener, so only title edits
          // trigger onEdited.
          board.setDescription(charSequence.toString());
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
      });
    }else{
      this.editView.setVisibility(View.GONE);
      this.standardView.setVisibility(View.VISIBLE);
      this.standardTitle.setText(board.getName());
      // An empty description hides the view without clearing it, so the old text stays in it while
      // hidden.
      if(board.getDescription().isEmpty()) {
        this.standardDescription.setVisibility(View.GONE);
      }else{
        this.standardDescription.setText(board.getDescription());
        this.standardDescription.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Callbacks for all the actions that are needed in this view
   */
  public static interface BoardItemDetailsListener {
    /**
     * Called after each title change while editing.
     */
    void onEdited();
  }
}
