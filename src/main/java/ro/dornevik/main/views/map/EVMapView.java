/*
 * The footer of the map screen. The constructor inflates the layout and gives the logo a bordered
 * rectangle background. It tints the navigation icon and checks once whether any installed
 * activity handles a geo view intent. It also puts an upward fade on the shadow view. update()
 * fills the title, address and logo on each call, and shows the navigation icon only when that
 * check passed and location is enabled.
 */
package ro.dornevik.main.views.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableHelper;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.LocationProvider;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class EVMapView extends RelativeLayout {

    private ICSimpleDraweeView logo;
    private ICTextView title;
    private ICTextView subtitle;
    private ImageView navigationIcon;
    /**
     * Computed only in the constructor and never refreshed. An app that is installed later is not
     * noticed until a new view is built.
     */
    private boolean canNavigate;


    public EVMapView(Context context) {
        super(context);

        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) context.getSystemService(infService);
        li.inflate(R.layout.fragment_map, this);


        logo = (ICSimpleDraweeView) findViewById(R.id.logo);

        ViewUtils.setBackground(logo, DrawableHelper.createRectBackground(
                getResources().getDimensionPixelSize(R.dimen.ec_map_footer_top_border_height),
                getResources().getColor(R.color.ev_map_footer_logo_border),
                getResources().getColor(R.color.ev_map_footer_background)
        ));


        navigationIcon = (ImageView) findViewById(R.id.navigation_icon);
        Drawable ic_direction_src = DrawableTinter.tint(R.drawable.direction, getResources().getColor(R.color.ev_map_footer_navigation_icon));
        navigationIcon.setImageDrawable(ic_direction_src);

        // This intent exists only to probe whether some activity resolves ACTION_VIEW for a geo
        // URI; it is never started.
        Intent intentForNavigation = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=26.1025,44.4268"));
        // Any single matching activity is enough to enable navigation.
        canNavigate = context.getPackageManager().queryIntentActivities(intentForNavigation, 0).size() > 0;
        navigationIcon.setVisibility(canNavigate ? View.VISIBLE : View.GONE);


        title = (ICTextView) findViewById(R.id.title);
        subtitle = (ICTextView) findViewById(R.id.subtitle);

        // With BOTTOM_TOP orientation, the first color sits at the bottom and the transparent
        // color at the top, so the shadow fades out upward.
        GradientDrawable fadeDrawable = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP,
                new int[] {
                        getResources().getColor(R.color.ev_map_footer_top_shadow_bottom_color),
                        getResources().getColor(android.R.color.transparent)
                }
        );
        ViewUtils.setBackground(findViewById(R.id.shadow), fadeDrawable);
    }


    public void update(String title, String address, String logoUrl, OnClickListener navigationListener) {
        // The address is always set, even when it is null or empty, unlike the title and logo,
        // which are hidden in that case.
        subtitle.setText(address);

        // Hiding with GONE rather than INVISIBLE removes the title's space, so the address moves
        // up.
        if (title !=  null && !title.isEmpty()) {
            this.title.setText(title);
            this.title.setVisibility(VISIBLE);
        } else {
            this.title.setVisibility(GONE);
        }

        // An absent logo also uses GONE, so the layout closes the gap; the previously loaded image
        // is kept but not shown.
        if (logoUrl != null && !logoUrl.isEmpty())  {
            logo.setImageURI(Uri.parse(logoUrl));
            logo.setVisibility(VISIBLE);
        } else {
            logo.setVisibility(GONE);
        }

        // This keeps the constructor's visibility choice and also depends on location being
        // enabled; when disabled, the previous listener stays attached to the hidden icon.
        if (canNavigate && LocationProvider.isLocationEnabled(getContext())) {
            navigationIcon.setVisibility(VISIBLE);
            // The listener is replaced on each visible update, so a null navigationListener clears
            // any earlier click handler.
            navigationIcon.setOnClickListener(navigationListener);

        } else {
            navigationIcon.setVisibility(GONE);
        }
    }
}
