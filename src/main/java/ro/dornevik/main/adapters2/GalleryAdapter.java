/*
 * Shows a Gallery's large images as horizontal RecyclerView cards, one per entry of
 * getLargeImages, with the entry of getCaptions at the same index as an optional title.
 * onBindViewHolder passes the data, the listener, the position and the total count to
 * GalleryViewHolder.bind, which sizes the card from the screen width and sends taps to
 * onPhotoClick with the tapped index.
 */
package ro.dornevik.main.adapters2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.ColorUtils;
import ro.dornevik.main.helpers.DrawableHelper;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.models.ScreenInfo;
import ro.dornevik.main.models.api.Gallery;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class GalleryAdapter extends RecyclerView.Adapter {
    private Context context;
    private Gallery data;
    private DestinationAdapter.DestinationListener listener;

    public GalleryAdapter(Context context, Gallery data, DestinationAdapter.DestinationListener listener) {
        this.context = context;
        this.data = data;
        this.listener = listener;
    }

    @Override
    public GalleryAdapter.GalleryViewHolder onCreateViewHolder(ViewGroup viewGroup, int p) {
        return new GalleryViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_page_destination_gallery_item_list_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder v, final int p) {
        final GalleryViewHolder holder = (GalleryViewHolder) v;
        // The total count lets bind size a lone image differently and drop the padding at both
        // ends.
        holder.bind(data, listener, p, getItemCount());
    }

    @Override
    public int getItemCount() {
        // getCaptions is read with the same positions, so it must be at least as long as
        // getLargeImages.
        return data.getLargeImages().size();
    }

    public static class GalleryViewHolder extends RecyclerView.ViewHolder {
        private ICSimpleDraweeView image;
        private ICTextView title;
        int imageSize;

        public GalleryViewHolder(View v) {
            super(v);
            image = (ICSimpleDraweeView) v.findViewById(R.id.image);
            // The screen width is read once per holder and reused for every bind.
            imageSize = ScreenInfo.getInstance().getScreenWidth();
            title = (ICTextView) v.findViewById(R.id.title);
            int colorFrom = Color.parseColor("#000000");
            int colorA = ColorUtils.withAlpha(50, colorFrom);
            int colorB = ColorUtils.withAlpha(100, colorFrom);
            // Puts a black vertical gradient behind the title, going from the first alpha passed
            // to ColorUtils.withAlpha at the top to the second at the bottom.
            ViewUtils.setBackground(title, new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{colorA, colorB}));
            ViewUtils.setBackground(v, DrawableHelper.getBottomShadowBackground(v.getResources().getColor(R.color.destination_page_background)));
        }

        public void bind(final Gallery data, final DestinationAdapter.DestinationListener listener, final int p, final int itemCount) {
            // Height is two thirds of the screen width. Width is the full screen width for a
            // single image and two thirds otherwise, so the next card shows. Example: a 1080 px
            // screen with several images gives 720 by 720.
            image.getLayoutParams().height = imageSize * 2 / 3;
            image.getLayoutParams().width = itemCount == 1 ? imageSize : imageSize * 2 / 3;
            image.requestLayout();
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onPhotoClick(data, p);
                }
            });
            image.setImageURI(Uri.parse(data.getLargeImages().get(p)));
            String caption = data.getCaptions().get(p);
            // A null caption hides the title, and any other caption makes it visible again,
            // because the holder may have hidden it for an earlier position.
            if (caption == null) {
                title.setVisibility(View.GONE);
            } else {
                title.setVisibility(View.VISIBLE);
                title.setText(caption);
            }

            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, itemView.getContext().getResources().getDisplayMetrics());
            // Leaves 2 dp on each inner side of a card, with no left padding on the first card and
            // no right padding on the last; with one image both sides are zero.
            itemView.setPadding(p == 0 ? 0 : px, 0, p == itemCount - 1 ? 0 : px, 0);
        }
    }
}
