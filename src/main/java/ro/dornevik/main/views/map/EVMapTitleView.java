/*
 * A three-segment selector for the map type: normal, satellite and hybrid. The constructor only
 * inflates the layout and caches the three text views, so nothing is styled until setMapType is
 * called. setMapType restyles all three segments together. The selected one gets the accent color
 * as its builder color and the background color as its text, while the others are reversed.
 * Callers attach click handling through the getters and call setMapType again to move the
 * highlight.
 */
package ro.dornevik.main.views.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.controllers.MapTypes;
import ro.dornevik.main.helpers.DrawableHelper;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICTextView;

public class EVMapTitleView extends RelativeLayout {

    private ICTextView normalButton;
    private ICTextView satelliteButton;
    private ICTextView hybridButton;


    public EVMapTitleView(Context context) {
        super(context);

        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) context.getSystemService(infService);
        li.inflate(R.layout.fragment_map_title_view, this);

        normalButton = (ICTextView) findViewById(R.id.normal_button);
        satelliteButton = (ICTextView) findViewById(R.id.satellite_button);
        hybridButton = (ICTextView) findViewById(R.id.hybrid_button);
    }

    /**
     * Each call rebuilds every background, so styling from an earlier call never lingers. A type
     * that matches none of the three segments leaves all of them unselected.
     */
    public void setMapType(MapTypes.MapType type) {

        int bgColor = getResources().getColor(R.color.nav_bar_bg_color);
        int accentColor = getResources().getColor(R.color.nav_bar_items_color);

        // The builder's first color depends on whether this segment is selected, while
        // setFillColor always gets the accent color. The left segment rounds its two left corners
        // and gets side padding on the top, bottom and left.
        ViewUtils.setBackground(normalButton, new DrawableHelper.RoundedBackgroundBuilder((type == MapTypes.MapType.NORMAL) ? accentColor : bgColor).setFillColor(accentColor).setCornerRadius(DrawableHelper.RoundedBackgroundBuilder.Corner.BOTTOM_LEFT).setCornerRadius(DrawableHelper.RoundedBackgroundBuilder.Corner.TOP_LEFT).setSidePadding(DrawableHelper.RoundedBackgroundBuilder.Side.TOP).setSidePadding(DrawableHelper.RoundedBackgroundBuilder.Side.BOTTOM).setSidePadding(DrawableHelper.RoundedBackgroundBuilder.Side.LEFT).build());
        normalButton.setTextColor((type == MapTypes.MapType.NORMAL) ? bgColor : accentColor);

        // The middle segment has no rounded corners and gets side padding on all four sides.
        ViewUtils.setBackground(satelliteButton, new DrawableHelper.RoundedBackgroundBuilder((type == MapTypes.MapType.SATELLITE) ? accentColor : bgColor).setFillColor(accentColor).setSidePadding(DrawableHelper.RoundedBackgroundBuilder.Side.TOP).setSidePadding(DrawableHelper.RoundedBackgroundBuilder.Side.BOTTOM).setSidePadding(DrawableHelper.RoundedBackgroundBuilder.Side.LEFT).setSidePadding(DrawableHelper.RoundedBackgroundBuilder.Side.RIGHT).build());
        satelliteButton.setTextColor((type == MapTypes.MapType.SATELLITE) ? bgColor : accentColor);

        // The right segment mirrors the left one: it rounds the top-right and bottom-right corners
        // and pads the top, bottom and right.
        ViewUtils.setBackground(hybridButton, new DrawableHelper.RoundedBackgroundBuilder((type == MapTypes.MapType.HYBRID) ? accentColor : bgColor).setFillColor(accentColor).setCornerRadius(DrawableHelper.RoundedBackgroundBuilder.Corner.TOP_RIGHT).setCornerRadius(DrawableHelper.RoundedBackgroundBuilder.Corner.BOTTOM_RIGHT).setSidePadding(DrawableHelper.RoundedBackgroundBuilder.Side.TOP).setSidePadding(DrawableHelper.RoundedBackgroundBuilder.Side.BOTTOM).setSidePadding(DrawableHelper.RoundedBackgroundBuilder.Side.RIGHT).build());
        hybridButton.setTextColor((type == MapTypes.MapType.HYBRID) ? bgColor : accentColor);


        // The padding is set after the backgrounds, because setting a background drawable can
        // replace a view's padding with the drawable's own.
        int controlButtonPadding = getResources().getDimensionPixelSize(R.dimen.ec_map_title_button_padding);

        normalButton.setPadding(controlButtonPadding, controlButtonPadding, controlButtonPadding, controlButtonPadding);
        satelliteButton.setPadding(controlButtonPadding, controlButtonPadding, controlButtonPadding, controlButtonPadding);
        hybridButton.setPadding(controlButtonPadding, controlButtonPadding, controlButtonPadding, controlButtonPadding);
    }

    public ICTextView getNormalButton() {
        return normalButton;
    }
    public ICTextView getSatelliteButton() {
        return satelliteButton;
    }
    public ICTextView getHybridButton() {
        return hybridButton;
    }
}
