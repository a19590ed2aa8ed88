/*
 * A list row for one linked profile. The constructor inflates the row layout into this view and
 * gives its background a white fill with a light gray border. It tints the right arrow dark gray
 * and caches the logo and text views. bind() then fills those views from a Profile, and can be
 * called again to reuse the same row for another profile.
 */
package ro.dornevik.main.views.linked_package;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import ro.dornevik.main.models.api.Profile;
import ro.dornevik.main.toolbox.ICTextView;

public class EVLinkedPackageItemView extends LinearLayout {
    
    private SimpleDraweeView logo;
    private ICTextView text;
    private ImageView arrow;
    
    public EVLinkedPackageItemView(Context context) {
        super(context);
        
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) context.getSystemService(infService);
        // Inflating with this as the root attaches the layout's views directly under this
        // LinearLayout, which is why findViewById on this works right afterwards.
        li.inflate(R.layout.linked_package_item, this);
    
        RelativeLayout shadowView = (RelativeLayout) findViewById(R.id.item_background);
        Drawable shadowViewBg = DrawableHelper.getBorderBackground(
            Color.parseColor("#FFFFFF"),
            Color.parseColor("#DDDDDD")
        );
        ViewUtils.setBackground(shadowView, shadowViewBg);

        logo = (SimpleDraweeView) findViewById(R.id.logo);
        
        arrow = (ImageView) findViewById(R.id.arrow_right);
        Drawable arrowSrc = DrawableTinter.tint(R.drawable.right_arrow_gray, Color.parseColor("#4C4C4C"));
        arrow.setImageDrawable(arrowSrc);

        text = (ICTextView) findViewById(R.id.text);
    }
    
    public void bind(Profile profile) {
        text.setText(profile.getName());
        
        // The logo URL is parsed exactly as given, with no null or empty check, unlike
        // EVMapView.update, which hides the logo in those cases.
        Uri uri = Uri.parse(profile.getLogoUrl());
        logo.setImageURI(uri);
    }
}
