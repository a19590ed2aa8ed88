/*
 * Builds the board screen's action bar with send, edit and done buttons, styled from the app's
 * default button settings and tinted with the nav bar item color. Send always forwards to
 * onSendClicked. Edit is wired to onEditClicked only by setIsUsersBoard(true). updateDoneButton
 * swaps edit for done while editing, and enables done only when the caller says the board can be
 * saved. All clicks go to the BoardTitleBarListener given to the constructor.
 */
package ro.dornevik.main.views.board;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.AppDefaults;
import ro.dornevik.main.views.EVActionBarButton;

/**
 * Title bar for board screen
 */
public class EVBoardTitleBarView extends RelativeLayout {
  private BoardTitleBarListener listener;

  private EVActionBarButton sendButton;
  private EVActionBarButton doneButton;
  private EVActionBarButton editButton;

  public EVBoardTitleBarView(Context context, BoardTitleBarListener listener) {
    super(context);
    this.listener = listener;
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.board_title_bar, this);

    this.sendButton = (EVActionBarButton) this.findViewById(R.id.send_button);
    this.sendButton.apply(AppDefaults.actionBarButtons.getSendButton(), this.getItemsColor());
    this.sendButton.setAction(new Runnable() {
      @Override
      public void run() {
        listener.onSendClicked();
      }
    });

    this.doneButton = (EVActionBarButton) this.findViewById(R.id.done);
    this.doneButton.apply(AppDefaults.actionBarButtons.getDoneButton(), this.getItemsColor());

    this.editButton = (EVActionBarButton) this.findViewById(R.id.edit);
    this.editButton.apply(AppDefaults.actionBarButtons.getEditButton(), this.getItemsColor());

    // Starts as someone else's board, so edit is invisible and has no action until the caller says
    // otherwise.
    this.setIsUsersBoard(false);
  }

  public void setIsUsersBoard(Boolean isUsersBoard) {
    if(isUsersBoard) {
      // The edit button is shown only on the user's own board
      this.editButton.setVisibility(View.VISIBLE);
      this.editButton.setAction(new Runnable() {
        @Override
        public void run() {
          listener.onEditClicked();
        }
      });
    }else{
      // INVISIBLE keeps the edit button's space in the bar, while updateDoneButton uses GONE so
      // done can take its place.
      this.editButton.setVisibility(View.INVISIBLE);
      this.editButton.setAction(null);
    }
  }

  public void updateDoneButton(Boolean isEditing, Boolean canSave) {
    if(isEditing) {
      // The edit button goes to done button
      this.editButton.setVisibility(View.GONE);
      this.doneButton.setVisibility(View.VISIBLE);

      // When saving is not allowed, the action is removed and the button is disabled, so a tap
      // does nothing.
      if(canSave) {
        this.doneButton.setAction(new Runnable() {
          @Override
          public void run() {
            listener.onDoneClicked();
          }
        });
        this.doneButton.setEnabled(true);
      }else{
        this.doneButton.setAction(null);
        this.doneButton.setEnabled(false);
      }
    }else{
      this.doneButton.setVisibility(View.GONE);
      // Leaving edit mode shows the edit button again whatever setIsUsersBoard last set.
      this.editButton.setVisibility(View.VISIBLE);
    }
  }

  private int getItemsColor() {
    return this.getResources().getColor(R.color.nav_bar_items_color);
  }

  /**
   * Exposes the send button as a plain layout so the caller can, for example, position or anchor
   * to it.
   */
  public RelativeLayout getSendButton() {
    return this.sendButton;
  }

  public static interface BoardTitleBarListener {
    void onSendClicked();

    void onEditClicked();

    void onDoneClicked();
  }
}
