/*
 * Builds a map info window whose dimensions all come from the screen width rather than fixed
 * sizes. The constructor derives a width, a height and a square size for the arrow area, then
 * sizes the background, text area, arrow, image frame and text from those three numbers. setTexts
 * and setHasPicture change the content afterwards; setHasPicture switches between a framed image
 * and a left inset on the text. getDistanceToCompensate gives callers an offset that scales with
 * the window width.
 */
package ro.dornevik.main.views.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.models.ScreenInfo;
import ro.dornevik.main.toolbox.ICTextView;

public class EVMapInfoWindowView extends RelativeLayout {

    /**
     * Set once in the constructor. It scales 121 units of a 375-unit-wide design to the actual
     * window width.
     */
    int distanceToCompensate;

    private ImageView image;
    private ICTextView nameText;
    private ICTextView addressText;
    private int textInset;
    private LinearLayout imagePadding;


    public EVMapInfoWindowView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.fragment_map_info_window_layout, this, true);

        // Multiplying before dividing keeps integer precision. For example, on a 1080 px screen,
        // newWidth is 648, arrowContainerDim is 216, and newHeight is 216*140/125, which truncates
        // 241.92 to 241.
        int newWidth = ScreenInfo.getInstance().getWidth() * 3 / 5;
        int arrowContainerDim = newWidth / 3;
        int newHeight = arrowContainerDim * 140 / 125;
        // The float cast matters here: integer 648/375 would be 1. With it, 648/375*121 is
        // 209.088, which truncates to 209.
        distanceToCompensate = (int) (((float)newWidth) / 375 * 121);

        image = (ImageView) findViewById(R.id.info_window_image);
        nameText = (ICTextView) findViewById(R.id.info_window_name);
        addressText = (ICTextView) findViewById(R.id.info_window_address);

        (((RelativeLayout) findViewById(R.id.info_window_wrapper))).setLayoutParams(new RelativeLayout.LayoutParams(newWidth, newHeight));
        (((RelativeLayout) findViewById(R.id.info_window_content))).setLayoutParams(new RelativeLayout.LayoutParams(newWidth, newHeight));


        Drawable backgroundDrawable = DrawableTinter.tint(R.drawable.info_window_bg, this.getResources().getColor(R.color.primary_color));
        ImageView backgroundDrawableImageView = (ImageView) findViewById(R.id.info_window_background);
        backgroundDrawableImageView.setImageDrawable(backgroundDrawable);
        backgroundDrawableImageView.setLayoutParams(new RelativeLayout.LayoutParams(newWidth, newHeight));


        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info_window_texts_wrapper);
        ViewGroup.LayoutParams keypadLayoutParams = linearLayout.getLayoutParams();
        // The text area is one third of the window width tall, which is 216 px in the example.
        keypadLayoutParams.height = arrowContainerDim; // height in pixels
        linearLayout.setLayoutParams(keypadLayoutParams);


        // In the 216 px example, arrowWidth is 43, arrowMargin is 27 and textInset is 36. The
        // arrow's top margin is 216/2.8 = 77.14, which truncates to 77.
        int arrowWidth = arrowContainerDim / 5;
        int arrowMargin = arrowContainerDim / 8;
        textInset = arrowContainerDim / 6;
        ImageView arrowImageView = (ImageView) findViewById(R.id.info_window_arrow);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(arrowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutParams.setMargins(arrowMargin, (int)(arrowContainerDim / 2.8), arrowMargin, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        arrowImageView.setLayoutParams(layoutParams);

        Drawable arrowDrawable = DrawableTinter.tint(R.drawable.right_arrow_gray, Color.parseColor("#DDDDDD"));
        arrowImageView.setImageDrawable(arrowDrawable);


        // Six margins never exceed the container, because 6*(d/8) is at most 0.75d, so padding is
        // never negative. In the example, the frame is 162 px square with 27 px on each side.
        int outerSize = arrowMargin * 6;
        int padding = (arrowContainerDim - outerSize) / 2;
        imagePadding = (LinearLayout) findViewById(R.id.info_window_image_padding);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(outerSize, outerSize);
        imageParams.setMargins(padding, padding, padding, padding);
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        imagePadding.setLayoutParams(imageParams);
        // One density-independent pixel, converted to pixels. Because the frame is filled gray, a
        // thin gray border shows around the image.
        int paddingSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
        imagePadding.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
        imagePadding.setBackgroundColor(Color.parseColor("#DDDDDD"));


        // textInset also serves as the text size in raw pixels, which is 36 px in the example.
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textInset);
        nameText.setTextColor(getResources().getColor(R.color.secondary_color));
        addressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textInset);
        addressText.setTextColor(getResources().getColor(R.color.secondary_color));

    }


    /**
     * A null argument leaves that line's previous text in place, while an empty string clears it.
     */
    public void setTexts(String name, String address) {
        if (name != null) {
            nameText.setText(name);
        }
        if (address != null) {
            addressText.setText(address);
        }
    }


    /**
     * The Boolean is unboxed, so value must not be null. With a picture, the frame shows and the
     * texts lose their padding. Without one, the frame is GONE so it takes no space, and the texts
     * are indented by textInset.
     */
    public void setHasPicture(Boolean value) {
        if (value) {
            imagePadding.setVisibility(VISIBLE);
            nameText.setPadding(0, 0, 0, 0);
            addressText.setPadding(0, 0, 0, 0);
        } else {
            imagePadding.setVisibility(GONE);
            nameText.setPadding(textInset, 0, 0, 0);
            addressText.setPadding(textInset, 0, 0, 0);
        }
    }


    public int getDistanceToCompensate() {
        return distanceToCompensate;
    }
    public ImageView getImage() {
        return image;
    }
}
