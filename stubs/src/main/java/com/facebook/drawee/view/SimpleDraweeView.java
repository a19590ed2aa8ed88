// Stand-in for Fresco's SimpleDraweeView: an ImageView that shows the image at the URI it is given,
// fetched and decoded off the main thread by the image pipeline stand-in, with its hierarchy's
// placeholder meanwhile; it keeps the aspect ratio it is given by sizing its free side.
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;

public class SimpleDraweeView extends ImageView {

    private GenericDraweeHierarchy hierarchy;
    private DraweeController controller;
    private float aspectRatio;

    public SimpleDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context);
        setHierarchy(hierarchy);
    }

    public SimpleDraweeView(Context context) {
        this(context, null, 0);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHierarchy(new GenericDraweeHierarchyBuilder(getResources()).build());
    }

    public GenericDraweeHierarchy getHierarchy() {
        return hierarchy;
    }

    public void setHierarchy(GenericDraweeHierarchy hierarchy) {
        this.hierarchy = hierarchy;
        hierarchy.attach(this);
        if (controller != null) {
            controller.onAttach(hierarchy);
        }
    }

    public DraweeController getController() {
        return controller;
    }

    /** Shows the controller's image; null shows the placeholder. */
    public void setController(DraweeController controller) {
        if (controller == this.controller) {
            return;
        }
        if (this.controller != null) {
            this.controller.onDetach();
        }
        this.controller = controller;
        hierarchy.reset();
        if (controller != null) {
            controller.onAttach(hierarchy);
        }
    }

    /** Shows the image at the URI; null shows the placeholder. */
    @Override
    public void setImageURI(Uri uri) {
        setController(uri == null ? null
                : Fresco.newDraweeControllerBuilder().setUri(uri).setOldController(controller).build());
    }

    /** Width over height; 0 or less lets the layout size both sides. */
    public void setAspectRatio(float aspectRatio) {
        if (aspectRatio != this.aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (aspectRatio <= 0 || params == null) {
            return;
        }
        if (params.height == 0 || params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() / aspectRatio + 0.5f));
        } else if (params.width == 0 || params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension((int) (getMeasuredHeight() * aspectRatio + 0.5f), getMeasuredHeight());
        }
    }
}
