/*
 * Shows the attachments of one incident message as a row of thumbnails and reports a tap on any of
 * them through the incident screen's IncidentListener. The list is kept as passed in and read
 * again for each count and bind. There is a single view type, so every holder is an
 * AssetViewHolder.
 */
package ro.dornevik.main.incidents;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.dornevik.android.explorero.R;

import java.util.ArrayList;

import ro.dornevik.main.models.incidents.IncidentResponse;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;

public class AssetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<IncidentResponse.Asset> assets;
    private Context context;
    private IncidentAdapter.IncidentListener listener;

    public AssetAdapter(ArrayList<IncidentResponse.Asset> assets,
                        Context context, IncidentAdapter.IncidentListener listener) {
        this.assets = assets;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AssetViewHolder(LayoutInflater.from(context), parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates AssetViewHolder instances.
        final IncidentResponse.Asset asset = assets.get(position);
        ((AssetViewHolder) holder).bind(asset, listener);
    }

    @Override
    public int getItemCount() {
        return assets.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    private static class AssetViewHolder extends RecyclerView.ViewHolder {

        private ICSimpleDraweeView image = (ICSimpleDraweeView) itemView.findViewById(R.id.image);

        public AssetViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.fragment_incident_message_asset_thumbnail, parent, false));
        }

        /**
         * Each bind replaces the click handler, so a recycled holder reports the asset it shows
         * now, not the one it showed before.
         */
        private void bind(final IncidentResponse.Asset asset, final IncidentAdapter.IncidentListener listener) {
            image.setImageURI(asset.toUri());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAssetClicked(asset);
                }
            });
        }
    }
}
