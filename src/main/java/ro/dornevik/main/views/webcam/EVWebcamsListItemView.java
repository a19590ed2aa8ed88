/*
 * Renders one webcam card: a name label and a picture inside a white box with a border and a
 * shadow, with the picture half the screen height tall. bind chooses the picture URL from the
 * webcam's contact details, uses the cover URL when no website contact exists, and loads the
 * result through ImageLoader2. The card therefore shows whatever image that URL serves.
 */
package ro.dornevik.main.views.webcam;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableHelper;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.images.ImageLoader2;
import ro.dornevik.main.models.api.Contact;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.models.ScreenInfo;
import ro.dornevik.main.toolbox.ICTextView;

public class EVWebcamsListItemView extends RelativeLayout {
    private ICTextView nameView;
    private SimpleDraweeView imageView;

    public EVWebcamsListItemView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fragment_webcams_list_item, this);

        final RelativeLayout container = (RelativeLayout) findViewById(R.id.item_background);
        final Drawable background = DrawableHelper.getBorderAndShadowBackground(Color.parseColor("#FFFFFF"), Color.parseColor("#DDDDDD"));
        ViewUtils.setBackground(container, background);

        imageView = (SimpleDraweeView) findViewById(R.id.item_image);

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // Integer half of the ScreenInfo height; for example, 1280 gives 640 pixels. This matches
        // the tour routes cards.
        layoutParams.height = ScreenInfo.getInstance().getHeight() / 2;
        imageView.setLayoutParams(layoutParams);

        nameView = (ICTextView) findViewById(R.id.item_name);
        DrawableTinter.tint(nameView, Color.parseColor("#000000"));
    }

    public void bind(Place2 webcam) {
        nameView.setText(webcam.getName());
        // The tag repeats the name, so code that holds only this view can read the name back from
        // it.
        nameView.setTag(webcam.getName());

        // The webcam image comes from the website contact, falling back to the cover
        String url = null;
        // The first WEBSITE_URL contact wins, and break skips the rest. For example, contacts
        // [PHONE, WEBSITE_URL a, WEBSITE_URL b] give a. With an empty list or no match, url stays
        // null.
        for (Contact contact : webcam.getContactDetails()) {
            if (contact.getType() == Contact.ContactType.WEBSITE_URL) {
                url = contact.getValue();
                break;
            }
        }
        // A null url means no website contact was found, so the cover URL is parsed instead.
        Uri uri = url == null ? Uri.parse(webcam.getCoverUrl()) : Uri.parse(url);
        ImageLoader2.load(imageView, uri);
    }
}
