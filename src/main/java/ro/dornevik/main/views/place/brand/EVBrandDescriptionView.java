/*
 * Builds a brand description section: the constructor inflates its layout into this view, gives
 * the inner background child a bordered background from two brand section colors, and keeps the
 * title and description text views so callers can set their text through the getters.
 */
package ro.dornevik.main.views.place.brand;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableHelper;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICTextView;

public class EVBrandDescriptionView extends RelativeLayout {

    private ICTextView title;
    private ICTextView description;

    public EVBrandDescriptionView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fragment_brand_description_view, this);

        // The border goes on the inner background child rather than on this view itself, and the
        // fill and border colors are the same two resources the events, gallery, offers and places
        // section views use.
        ViewUtils.setBackground(findViewById(R.id.background),
                DrawableHelper.getBorderBackground(getResources().getColor(R.color.brand_section_background), getResources().getColor(R.color.brand_section_border)));

        title = (ICTextView) findViewById(R.id.title);
        description = (ICTextView) findViewById(R.id.description);

    }

    public EVBrandDescriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EVBrandDescriptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ICTextView getTitle() {
        return title;
    }

    public ICTextView getDescription() {
        return description;
    }

}
