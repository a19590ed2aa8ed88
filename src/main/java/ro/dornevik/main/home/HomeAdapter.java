/*
 * Renders the homepage sections held by the user session as a grid with three row kinds: image
 * tiles, text links and video thumbnails. getItemViewType maps each section's type to a view-type
 * number, onCreateViewHolder turns that number into the matching holder, and onBindViewHolder
 * dispatches by holder class. The span lookup lets each section take as many grid columns as its
 * width says. Every holder sends clicks to the shared HomeItemListener with the section's action.
 */
package ro.dornevik.main.home;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.helpers.ColorUtils;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ResourceTypes;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.YoutubeUtils;
import ro.dornevik.main.helpers.tracking.TrackingHelper;
import ro.dornevik.main.helpers.tracking.TrackingTypes;
import ro.dornevik.main.models.api.InfoField;
import ro.dornevik.main.models.home.HomeSection;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read once from the session in the constructor and never reloaded; a null array yields an
     * empty list.
     */
    private HomeSection[] items;
    private Context context;
    private HomeItemListener listener;

    public HomeAdapter(Context context, HomeItemListener listener) {
        this.context = context;
        this.listener = listener;
        items = EVAppController.getInstance().getUserSession().getHomepageV2();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // These numbers must agree with getItemViewType: 2 is a video, 1 is text, and anything
        // else is an image tile.
        switch (viewType) {
            case 2:
                return new YoutubeViewHolder(context, parent);
            case 1:
                return new TextViewHolder(context, parent);
            case 0:
            default:
                return new SimpleViewHolder(context, parent);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The adapter position is used directly as the index into the session array.
        HomeSection item = items[position];
        if (holder instanceof YoutubeViewHolder) {
            ((YoutubeViewHolder) holder).bind(item, listener);
        } else if (holder instanceof TextViewHolder) {
            ((TextViewHolder) holder).bind(item, listener);
        } else if (holder instanceof SimpleViewHolder) {
            ((SimpleViewHolder) holder).bind(item, listener);
        }
    }

    @Override
    public int getItemCount() {
        // Guards against the session having no homepage; getItemViewType and the span lookup index
        // items directly and are only asked about positions below this count.
        return items == null ? 0 : items.length;
    }

    @Override
    public int getItemViewType(int position) {
        HomeSection item = items[position];
        switch (item.getType()) {
            case YOUTUBE_VIDEO:
                return 2;
            case TEXT:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Gives GridLayoutManager the section width as the span size, so the layout manager's span
     * count must be at least the largest width present, or that row cannot be placed.
     */
    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return items[position].getWidth();
            }
        };
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {

        private ICSimpleDraweeView image = (ICSimpleDraweeView) itemView.findViewById(R.id.image);
        private ICTextView name = (ICTextView) itemView.findViewById(R.id.name);
        private FrameLayout gradient = (FrameLayout) itemView.findViewById(R.id.gradient);

        /**
         * Top-to-bottom gradient stops, built once per holder from black with alpha arguments 0
         * and 255 and reused on every bind.
         */
        private int[] gradientColors;

        public SimpleViewHolder(Context context, ViewGroup parent) {
            super(LayoutInflater.from(context).inflate(R.layout.fragment_home_v2_item_simple, parent, false));
            int baseColor = Color.parseColor("#000000");
            gradientColors = new int[]{
                    ColorUtils.withAlpha(0, baseColor),
                    ColorUtils.withAlpha(255, baseColor),
            };
        }

        public void bind(final HomeSection item, final HomeItemListener listener) {
            // Width 2 tiles are wide (1.75 wide to 1 tall); any other width gets a slightly tall
            // ratio of 7 / 8 = 0.875.
            image.setAspectRatio(item.getWidth() == 2 ? 1.75f : 7f / 8f);
            image.setImageURI(Uri.parse(item.getImageUrl()));

            String title = item.getName();
            name.setText(title);
            Resources resources = itemView.getContext().getResources();
            // Wide tiles use the larger 60 text dimension and others the 40 one; getDimension
            // already returns pixels, which is why the size is applied with COMPLEX_UNIT_PX.
            float textSize = resources.getDimension(
                    item.getWidth() == 2 ? R.dimen.ev_text_size_60 : R.dimen.ev_text_size_40);
            name.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            // The dark gradient goes behind the name only when there is visible text; a null,
            // empty or blank title sets the background to transparent, which also clears a
            // gradient left on a recycled holder.
            if (title != null && !title.trim().isEmpty()) {
                GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
                ViewUtils.setBackground(itemView.findViewById(R.id.gradient), gd);
            } else {
                gradient.setBackgroundColor(itemView.getResources().getColor(android.R.color.transparent));
            }

            // Copies the section name onto its action, so the listener gets the title along with
            // the action on click; this changes the HomeSection model itself.
            item.getAction().setTitle(item.getName());

            // Converts dp to pixels for the screen density; at density 2.0 the 4 dp bottom gap
            // becomes 8 px and the 2 dp side gap becomes 4 px.
            int bottomPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, itemView.getResources().getDisplayMetrics());
            int staticPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, itemView.getResources().getDisplayMetrics());
            // A right-hand tile gets the side gap on its left and a left-hand tile gets it on its
            // right, so a pair of half-width tiles is split by 4 dp in total; any other position
            // gets no side padding.
            int leftPadding = item.getPosition() == HomeSection.ItemPosition.RIGHT ? staticPadding : 0;
            int rightPadding = item.getPosition() == HomeSection.ItemPosition.LEFT ? staticPadding : 0;
            itemView.setPadding(leftPadding, 0, rightPadding, bottomPadding);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClicked(item.getAction());
                }
            });
        }
    }

    public static class TextViewHolder extends RecyclerView.ViewHolder {

        private ICTextView title = (ICTextView) itemView.findViewById(R.id.title);
        private ICTextView description = (ICTextView) itemView.findViewById(R.id.description);

        public TextViewHolder(Context context, ViewGroup parent) {
            super(LayoutInflater.from(context).inflate(R.layout.fragment_home_v2_item_text, parent, false));

            ImageView arrowView = (ImageView) itemView.findViewById(R.id.arrow);
            // The arrow is tinted once when the holder is created, so every text row shows it in
            // the same fixed colour.
            arrowView.setImageDrawable(DrawableTinter.tint(
                    R.drawable.page_destination_link_arrow, Color.parseColor("#333333")));
        }

        public void bind(final HomeSection item, final HomeItemListener listener) {
            title.setText(item.getName());
            item.getAction().setTitle(item.getName());
            // An empty caption removes the description view entirely instead of leaving a blank
            // space; the text is still set, so a recycled holder never keeps an older caption.
            description.setVisibility(item.getCaption().isEmpty() ? View.GONE : View.VISIBLE);
            description.setText(item.getCaption());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClicked(item.getAction());
                }
            });
        }
    }

    public static class YoutubeViewHolder extends RecyclerView.ViewHolder {

        private ICSimpleDraweeView thumbnail = (ICSimpleDraweeView) itemView.findViewById(R.id.image);
        private ICTextView caption = (ICTextView) itemView.findViewById(R.id.caption);

        public YoutubeViewHolder(Context context, ViewGroup parent) {
            super(LayoutInflater.from(context).inflate(R.layout.fragment_home_v2_item_youtube, parent, false));

            ImageView play = (ImageView) itemView.findViewById(R.id.play_button);
            // The play icon and the translucent black overlay are the same for every video, so
            // they are set up once per holder rather than on each bind.
            play.setImageDrawable(DrawableTinter.tint(R.drawable.play_video_icon, Color.parseColor("#FFFFFF")));

            View overlay = itemView.findViewById(R.id.overlay);
            overlay.setBackgroundColor(ColorUtils.withAlpha(120, Color.parseColor("#000000")));
        }

        public void bind(final HomeSection item, final HomeItemListener listener) {
            // The thumbnail address comes from the video URL through YoutubeUtils, not from the
            // section's image URL.
            Uri thumbnailUri = Uri.parse(YoutubeUtils.getThumbnailUrl(item.getVideoUrl()));
            thumbnail.setImageURI(thumbnailUri);
            caption.setText(item.getName());

            final Resources resources = itemView.getContext().getResources();
            float textSize = resources.getDimension(R.dimen.ev_text_size_40);
            // Adds 8 dp of extra line spacing for wide sections and 5 dp otherwise, on top of the
            // normal line height, since the multiplier passed below is 1.
            float lineSpacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, item.getWidth() == 2 ? 8 : 5, itemView.getResources().getDisplayMetrics());

            caption.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            caption.setLineSpacing(lineSpacing, 1);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClicked(item.getAction());
                    // Tracking runs after the listener call and records the action's value and the
                    // API name of its content type.
                    TrackingHelper.trackAction(TrackingTypes.ScreenCategory.HOME, TrackingTypes.ClickAction.TAP,
                            item.getAction().getValue(), ResourceTypes.toApiName(item.getAction().getContentType()));
                }
            });

            // Recorded on every bind, so a video row scrolled off screen and back is logged again.
            TrackingHelper.trackEvent(TrackingTypes.ScreenCategory.HOME, item.getAction().getValue(),
                    ResourceTypes.toApiName(item.getAction().getContentType()));
        }
    }

    public interface HomeItemListener {

        void onItemClicked(InfoField action);
    }
}
