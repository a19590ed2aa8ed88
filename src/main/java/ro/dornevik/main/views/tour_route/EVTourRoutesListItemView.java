/*
 * Renders one card of the tour routes list: a name label and a cover image inside a white box with
 * a border and a shadow. The constructor applies the styling and makes the image half the screen
 * height tall. bind sets the name and passes the cover URL to ImageLoader2, so every card has the
 * same image height whatever the picture.
 */
package ro.dornevik.main.views.tour_route;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableHelper;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.images.ImageLoader2;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.models.ScreenInfo;
import ro.dornevik.main.toolbox.ICTextView;

public class EVTourRoutesListItemView extends LinearLayout {
    private ICTextView nameView;
    private SimpleDraweeView imageView;

    public EVTourRoutesListItemView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fragment_tour_routes_list_item, this);

        final View container = findViewById(R.id.item_background);
        Drawable background = DrawableHelper.getBorderAndShadowBackground(Color.parseColor("#FFFFFF"), Color.parseColor("#DDDDDD"));
        ViewUtils.setBackground(container, background);

        nameView = (ICTextView) findViewById(R.id.place_name);
        DrawableTinter.tint(nameView, Color.parseColor("#000000"));

        imageView = (SimpleDraweeView) findViewById(R.id.place_image);

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // The height is half of the ScreenInfo height, using integer division. For example, a
        // 1920-pixel screen gives 960 pixels and a 1081-pixel screen gives 540. The width stays as
        // the layout defines it.
        layoutParams.height = ScreenInfo.getInstance().getHeight() / 2;
        imageView.setLayoutParams(layoutParams);
    }

    public void bind(Place2 tourRoute) {
        nameView.setText(tourRoute.getName());
        // The tag repeats the name, so code that holds only this view can read the name back from
        // it.
        nameView.setTag(tourRoute.getName());
        // The cover URL must be non-null for Uri.parse. The image goes through ImageLoader2 rather
        // than setImageURI.
        Uri uri = Uri.parse(tourRoute.getCoverUrl());
        ImageLoader2.load(imageView, uri);
    }
}
