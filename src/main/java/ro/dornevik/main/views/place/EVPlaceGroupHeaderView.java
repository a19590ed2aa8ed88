/*
 * Header view for a place group. The constructor inflates the group cover layout into this
 * RelativeLayout and caches four child views. There is no bind method, so callers fill those views
 * themselves through the getters.
 */
package ro.dornevik.main.views.place;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.toolbox.ICTextView;

public class EVPlaceGroupHeaderView extends RelativeLayout {

    private View bottomBorder;
    private ICTextView description;
    private ICTextView name;
    private ImageView image;

    public EVPlaceGroupHeaderView(Context context) {
        super(context);
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.fragment_place_group_cover, this);

        bottomBorder = findViewById(R.id.place_bottom_border);
        description = (ICTextView) findViewById(R.id.place_description);

        name = (ICTextView) findViewById(R.id.place_name);

        image = (ImageView) findViewById(R.id.place_image);

        // Only the name view is tinted, with opaque black. The other cached views keep their
        // layout styling until a caller changes them through the getters below.
        DrawableTinter.tint(name, Color.parseColor("#000000"));
    }

    public ImageView getImage() {
        return image;
    }

    public View getBottomBorder() {
        return bottomBorder;
    }

    public ICTextView getDescription() {
        return description;
    }

    public ICTextView getName() {
        return name;
    }
}
