/*
 * Draws one event in the profile's mementos list: a bordered, padded card with a cover, a name, an
 * upper-cased type, a location line and a date line, each line with a tinted icon, plus a remove
 * button. EventItemViewHolder wraps a fresh instance for RecyclerView reuse, and the adapter calls
 * bind on every reuse with the event, an edit-mode flag and a listener. The callbacks carry no
 * arguments, so the listener passed in must already know its event.
 */
package ro.dornevik.main.views.profile;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.concurrent.atomic.AtomicBoolean;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableHelper;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.date.DateRange;
import ro.dornevik.main.models.api.Event2;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

/**
 * Profile mementos list item
 *
 */
public class EVProfileEventListItemView extends RelativeLayout {


    /**
     * Each holder creates its own item view. getView casts itemView back, which holds because that
     * view is what the constructor passes to super.
     */
    public static class EventItemViewHolder extends RecyclerView.ViewHolder {
        public EventItemViewHolder(Context context) {
            super(new EVProfileEventListItemView(context));
        }

        public EVProfileEventListItemView getView() {
            return (EVProfileEventListItemView)itemView;
        }
    }

    /**
     * Unlike the board item listener, there is no share callback here.
     */
    public interface EventItemListener {
        void onRemoveClick();
        void onItemClick();
    }

    private RelativeLayout itemBackground;
    private ICSimpleDraweeView cover;
    private ICTextView nameText;
    private ICTextView typeText;
    private ICTextView locationText;
    private ICTextView dateText;

    private ImageView locationImage;
    private ImageView dateImage;
    private ImageView removeButton;

    public EVProfileEventListItemView(final Context context) {
        super(context);
        LayoutInflater mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mLayoutInflater.inflate(R.layout.profile_event_list_item, this);

        itemBackground = (RelativeLayout)findViewById(R.id.item_background);

        ViewUtils.setBackground(itemBackground, DrawableHelper.createRectBackground(context.getResources().getDimensionPixelSize(
                R.dimen.ec_profile_memento_item_border_size),
                context.getResources().getColor(R.color.ev_profile_mementos_item_border),
                context.getResources().getColor(R.color.ev_profile_mementos_item_background)));
        // The same padding on all four sides keeps the content inside the drawn border.
        int padding = context.getResources().getDimensionPixelSize(R.dimen.ec_profile_memento_item_padding);
        itemBackground.setPadding(padding, padding, padding, padding);

        cover = (ICSimpleDraweeView)findViewById(R.id.cover);

        dateImage = (ImageView)findViewById(R.id.date_image);
        dateImage.setImageDrawable(DrawableTinter.tintDrawable(R.drawable.event_clock, context.getResources().getColor(R.color.ev_profile_mementos_item_details_icon)));
        locationImage = (ImageView)findViewById(R.id.location_image);
        locationImage.setImageDrawable(DrawableTinter.tintDrawable(R.drawable.place_contact_address, context.getResources().getColor(R.color.ev_profile_mementos_item_details_icon)));

        removeButton = (ImageView)findViewById(R.id.remove_button);
        removeButton.setImageResource(R.drawable.board_delete_icon);

        nameText = (ICTextView)findViewById(R.id.name);
        typeText = (ICTextView)findViewById(R.id.type);
        locationText = (ICTextView)findViewById(R.id.location_text);
        dateText = (ICTextView)findViewById(R.id.date_text);
    }

    /**
     * Binds the listener and the item properties to this ViewHolder
     * @param eventItem The event to bind
     * @param editMode This is true if the remove button should show up
     * @param listener The listener for click events
     */
    public void bind(final Event2 eventItem, AtomicBoolean editMode, final EventItemListener listener) {
        // The flag is read once per bind, so toggling edit mode needs a rebind before the remove
        // button appears or disappears.
        if(editMode.get()) {
            removeButton.setVisibility(View.VISIBLE);
        } else
            removeButton.setVisibility(View.GONE);

        // Both listeners are replaced on each bind, so a recycled row reports clicks for its
        // current event.
        itemBackground.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick();
            }
        });
        removeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRemoveClick();
            }
        });

        cover.setImageURI(Uri.parse(eventItem.getCoverUrl()));

        nameText.setText(eventItem.getName());
        // toUpperCase without a locale uses the device's default locale for the case mapping.
        typeText.setText(eventItem.getEventTypeNameLabel().toUpperCase());

        // The host name takes precedence over the location name. If both are null, the text is
        // cleared.
        if(eventItem.getHost() != null) {
            locationText.setText(eventItem.getHost().getName());
        } else if(eventItem.getLocation() != null) {
            locationText.setText(eventItem.getLocation().getName());
        } else {
            locationText.setText("");
        }
        // The location and date rows are made visible on every bind, so they still show when the
        // location text is empty.
        locationText.setVisibility(VISIBLE);
        locationImage.setVisibility(VISIBLE);

        // The start and end go into a DateRange, whose describe call, given this view's context,
        // produces the displayed text.
        DateRange eventDate = new DateRange(eventItem.getStartAt(), eventItem.getEndAt());
        dateText.setText(eventDate.describe(getContext()));
        dateText.setVisibility(VISIBLE);
        dateImage.setVisibility(VISIBLE);
    }
}
