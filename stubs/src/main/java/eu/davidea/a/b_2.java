// Stand-in for FlexibleAdapter's FlexibleViewHolder (obfuscated eu.davidea.a.b): the view holder of an
// adapter item.
package eu.davidea.a;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class b_2 extends RecyclerView.ViewHolder {

    public b_2(View view, eu.davidea.flexibleadapter.b_2 adapter) {
        super(view);
    }
}
