/*
 * Shows incident reports behind a header row, with an empty-state row when there are none.
 * Position 0 is always the header, whose text depends on showUserFilter; when the list is empty,
 * position 1 is a not-found row whose layout also depends on showUserFilter; otherwise position n
 * shows incidents.get(n - 1). Incident rows fill in summary, status, author, day label, category
 * path and a strip of small gallery thumbnails built in code, and pass taps to the listener. The
 * incident list is held by reference, not copied.
 */
package ro.dornevik.main.incidents;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;

import java.util.ArrayList;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableHelper;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.date.SmartDate;
import ro.dornevik.main.models.incidents.IncidentReport;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class IncidentsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private static class IncidentViewHolder extends RecyclerView.ViewHolder
    {
        private ICTextView summary;
        private ImageView statusIcon;
        private ICTextView statusText;
        private ICSimpleDraweeView userImage;
        private ICTextView userName;
        private ICTextView reportDate;
        private ICTextView category;
        private LinearLayout gallery;

        private int imageSize;
        private int imagePadding;

        private IncidentViewHolder(LayoutInflater inflater, ViewGroup container)
        {
            super(inflater.inflate(R.layout.fragment_incidents_list_item_item, container, false));

            summary = (ICTextView) itemView.findViewById(R.id.summary);
            statusIcon = (ImageView) itemView.findViewById(R.id.status_icon);
            statusText = (ICTextView) itemView.findViewById(R.id.status_text);
            userImage = (ICSimpleDraweeView) itemView.findViewById(R.id.user_image);
            userName = (ICTextView) itemView.findViewById(R.id.user_name);
            reportDate = (ICTextView) itemView.findViewById(R.id.report_date);
            category = (ICTextView) itemView.findViewById(R.id.category);
            gallery = (LinearLayout) itemView.findViewById(R.id.gallery);

            // The background is set once when the row is inflated, not on each bind.
            ViewUtils.setBackground(itemView.findViewById(R.id.background), DrawableHelper.getTopBottomShadowBackground(Color.parseColor("#FFFFFF")));

            // Converted from dp to whole pixels once per holder; on a display with density 2, 20
            // dp gives 40 px and 5 dp gives 10 px, and the cast drops any fraction.
            imageSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, itemView.getResources().getDisplayMetrics());
            imagePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, itemView.getResources().getDisplayMetrics());
        }

        private void bind(final IncidentReport incident, final OnIncidentClickListener listener)
        {

            summary.setText(incident.getSummary());
            statusIcon.setImageResource(incident.getStatus().getBadgeResId());
            statusText.setText(incident.getStatus().getName());
            userImage.setImageURI(Uri.parse(incident.getUser().getAvatarUrl()));
            // First and last name joined with a single space.
            userName.setText(incident.getUser().getFirstName() + " " + incident.getUser().getLastName());
            SmartDate date = new SmartDate(incident.getCreatedAt());

            reportDate.setText(date.getDayLabel());
            // Shows the category path as "parent >> category".
            category.setText(incident.getParentCategory() + " >> " + incident.getCategory());

            // The holder is reused for other incidents, so thumbnails from the previous bind must
            // be cleared or they would pile up.
            gallery.removeAllViews();
            // The strip is hidden when there is no gallery or it has no large images; otherwise
            // one thumbnail is added per URL, in list order.
            if (incident.getGallery() == null || incident.getGallery().getLargeImages().isEmpty())
            {
                gallery.setVisibility(View.GONE);
            }
            else {
                for (String url : incident.getGallery().getLargeImages()) {

                    FrameLayout image = createGalleryImage(url);

                    gallery.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }

                gallery.setVisibility(View.VISIBLE);
            }

            // Replaced on each bind so a reused row reports the incident it now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onIncidentClick(incident);
                }
            });
        }

        /**
         * Builds one square thumbnail of imageSize pixels, centre-cropped, showing the placeholder
         * logo until the image loads.
         */
        private FrameLayout createGalleryImage(String url)
        {
            FrameLayout frameLayout = new FrameLayout(itemView.getContext());
            ICSimpleDraweeView draweeView = new ICSimpleDraweeView(itemView.getContext());
            draweeView.setHierarchy(GenericDraweeHierarchyBuilder.newInstance(itemView.getContext().getResources())
                            .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                            .setPlaceholderImage(R.drawable.placeholder_logo)
                            .setPlaceholderImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                            .build()
            );
            draweeView.setImageURI(Uri.parse(url));
            frameLayout.addView(draweeView, new FrameLayout.LayoutParams(imageSize, imageSize));
            // Right padding on the wrapping frame leaves an imagePadding gap after each thumbnail.
            frameLayout.setPadding(0, 0, imagePadding, 0);

            return frameLayout;
        }

    }

    private static class NotFoundUserViewHolder extends RecyclerView.ViewHolder
    {
        private NotFoundUserViewHolder(LayoutInflater inflater, ViewGroup container)
        {
            super(inflater.inflate(R.layout.fragment_incidents_list_item_not_found_user, container, false));

            Drawable background = DrawableHelper.getTopShadowBackground(Color.parseColor("#FFFFFF"));
            ViewUtils.setBackground((RelativeLayout) itemView.findViewById(R.id.wrapper), background);
        }
    }

    private static class NotFoundAllViewHolder extends RecyclerView.ViewHolder
    {
        private NotFoundAllViewHolder(LayoutInflater inflater, ViewGroup container)
        {
            super(inflater.inflate(R.layout.fragment_incidents_list_item_not_found_all, container, false));

            Drawable background = DrawableHelper.getTopShadowBackground(Color.parseColor("#FFFFFF"));
            ViewUtils.setBackground((RelativeLayout) itemView.findViewById(R.id.wrapper), background);
        }
    }

    private static class IncidentsHeaderViewHolder extends RecyclerView.ViewHolder
    {
        private IncidentsHeaderViewHolder(LayoutInflater inflater, ViewGroup container, boolean showUserFilter)
        {
            super(inflater.inflate(R.layout.fragment_incidents_list_item_header, container, false));

            ICTextView text = (ICTextView) itemView.findViewById(R.id.text);

            // The header text is picked once at creation; showUserFilter is only assigned in the
            // constructor, so it does not change afterwards.
            text.setText(showUserFilter ? R.string.incidents_header_user : R.string.incidents_header_all);
        }
    }

    public interface OnIncidentClickListener
    {
        void onIncidentClick(IncidentReport incident);
    }

    private Context context;
    private ArrayList<IncidentReport> incidents;
    private OnIncidentClickListener listener;
    private boolean showUserFilter;


    public IncidentsListAdapter(Context context, ArrayList<IncidentReport> incidents, OnIncidentClickListener listener, boolean showUserFilter)
    {
        this.context = context;
        this.incidents = incidents;
        this.listener = listener;
        this.showUserFilter = showUserFilter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Type 3 and 2 are the not-found rows and 0 the header; any other type builds an incident
        // row.
        if (viewType == 3)
        {
            return new NotFoundUserViewHolder(LayoutInflater.from(context), parent);
        }
        else if(viewType == 2)
        {
            return new NotFoundAllViewHolder(LayoutInflater.from(context), parent);
        }
        else if(viewType == 0)
        {
            return new IncidentsHeaderViewHolder(LayoutInflater.from(context), parent, showUserFilter);
        }
        else
        {
            return new IncidentViewHolder(LayoutInflater.from(context), parent);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Only incident rows need binding; the header and not-found rows get their content when
        // they are created.
        if (holder instanceof IncidentViewHolder)
        {
            // Position 0 is the header, so the incident index is one less than the position.
            IncidentReport incident = incidents.get(position - 1);
            ((IncidentViewHolder) holder).bind(incident, listener);
        }
    }

    @Override
    public int getItemCount() {
        // An empty list still shows the header plus one not-found row, giving 2; with 5 incidents
        // the count is 6.
        if (incidents.size() == 0)
        {
            return 2;
        }
        else
        {
            return incidents.size() + 1;
        }
    }

    // 0: header, 1: incident, 2/3: empty-list message for all incidents / the user's incidents
    @Override
    public int getItemViewType(int position) {
        if (position == 0)
        {
            return 0;
        }
        else if (incidents.size() == 0)
        {
            // Chosen only when there are no incidents, so the empty-state row matches the filter
            // the list was created with.
            return this.showUserFilter ? 3 : 2;
        }
        else
        {
            return 1;
        }
    }
}
