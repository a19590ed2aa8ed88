/*
 * Inflates the brand cover layout into this RelativeLayout and keeps its two image children, cover
 * and logo, which callers reach through the getters to load images.
 */
package ro.dornevik.main.views.place.brand;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.toolbox.ICSimpleDraweeView;

public class EVBrandCoverView extends RelativeLayout {

    private ICSimpleDraweeView cover;
    private ICSimpleDraweeView logo;

    public EVBrandCoverView(Context context) {
        super(context);
        
        // Inflation must come before the lookups below, since the children exist only once the
        // layout is attached to this view as its parent.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fragment_brand_cover_view, this);
        
        cover = (ICSimpleDraweeView) findViewById(R.id.cover);
        logo = (ICSimpleDraweeView) findViewById(R.id.logo);

    }
    public ICSimpleDraweeView getLogo() {
        return logo;
    }
    public ICSimpleDraweeView getCover() {
        return cover;
    }
}
