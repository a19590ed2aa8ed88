/*
 * Shows a video thumbnail row with a dark translucent overlay and a white play icon on top. The
 * constructor styles the overlay and the icon once. bind loads the thumbnail for the place's video
 * URL through YoutubeUtils and makes the thumbnail wrapper clickable.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.ColorUtils;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.YoutubeUtils;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.ui.adapters.placedetails.PlaceDetailsAdapter;

public class YoutubeViewHolder extends RecyclerView.ViewHolder {
    private ICSimpleDraweeView thumbnail;
    private RelativeLayout thumbnailWrapper;

    public YoutubeViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.fragment_place_item_youtube, parent, false));

        ViewUtils.setBackground(itemView, PlaceDrawables.sectionBackground(context));
        thumbnail = (ICSimpleDraweeView) itemView.findViewById(R.id.youtube_thumbnail_view);
        thumbnailWrapper = (RelativeLayout) itemView.findViewById(R.id.youtube_thumbnail_view_wrapper);

        // Colorize the overlay of the video
        int overlayTransparency = 120;
        int blackWithTransparency = ColorUtils.withAlpha(overlayTransparency, Color.parseColor("#000000"));
        itemView.findViewById(R.id.youtube_overlay).setBackgroundColor(blackWithTransparency);

        ImageView playIcon = (ImageView) itemView.findViewById(R.id.youtube_play_icon);
        // The play icon drawable is tinted white once here rather than on each bind.
        playIcon.setImageDrawable(DrawableTinter.tint(R.drawable.play_video_icon, Color.parseColor("#FFFFFF")));
    }

    public void bind(final Place2 place, final PlaceDetailsAdapter.PlaceDetailsListener listener) {
        thumbnail.setImageURI(Uri.parse(YoutubeUtils.getThumbnailUrl(place.getVideoUrl())));
        thumbnailWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onMapRequested();
            }
        });
    }
}
