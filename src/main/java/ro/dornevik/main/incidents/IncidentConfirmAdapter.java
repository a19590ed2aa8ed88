/*
 * Lists the parts of a new incident for the user to confirm: row 0 shows the address with a static
 * map image centred on its location, row 1 the summary, and each further row one of the item's
 * images. getItemViewType fixes this order, onCreateViewHolder turns the type into the matching
 * holder, and onBindViewHolder chooses what to bind by the holder's class. The single
 * EVIncidentNewItem is read afresh on every count and bind, so the image list is consulted each
 * time rather than cached.
 */
package ro.dornevik.main.incidents;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.MapUtils;
import ro.dornevik.main.models.ScreenInfo;
import ro.dornevik.main.models.create_items.EVCreateItemImage;
import ro.dornevik.main.models.incidents.EVIncidentNewItem;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class IncidentConfirmAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static class ImageViewHolder extends RecyclerView.ViewHolder
    {
        private ICSimpleDraweeView image;

        public ImageViewHolder(LayoutInflater inflater, ViewGroup container)
        {
            super(inflater.inflate(R.layout.fragment_incident_new_confirm_image, container, false));
            image = (ICSimpleDraweeView) itemView.findViewById(R.id.image);
        }

        public void bind(EVCreateItemImage item)
        {
            image.setImageURI(item.getThumbnailUri());
        }
    }

    private static class DescriptionViewHolder extends RecyclerView.ViewHolder
    {
        private ICTextView text;

        public DescriptionViewHolder(LayoutInflater inflater, ViewGroup container)
        {
            super(inflater.inflate(R.layout.fragment_incident_new_confirm_description, container, false));
            text = (ICTextView) itemView.findViewById(R.id.text);
        }

        public void bind(EVIncidentNewItem item)
        {
            text.setText(item.getSummary());
        }
    }


    private static class ConfirmAddressViewHolder extends RecyclerView.ViewHolder
    {
        private ICSimpleDraweeView mapImage;
        private ICTextView addressText;

        public ConfirmAddressViewHolder(LayoutInflater inflater, ViewGroup container)
        {
            super(inflater.inflate(R.layout.fragment_incident_new_confirm_address, container, false));

            mapImage = (ICSimpleDraweeView) itemView.findViewById(R.id.map_drawee);
            addressText = (ICTextView) itemView.findViewById(R.id.address);
        }

        public void bind(EVIncidentNewItem item)
        {
            // Requested map size in pixels; the 640 here also sets the screen-width threshold used
            // for the scale below.
            int w = 640;
            int h = 320;
            // Request a double-resolution map on screens wider than the map size
            int scale = ScreenInfo.getInstance().getScreenWidth() > 640 ? 2 : 1;

            // Appends the query to the base URL from MapUtils: centre as "latitude,longitude",
            // zoom 18, a 640x320 size, road map type and the chosen scale.
            StringBuilder url = MapUtils.getStaticMapBaseUrl()
                    .append("&center=")
                    .append(item.getLocation().latitude)
                    .append(",").append(item.getLocation().longitude)
                    .append("&zoom=18")
                    .append("&size=")
                    .append(w).append("x").append(h)
                    .append("&maptype=roadmap")
                    .append("&scale=").append(scale);


            mapImage.setImageURI(Uri.parse(url.toString()));
            addressText.setText(item.getAddress());
        }
    }

    private Context context;
    /**
     * The reference is final but the item's contents may change; the image count is read from it
     * on each call.
     */
    private final EVIncidentNewItem item;

    public IncidentConfirmAdapter(EVIncidentNewItem item, Context context)
    {
        this.item = item;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Type 2 builds an image row and type 0 the address row; any other type, including 1,
        // builds the description row.
        if (viewType == 2)
        {
            return new ImageViewHolder(LayoutInflater.from(context), parent);
        }
        else if (viewType == 0)
        {
            return new ConfirmAddressViewHolder(LayoutInflater.from(context), parent);
        }
        else
        {
            return new DescriptionViewHolder(LayoutInflater.from(context), parent);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ConfirmAddressViewHolder)
        {
            ((ConfirmAddressViewHolder) holder).bind(item);
        }
        else if (holder instanceof DescriptionViewHolder)
        {
            ((DescriptionViewHolder) holder).bind(item);
        }
        else if (holder instanceof ImageViewHolder)
        {
            // Images start at position 2, after the address and description rows; position 4 shows
            // getImages().get(2).
            EVCreateItemImage image = item.getImages().get(position - 2);
            ((ImageViewHolder) holder).bind(image);
        }
    }

    @Override
    public int getItemCount() {
        // Two fixed rows plus one per image; with no images the list still shows 2 rows.
        return item.getImages().size() + 2;
    }

    // 0: address, 1: description, then one row per image
    @Override
    public int getItemViewType(int position) {
        if (position == 0)
        {
            return 0;
        }
        else if (position == 1)
        {
            return 1;
        }
        else
        {
            return 2;
        }
    }


}
