/*
 * Renders one saved item of a board, either a place, an event or an offer, as a bordered row with
 * a cover image, a name, a details line and, for places, an open or closed indicator. The
 * constructor inflates board_list_item and caches its children. bind fills them from the object
 * wrapped in the FavoriteItem, chosen by its runtime type, and routes row and remove taps to a
 * BoardListItemListener. The remove button is visible only while the shared editing flag is set.
 */
package ro.dornevik.main.views.board;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.concurrent.atomic.AtomicBoolean;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.DrawableHelper;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.models.api.Event2;
import ro.dornevik.main.models.api.FavoriteItem;
import ro.dornevik.main.models.api.Offer;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

/**
 * Displays a line within a board - either place, offer or event
 */
public class EVBoardListItemView extends RelativeLayout
{
  private RelativeLayout itemWrapper;
  private ICSimpleDraweeView coverImage;
  private ICTextView nameText;
  private ICTextView detailsText;
  private ICTextView scheduleText;
  private ImageView removeButton;
  private ImageView scheduleIcon;

  public EVBoardListItemView(Context context)
  {
    super(context);
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.board_list_item, this);

    this.itemWrapper = (RelativeLayout) this.findViewById(R.id.item_wrapper);
    // The wrapper covers the whole row, so its click handler below catches taps anywhere outside
    // the remove button.
    ViewUtils.setBackground(this.itemWrapper, DrawableHelper.createRectBackground(this.getResources().getDimensionPixelSize(R.dimen.ec_board_list_item_border_size),
            this.getResources().getColor(R.color.ev_board_border),
            this.getResources().getColor(R.color.ev_board_item_background)));
    this.nameText = (ICTextView) this.findViewById(R.id.item_name);
    this.scheduleText = (ICTextView) this.findViewById(R.id.item_schedule);
    this.detailsText = (ICTextView) this.findViewById(R.id.item_details);
    this.coverImage = (ICSimpleDraweeView) this.findViewById(R.id.item_cover);
    this.scheduleIcon = (ImageView) this.findViewById(R.id.item_schedule_icon);
    this.removeButton = (ImageView) this.findViewById(R.id.remove_button);
    this.removeButton.setImageResource(R.drawable.board_delete_icon);
  }

  /**
   * The row click handler is always replaced; isEditing is read once to decide the remove button.
   */
  public void bind(final BoardListItemListener listener, FavoriteItem item, AtomicBoolean isEditing)
  {
    this.itemWrapper.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        listener.onItemClicked();
      }
    });

    if (isEditing.get())
    {
      this.removeButton.setVisibility(View.VISIBLE);

      this.removeButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view)
        {
          listener.onRemoveClicked();
        }
      });
    } else
    {
      // A GONE view gets no taps, so the listener from an earlier bind is left in place.
      this.removeButton.setVisibility(View.GONE);
    }

    // If the wrapped object is none of the three types, the text, image and schedule views keep
    // what they last showed.
    if (item.getItem() instanceof Place2)
    {
      this.nameText.setText(((Place2) item.getItem()).getName());
      this.detailsText.setText(((Place2) item.getItem()).getCategoryLabels());
      this.coverImage.setImageURI(Uri.parse(((Place2) item.getItem()).getCoverUrl()));

      Drawable dot;
      // OPEN and CLOSED tint the same dot drawable with the now-open or now-closed color.
      // NO_SCHEDULE hides text and dot with INVISIBLE rather than GONE, so the row keeps the space
      // of the schedule line.
      switch (((Place2) item.getItem()).getIsOpen()) {
          case OPEN:
              this.scheduleText.setText(this.getContext().getString(R.string.place_now_open_short_text));

              dot = DrawableTinter.tint(R.drawable.board_place_open_closed_dot, this.getContext().getResources().getColor(R.color.ev_place_now_open));
              this.scheduleIcon.setImageDrawable(dot);

              this.scheduleText.setVisibility(View.VISIBLE);
              this.scheduleIcon.setVisibility(View.VISIBLE);
              break;
          case CLOSED:
              this.scheduleText.setText(this.getContext().getString(R.string.place_now_closed_short_text));

              dot = DrawableTinter.tint(R.drawable.board_place_open_closed_dot, this.getContext().getResources().getColor(R.color.ev_place_now_closed));
              this.scheduleIcon.setImageDrawable(dot);

              this.scheduleText.setVisibility(View.VISIBLE);
              this.scheduleIcon.setVisibility(View.VISIBLE);
              break;
          case NO_SCHEDULE:
              this.scheduleText.setText("");
              this.scheduleText.setVisibility(View.INVISIBLE);
              this.scheduleIcon.setVisibility(View.INVISIBLE);
              break;
      }
    } else if (item.getItem() instanceof Event2)
    {
      this.nameText.setText(((Event2) item.getItem()).getName());
      this.detailsText.setText(((Event2) item.getItem()).getEventTypeNameLabel());
      this.coverImage.setImageURI(Uri.parse(((Event2) item.getItem()).getCoverUrl()));
      // Events and offers have no schedule indicator, so it is cleared and hidden as in the
      // NO_SCHEDULE case.
      this.scheduleText.setText("");
      this.scheduleText.setVisibility(View.INVISIBLE);
      this.scheduleIcon.setVisibility(View.INVISIBLE);
    } else if(item.getItem() instanceof Offer)
    {
      this.nameText.setText(((Offer) item.getItem()).getName());

      String typeLabel = ((Offer) item.getItem()).getType();
      if(typeLabel != null && typeLabel.length() > 0) {
        // Capitalises only the first letter, for example "food" becomes "Food". A null or empty
        // type is passed to setText unchanged.
        typeLabel = typeLabel.substring(0, 1).toUpperCase() + typeLabel.substring(1);
      }

      this.detailsText.setText(typeLabel);
      this.coverImage.setImageURI(Uri.parse(((Offer) item.getItem()).getPhotoUrl()));
      this.scheduleText.setText("");
      this.scheduleText.setVisibility(View.INVISIBLE);
      this.scheduleIcon.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Callbacks for all the actions that are needed in this view
   */
  public static interface BoardListItemListener
  {
    /**
     * Neither callback takes an argument, so each listener instance must already know which item
     * it belongs to.
     */
    void onItemClicked();
    void onRemoveClicked();
  }
}
