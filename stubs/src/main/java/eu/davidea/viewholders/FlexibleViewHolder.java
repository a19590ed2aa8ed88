// Stand-in for FlexibleAdapter's FlexibleViewHolder: the view holder of an adapter item.
package eu.davidea.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public class FlexibleViewHolder extends RecyclerView.ViewHolder {

    public FlexibleViewHolder(View view, FlexibleAdapter adapter) {
        super(view);
    }
}
