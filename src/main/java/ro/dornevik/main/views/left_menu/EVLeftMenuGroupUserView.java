/*
 * Shows the user row at the top of the left menu with a round avatar, a label and a trailing
 * arrow. The constructor inflates the layout, tints the arrow and a guest icon, and sets up a
 * circular image hierarchy that shows the guest icon while loading and on failure. refresh reads
 * the session from the app controller and fills the row either with the signed-in user's name and
 * picture or with a sign-in prompt; it must be called again whenever the session changes.
 */
package ro.dornevik.main.views.left_menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.SessionManager;
import ro.dornevik.main.toolbox.ICTextView;

public class EVLeftMenuGroupUserView extends LinearLayout {

    private ICTextView text;
    private SimpleDraweeView image;
    private ImageView arrowImage;

    public EVLeftMenuGroupUserView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.menu_left_user, this);

        text = (ICTextView) findViewById(R.id.text);
        image = (SimpleDraweeView) findViewById(R.id.left_image);
        arrowImage = (ImageView) findViewById(R.id.right_image);
        // The arrow is tinted once here, since only its visibility changes later.
        arrowImage.setImageDrawable(DrawableTinter.tint(R.drawable.right_arrow_gray, getResources().getColor(R.color.ev_menu_v1_section_text_color)));

        // Configure image
        Drawable placeHolder = DrawableTinter.tint(R.drawable.guest_icon, getResources().getColor(R.color.ev_menu_v1_section_text_color));

        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(context.getResources());
        builder.setPlaceholderImage(placeHolder, ScalingUtils.ScaleType.CENTER_INSIDE);
        builder.setFailureImage(placeHolder, ScalingUtils.ScaleType.CENTER_INSIDE);

        // make it round
        RoundingParams roundingParams = new RoundingParams().setRoundAsCircle(true);
        // Rounding as a circle clips both placeholder and loaded picture to a round avatar.
        builder.setRoundingParams(roundingParams);

        // scale it
        builder.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);

        image.setHierarchy(builder.build());
    }

    /**
     * Both branches set text, image and arrow visibility, so calling this after login or logout
     * fully replaces the previous state.
     */
    public void refresh() {
        SessionManager sessionManager = EVAppController.getInstance().getSessionManager();

        Uri imageUrl;

        if (sessionManager.isLoggedIn()) {
            text.setText(sessionManager.getUserName());

            // Uri.parse needs a non-null picture string, so a logged-in session must supply one.
            imageUrl = Uri.parse(sessionManager.getUserPicture());

            arrowImage.setVisibility(View.VISIBLE);
        } else {
            text.setText(getContext().getString(R.string.sign_in));

            // With no URI to load, the hierarchy falls back to the tinted guest placeholder.
            imageUrl = null;

            // GONE also removes the arrow's space, so the sign-in label can use the full width.
            arrowImage.setVisibility(View.GONE);
        }

        image.setImageURI(imageUrl);
    }
}
