/*
 * Loading row for lists: the constructor inflates a layout with a progress bar and tints its
 * indeterminate drawable with the primary color; LoadingViewHolder wraps a fresh instance so a
 * RecyclerView adapter can show it.
 */
package ro.dornevik.main.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import net.dornevik.android.explorero.R;

public class EVLoadingListItem extends RelativeLayout
{

    public EVLoadingListItem(Context context)
    {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.loading_list_item, this);

        ProgressBar progressBar = (ProgressBar) findViewById(R.id.loading_screen_progress_bar);
        // SRC_ATOP keeps the drawable's shape and alpha and replaces only its color.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.primary_color), PorterDuff.Mode.SRC_ATOP);
    }

    public static class LoadingViewHolder extends RecyclerView.ViewHolder
    {
        public LoadingViewHolder(Context context)
        {
            super(new EVLoadingListItem(context));
        }
    }
}
