// Stand-in for FlexibleAdapter's AbstractFlexibleItem (obfuscated eu.davidea.flexibleadapter.b.a): an
// item of the adapter that makes (a(adapter, inflater, parent)) and binds (a(adapter, holder, position,
// payloads)) the view holder of its layout (f()).
package eu.davidea.flexibleadapter.b;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

public abstract class a_2 {

    public abstract int f();

    public abstract RecyclerView.ViewHolder a(eu.davidea.flexibleadapter.b_2 adapter, LayoutInflater inflater, ViewGroup parent);

    public abstract void a(eu.davidea.flexibleadapter.b_2 adapter, RecyclerView.ViewHolder holder, int position, List payloads);
}
