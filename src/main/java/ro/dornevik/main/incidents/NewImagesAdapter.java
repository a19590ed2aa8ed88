/*
 * Shows the photos attached to a new incident as tiles, followed by an add tile while there are
 * fewer than six photos. Counts and view types are read from the item's image list on every call,
 * so the grid reflects new images once the adapter is notified. Taps go to NewImagesListener: the
 * add tile calls onAddClicked and an image tile passes the tapped image.
 */
package ro.dornevik.main.incidents;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.models.create_items.EVCreateItemImage;
import ro.dornevik.main.models.incidents.EVIncidentNewItem;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;

public class NewImagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Only the reference is held; each count, type and bind reads getImages() from it again.
     */
    private EVIncidentNewItem item;
    private Context context;
    private NewImagesListener listener;

    public NewImagesAdapter(EVIncidentNewItem item, Context context, NewImagesListener listener) {
        this.item = item;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new ImageViewHolder(LayoutInflater.from(context), parent);
        }

        return new AddImageViewHolder(LayoutInflater.from(context), parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each list element is cast to EVCreateItemImage, so the item's image list must contain
        // only that type.
        if (holder instanceof ImageViewHolder) {
            ((ImageViewHolder) holder).bind((EVCreateItemImage) item.getImages().get(position), listener);
        } else if (holder instanceof AddImageViewHolder) {
            ((AddImageViewHolder) holder).bindAddButton(listener);
        }
    }

    @Override
    public int getItemCount() {
        // Six is the cap: 2 images give 3 rows with the add tile last, while 6 images give 6 rows
        // and no add tile.
        return item.getImages().size() < 6 ? item.getImages().size() + 1 : item.getImages().size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any position past the last image must be the add tile, because getItemCount adds at most
        // one extra row.
        return position < item.getImages().size() ? 0 : 1;
    }

    private static class AddImageViewHolder extends RecyclerView.ViewHolder {

        public AddImageViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.fragment_incident_new_images_add, parent, false));
        }

        /**
         * The add tile holds no data, so binding only attaches the click handler.
         */
        private void bindAddButton(final NewImagesListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAddClicked();
                }
            });
        }
    }

    private static class ImageViewHolder extends RecyclerView.ViewHolder {

        private ICSimpleDraweeView image = (ICSimpleDraweeView) itemView.findViewById(R.id.image);

        public ImageViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.fragment_incident_new_images_image, parent, false));
        }

        private void bind(final EVCreateItemImage imageItem, final NewImagesListener listener) {
            image.setImageURI(imageItem.getThumbnailUri());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onImageClicked(imageItem);
                }
            });
        }
    }

    public interface NewImagesListener {

        void onAddClicked();

        void onImageClicked(EVCreateItemImage imageItem);
    }
}
