package ro.dornevik.main.views.detail;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.date.SmartDate;
import ro.dornevik.main.models.api.Notification;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

/**
 * Row of a notification list: picture, message and how long ago it came. Unread rows have a
 * highlighted background. A tap goes to the list's DetailItemStyle.
 */
public class DetailItemView extends RecyclerView.ViewHolder {

    /**
     * What a list does when one of its rows is tapped.
     */
    public interface DetailItemStyle {
        void onItemClick(View itemView, Notification item);
    }

    private ICSimpleDraweeView imageView;
    private ICTextView messageView;
    private ICTextView dateView;

    public DetailItemView(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.detail_item_view, parent, false));
        imageView = (ICSimpleDraweeView) itemView.findViewById(R.id.item_image);
        messageView = (ICTextView) itemView.findViewById(R.id.item_message);
        dateView = (ICTextView) itemView.findViewById(R.id.item_date);
    }

    public void bind(final Notification item, final DetailItemStyle style) {
        // The message carries HTML markup.
        messageView.setText(Html.fromHtml(item.getMessage()));
        dateView.setText(new SmartDate(item.getCreatedAt()).relativeTimeAgo());

        if (item.getImageUrl() == null) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            imageView.setActualImage(item.getImageUrl());
        }

        itemView.setBackgroundColor(itemView.getResources().getColor(
                item.isHasBeenRead() ? R.color.detail_item_read_bg : R.color.detail_item_unread_bg));

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (style != null) {
                    style.onItemClick(v, item);
                }
            }
        });
    }
}
