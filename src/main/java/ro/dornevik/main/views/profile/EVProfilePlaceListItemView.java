/*
 * Builds one place row in a profile's places list: a bordered card with the place's name, category
 * labels, cover image and open/closed state, plus an optional remove button. The constructor
 * inflates the layout and sets the fixed background and remove icon. Then bind, run for each row
 * through PlaceItemHolder, fills the content and routes card clicks and remove clicks to a
 * Listener. The remove button and schedule parts get their visibility set on every bind, so a
 * reused row carries no earlier state into those parts.
 */
package ro.dornevik.main.views.profile;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.concurrent.atomic.AtomicBoolean;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.DrawableHelper;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class EVProfilePlaceListItemView extends RelativeLayout {

    private RelativeLayout wrapper;
    private ICTextView name;
    private ICTextView schedule;
    private ICTextView details;
    private ICSimpleDraweeView cover;
    private ImageView scheduleIcon;
    private ImageView removeButton;

    public EVProfilePlaceListItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.profile_place_list_item, this);

        wrapper = (RelativeLayout) findViewById(R.id.item_wrapper);
        // The card border uses the board list's border width and colours, not the not-found ones.
        ViewUtils.setBackground(wrapper, DrawableHelper.createRectBackground(context.getResources().getDimensionPixelSize(R.dimen.ec_board_list_item_border_size), context.getResources().getColor(R.color.ev_board_border), context.getResources().getColor(R.color.ev_board_item_background)));
        name = (ICTextView) findViewById(R.id.item_name);
        schedule = (ICTextView) findViewById(R.id.item_schedule);
        details = (ICTextView) findViewById(R.id.item_details);
        cover = (ICSimpleDraweeView) findViewById(R.id.item_cover);
        scheduleIcon = (ImageView) findViewById(R.id.item_schedule_icon);
        removeButton = (ImageView) findViewById(R.id.remove_button);
        // The remove icon never changes, so it is set once here rather than on each bind.
        removeButton.setImageResource(R.drawable.board_delete_icon);
    }

    /**
     * isRemovable is read once at bind time, so a later change to the AtomicBoolean does not
     * affect this row until bind runs again.
     */
    public void bind(final Listener listener, final Place2 place, AtomicBoolean isRemovable) {
        // A new click listener is created on each bind, replacing the one from the row's previous
        // binding.
        wrapper.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onWrapperClick();
            }
        });
        // When the row is removable, the button is shown and wired. Otherwise it is GONE and takes
        // no layout space.
        if (isRemovable.get()) {
            removeButton.setVisibility(VISIBLE);
            removeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRemoveClick();
                }
            });
        } else {
            removeButton.setVisibility(GONE);
        }
        name.setText(place.getName());
        details.setText(place.getCategoryLabels());
        // The cover URL is parsed into a Uri and handed to the drawee view, which loads the image.
        cover.setImageURI(Uri.parse(place.getCoverUrl()));
        // Each case sets the text and the visibility of both the text and the icon, because a
        // reused row may still be showing another state.
        switch (place.getIsOpen()) {
            case NO_SCHEDULE:
                schedule.setText("");
                // INVISIBLE rather than GONE keeps the space for the schedule, so the row layout
                // does not shift between places with and without one.
                schedule.setVisibility(INVISIBLE);
                scheduleIcon.setVisibility(INVISIBLE);
                break;
            case OPEN:
                // The short open label is lower-cased and the dot drawable is tinted with the open
                // colour. The CLOSED case mirrors this with the closed label and colour.
                schedule.setText(getContext().getString(R.string.place_now_open_short_text).toLowerCase());
                Drawable openDrawable = DrawableTinter.tint(R.drawable.board_place_open_closed_dot, getContext().getResources().getColor(R.color.ev_place_now_open));
                scheduleIcon.setImageDrawable(openDrawable);
                schedule.setVisibility(VISIBLE);
                scheduleIcon.setVisibility(VISIBLE);
                break;
            case CLOSED:
                schedule.setText(getContext().getString(R.string.place_now_closed_short_text).toLowerCase());
                Drawable closedDrawable = DrawableTinter.tint(R.drawable.board_place_open_closed_dot, getContext().getResources().getColor(R.color.ev_place_now_closed));
                scheduleIcon.setImageDrawable(closedDrawable);
                schedule.setVisibility(VISIBLE);
                scheduleIcon.setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * Holder that always wraps a new place row, so getView's cast is valid.
     */
    public static class PlaceItemHolder extends RecyclerView.ViewHolder {

        public PlaceItemHolder(Context context) {
            super(new EVProfilePlaceListItemView(context));
        }

        public EVProfilePlaceListItemView getView() {
            return (EVProfilePlaceListItemView) itemView;
        }
    }

    /**
     * Click callbacks for a place row. Neither carries the place or its position, so an
     * implementation must already know which row it serves.
     */
    public interface Listener {

        public void onWrapperClick();

        public void onRemoveClick();
    }


}
