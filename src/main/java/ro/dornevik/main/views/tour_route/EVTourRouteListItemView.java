/*
 * Shows one entry of a tour route details list: a title and a thumbnail inside a white box with a
 * grey border, next to a right arrow tinted with the primary color. The constructor applies this
 * fixed styling once. bindRoute and bindPlace are alternative binders: a Place3 point is shown by
 * its address with a packaged placeholder image, and a Place2 is shown by its name with its logo
 * URL.
 */
package ro.dornevik.main.views.tour_route;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableHelper;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.models.api.Place3;
import ro.dornevik.main.toolbox.ICTextView;

public class EVTourRouteListItemView extends LinearLayout {
    private ICTextView titleView;
    private SimpleDraweeView imageView;

    public EVTourRouteListItemView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fragment_tour_route_details_list_item, this);
        final RelativeLayout container = (RelativeLayout) findViewById(R.id.item_background);
        ViewUtils.setBackground(container, DrawableHelper.getBorderBackground(Color.parseColor("#FFFFFF"), Color.parseColor("#DDDDDD")));

        ImageView arrow = (ImageView) findViewById(R.id.arrow_right);
        // The arrow drawable is tinted with the primary_color resource, so it follows that color
        // rather than the gray of the drawable itself.
        arrow.setImageDrawable(DrawableTinter.tint(R.drawable.right_arrow_gray, getResources().getColor(R.color.primary_color)));

        imageView = (SimpleDraweeView) findViewById(R.id.image);
        titleView = (ICTextView) findViewById(R.id.text);
    }

    public void bindRoute(Place3 tourRoute) {
        titleView.setText(tourRoute.getAddress());

        // Points without an image show a local placeholder map resource
        Uri uri = new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(R.drawable.placeholder_small_map))
                .build();
        imageView.setImageURI(uri);
    }

    public void bindPlace(Place2 place) {
        titleView.setText(place.getName());
        // The logo URL is handed unchanged to the view's own setImageURI, not to ImageLoader2 as
        // in the list cards.
        Uri uri = Uri.parse(place.getLogoUrl());
        imageView.setImageURI(uri);
    }

}
