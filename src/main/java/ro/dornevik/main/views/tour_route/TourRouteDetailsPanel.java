/*
 * Holds the views of a tour route detail screen that has a sliding-up bottom panel, looked up in a
 * root view that is already inflated. The constructor finds each view, gives the description
 * wrapper and the panel header a white box with a grey border, and sets the points label. Callers
 * then reach the sliding layout, the description, the details container and the header image, name
 * and type through getters, and fill them in themselves. This is a plain holder, not a View, so
 * the root passed in must already contain these ids, because several of them are styled right
 * away.
 */
package ro.dornevik.main.views.tour_route;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableHelper;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICTextView;

public class TourRouteDetailsPanel {
    private LinearLayout descriptionWrapper;
    private ICTextView description;
    private LinearLayout tourRouteDetails;
    private ICTextView pointsView;
    private ScrollView scrollView;
    private SlidingUpPanelLayout slidingLayout;
    private LinearLayout slidingPanelHeader;
    private SimpleDraweeView headerImage;
    private ICTextView headerName;
    private ICTextView headerType;

    /**
     * The context is used only to read the points string. Every view lookup goes through the view
     * argument.
     */
    public TourRouteDetailsPanel(View view, Context context) {
        description = (ICTextView) view.findViewById(R.id.description);
        descriptionWrapper = (LinearLayout) view.findViewById(R.id.description_wrapper);
        ViewUtils.setBackground(descriptionWrapper, DrawableHelper.getBorderBackground(Color.parseColor("#FFFFFF"), Color.parseColor("#DDDDDD")));
        pointsView = (ICTextView) view.findViewById(R.id.text);
        // The points label is the only text this class sets. The description and header texts are
        // left for callers to fill through the getters.
        pointsView.setText(context.getResources().getString(R.string.points));
        scrollView = (ScrollView) view.findViewById(R.id.bottom_panel_scroll_view);
        slidingLayout = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout);
        tourRouteDetails = (LinearLayout) view.findViewById(R.id.tour_route_details);

        slidingPanelHeader = (LinearLayout) view.findViewById(R.id.sliding_panel_header);
        ViewUtils.setBackground(slidingPanelHeader, DrawableHelper.getBorderBackground(Color.parseColor("#FFFFFF"), Color.parseColor("#DDDDDD")));
        headerImage = (SimpleDraweeView) view.findViewById(R.id.sliding_panel_header_image);
        headerName = (ICTextView) view.findViewById(R.id.sliding_panel_header_name);
        headerType = (ICTextView) view.findViewById(R.id.sliding_panel_header_type);
    }

    /**
     * Each getter returns the instance found in the constructor, with no new lookup, so the
     * returned views stay tied to the root view passed in at construction.
     */
    public SlidingUpPanelLayout getSlidingLayout() {
        return slidingLayout;
    }

    public ICTextView getDescription() {
        return description;
    }

    public LinearLayout getDescriptionWrapper() {
        return descriptionWrapper;
    }

    public LinearLayout getTourRouteDetails() {
        return tourRouteDetails;
    }

    public SimpleDraweeView getHeaderImage() {
        return headerImage;
    }

    public ICTextView getHeaderName() {
        return headerName;
    }

    public ICTextView getHeaderType() {
        return headerType;
    }
}
