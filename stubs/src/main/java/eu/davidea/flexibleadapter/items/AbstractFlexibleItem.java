// Stand-in for FlexibleAdapter's AbstractFlexibleItem: an item of the adapter that makes
// (a(adapter, inflater, parent)) and binds (a(adapter, holder, position, payloads)) the view holder of
// its layout (getLayoutRes()).
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public abstract class AbstractFlexibleItem {

    public abstract int getLayoutRes();

    public abstract RecyclerView.ViewHolder a(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent);

    public abstract void a(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads);
}
