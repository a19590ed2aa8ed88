/*
 * Lays out one incident report as a single vertical list: a description row, then one row per
 * large gallery image, then a row with the registration uid, then one row per response message.
 * Positions are turned into row kinds and list indexes purely by arithmetic over the image and
 * message counts, so getItemViewType, getItemCount and onBindViewHolder must all follow the same
 * order. Every tappable row forwards to one IncidentListener, and message rows pass that listener
 * on to a nested AssetAdapter for their attachments.
 */
package ro.dornevik.main.incidents;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.date.SmartDate;
import ro.dornevik.main.models.api.UserProfile;
import ro.dornevik.main.models.incidents.IncidentReport;
import ro.dornevik.main.models.incidents.IncidentResponse;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class IncidentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Only the report reference is stored; its gallery and message lists are read again on every
     * count and bind.
     */
    private final IncidentReport incident;
    private final Context context;

    private IncidentListener listener;

    public IncidentAdapter(IncidentReport incident, Context context, IncidentListener listener) {
        this.incident = incident;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // These view-type numbers must match getItemViewType: 0 is the description, 1 an image, 2
        // a message and 3 the uid row.
        switch (viewType) {
            case 1:
                return new ImageViewHolder(LayoutInflater.from(context), parent);
            case 2:
                return new MessageViewHolder(LayoutInflater.from(context), parent);
            case 3:
                return new UidViewHolder(LayoutInflater.from(context), parent);
            case 0:
            default:
                return new DescriptionViewHolder(LayoutInflater.from(context), parent);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DescriptionViewHolder) {
            ((DescriptionViewHolder) holder).bind(incident, listener);
        } else if (holder instanceof UidViewHolder) {
            ((UidViewHolder) holder).bind(incident);
        } else if (holder instanceof ImageViewHolder) {
            // Images start at position 1, right after the description, so position 1 shows gallery
            // image 0.
            int imageIndex = position - 1;
            String imageUrl = incident.getGallery().getLargeImages().get(imageIndex);
            ((ImageViewHolder) holder).bind(imageIndex, imageUrl, listener);
        } else if (holder instanceof MessageViewHolder) {
            // Skips the description, the images and the uid row; with 3 images, position 5 gives 5
            // - 2 - 3 = message 0.
            int messageIndex = position - 2 - getMessageCount();
            IncidentResponse response = incident.getMessages().get(messageIndex);
            ((MessageViewHolder) holder).bind(response, listener);
        }
    }

    @Override
    public int getItemCount() {
        // Two fixed rows plus one per image plus one per message; 3 images and 2 messages give 7
        // rows.
        return 2 + getMessageCount() + incident.getMessages().size();
    }

    /**
     * Returns the number of large gallery images, or 0 when the incident has no gallery, in which
     * case no position is ever typed as an image.
     */
    private int getMessageCount() {
        return incident.getGallery() == null ? 0 : incident.getGallery().getLargeImages().size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0; // description
        }

        // With 3 images, positions 1 to 3 give image indexes 0 to 2, position 4 gives index 3,
        // which equals the count, so it is the uid row, and positions 5 and up are messages.
        int imageIndex = position - 1;
        int messageCount = getMessageCount();
        if (imageIndex < messageCount) {
            return 1; // image
        } else if (imageIndex == messageCount) {
            return 3;
        }

        return 2; // message
    }


    private static class DescriptionViewHolder extends RecyclerView.ViewHolder {

        private ICTextView text = (ICTextView) itemView.findViewById(R.id.text);
        private ImageView statusIcon = (ImageView) itemView.findViewById(R.id.status_icon);
        private ICTextView statusText = (ICTextView) itemView.findViewById(R.id.status_text);
        private ICSimpleDraweeView userImage = (ICSimpleDraweeView) itemView.findViewById(R.id.user_image);
        private ICTextView userName = (ICTextView) itemView.findViewById(R.id.user_name);
        private ICTextView reportDate = (ICTextView) itemView.findViewById(R.id.report_date);
        private ICTextView category = (ICTextView) itemView.findViewById(R.id.category);
        private LinearLayout userWrapper = (LinearLayout) itemView.findViewById(R.id.user_wrapper);

        public DescriptionViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.fragment_incident_description, parent, false));
        }

        /**
         * Fills the header from the report, including the day label of the creation date and the
         * category path written as parent >> child; only the reporter area is clickable, and it
         * sends the reporter's profile to the listener.
         */
        public void bind(final IncidentReport incident, final IncidentListener listener) {

            text.setText(incident.getSummary());
            statusIcon.setImageResource(incident.getStatus().getBadgeResId());
            statusText.setText(incident.getStatus().getName());
            userImage.setImageURI(Uri.parse(incident.getUser().getAvatarUrl()));
            userName.setText(incident.getUser().getFirstName() + " " + incident.getUser().getLastName());

            SmartDate date = new SmartDate(incident.getCreatedAt());
            reportDate.setText(date.getDayLabel());
            category.setText(incident.getParentCategory() + " >> " + incident.getCategory());

            userWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onUserClicked(incident.getUser());
                }
            });
        }
    }

    private static class UidViewHolder extends RecyclerView.ViewHolder {

        private ICTextView uid = (ICTextView) itemView.findViewById(R.id.uid);

        public UidViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.fragment_incident_uid, parent, false));
        }

        public void bind(IncidentReport incident) {
            Resources res = itemView.getResources();
            // The string resource supplies the format pattern, and the uid fills its placeholder.
            String value = String.format(res.getString(R.string.incident_registered_uid), incident.getUid());
            uid.setText(value);
        }
    }

    private static class ImageViewHolder extends RecyclerView.ViewHolder {

        private ICSimpleDraweeView image = (ICSimpleDraweeView) itemView.findViewById(R.id.image);

        public ImageViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.fragment_incident_image, parent, false));
        }

        /**
         * position here is the gallery index computed in onBindViewHolder, not the adapter
         * position, so tapping the first image reports 0.
         */
        public void bind(final int position, String imageUrl, final IncidentListener listener) {
            image.setImageURI(Uri.parse(imageUrl));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onImageClicked(position);
                }
            });
        }
    }

    private static class MessageViewHolder extends RecyclerView.ViewHolder {

        private ICTextView date = (ICTextView) itemView.findViewById(R.id.date);
        private ICSimpleDraweeView userImage = (ICSimpleDraweeView) itemView.findViewById(R.id.user_image);
        private ICTextView userName = (ICTextView) itemView.findViewById(R.id.user_name);
        private ICTextView jobTitle = (ICTextView) itemView.findViewById(R.id.job_title);
        private ICTextView message = (ICTextView) itemView.findViewById(R.id.message);
        private RelativeLayout userWrapper = (RelativeLayout) itemView.findViewById(R.id.user_wrapper);
        private LinearLayout userDetails = (LinearLayout) itemView.findViewById(R.id.user_details);
        private CardView cardView = (CardView) itemView.findViewById(R.id.card_view);
        private RecyclerView assetsRecycler = (RecyclerView) itemView.findViewById(R.id.assets_recycler);

        /**
         * Margins converted to pixels once per holder from 15 dp and 5 dp, for example 30 px and
         * 10 px at density 2.0.
         */
        private int wideMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, itemView.getResources().getDisplayMetrics());
        private int narrowMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, itemView.getResources().getDisplayMetrics());

        public MessageViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.fragment_incident_message, parent, false));
        }

        public void bind(final IncidentResponse response, final IncidentListener listener) {
            // Employee responses get the lighter card shade with the avatar on the left and the
            // date on the right; all other responses get the darker shade with both sides swapped.
            boolean isEmployee = response.getType() == IncidentResponse.ResponseType.EMPLOYEE_RESPONSE;
            cardView.setCardBackgroundColor(Color.parseColor(isEmployee ? "#EFEFEF" : "#DFDFDF"));

            RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) userImage.getLayoutParams();
            imageParams.setMargins(isEmployee ? 0 : wideMargin, 0, isEmployee ? wideMargin : 0, 0);
            // The opposite parent alignment is cleared before the new one is added because a
            // holder can be recycled between both kinds of message; otherwise both parent
            // alignments would apply at once.
            imageParams.addRule(isEmployee ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT, 0);
            imageParams.addRule(isEmployee ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
            userImage.setLayoutParams(imageParams);

            RelativeLayout.LayoutParams dateParams = (RelativeLayout.LayoutParams) date.getLayoutParams();
            // For an employee the date has a narrow left margin; otherwise it has a wide right
            // margin, mirroring the avatar's spacing.
            dateParams.setMargins(isEmployee ? narrowMargin : 0, 0, isEmployee ? 0 : wideMargin, 0);
            dateParams.addRule(isEmployee ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            dateParams.addRule(isEmployee ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
            date.setLayoutParams(dateParams);

            RelativeLayout.LayoutParams detailsParams = (RelativeLayout.LayoutParams) userDetails.getLayoutParams();
            // LEFT_OF and RIGHT_OF are both set on every bind with swapped anchors, so the details
            // block always sits between the avatar and the date, whichever side each one is on.
            detailsParams.addRule(isEmployee ? RelativeLayout.LEFT_OF : RelativeLayout.RIGHT_OF, date.getId());
            detailsParams.addRule(isEmployee ? RelativeLayout.RIGHT_OF : RelativeLayout.LEFT_OF, userImage.getId());
            userDetails.setLayoutParams(detailsParams);

            // Text is aligned toward the avatar's side: left for employees, right for everyone
            // else.
            userName.setGravity(isEmployee ? Gravity.LEFT : Gravity.RIGHT);
            date.setGravity(isEmployee ? Gravity.LEFT : Gravity.RIGHT);
            jobTitle.setGravity(isEmployee ? Gravity.LEFT : Gravity.RIGHT);

            SmartDate messageDate = new SmartDate(response.getCreatedAt());
            date.setText(messageDate.getDayLabel());
            userName.setText(response.getUser().getFirstName() + " " + response.getUser().getLastName());
            String userJobTitle = response.getUser().getJobTitle();
            jobTitle.setText(userJobTitle);
            // Hidden when the job title is null or empty, so no empty view takes up space.
            jobTitle.setVisibility(userJobTitle == null || userJobTitle.isEmpty() ? View.GONE : View.VISIBLE);
            message.setText(response.getMessage());
            userImage.setImageURI(Uri.parse(response.getUser().getAvatarUrl()));

            userWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onUserClicked(response.getUser());
                }
            });

            // When the message has attachments, each bind attaches a new AssetAdapter and
            // horizontal layout manager, replacing what the recycled holder showed; when it has
            // none, the nested list is only hidden and its old adapter stays attached.
            if (response.getAssets().isEmpty()) {
                assetsRecycler.setVisibility(View.GONE);
            } else {
                AssetAdapter adapter = new AssetAdapter(response.getAssets(), itemView.getContext(), listener);
                assetsRecycler.setAdapter(adapter);
                assetsRecycler.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
                assetsRecycler.setVisibility(View.VISIBLE);
            }
        }
    }

    public interface IncidentListener {

        void onImageClicked(int position);

        void onUserClicked(UserProfile user);

        void onAssetClicked(IncidentResponse.Asset asset);
    }
}
