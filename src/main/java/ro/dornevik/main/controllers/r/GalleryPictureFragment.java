/*
 * Shows one zoomable image with an optional caption, loaded through Fresco into a PhotoDraweeView.
 * newInstance sets the URL and caption on fields rather than on arguments. onSaveInstanceState
 * therefore writes them out, and onCreate reads them back when the fragment is recreated. Once the
 * final image arrives, its size is passed to the view.
 */
package ro.dornevik.main.controllers.r;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

import me.relex.photodraweeview.PhotoDraweeView;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.toolbox.ICTextView;

public class GalleryPictureFragment extends Fragment {
    private PhotoDraweeView imageView;

    private String imageUrl;
    private String captionText;


    /**
     * Fields are set directly, so after the system recreates the fragment they stay empty until
     * onCreate restores them from saved state.
     */
    public static GalleryPictureFragment newInstance(String imageurl, String captionText) {
        GalleryPictureFragment fragment = new GalleryPictureFragment();
        fragment.imageUrl = imageurl;
        fragment.captionText = captionText;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            return;
        }

        // The containsKey check skips restoring when the saved bundle holds no image entry,
        // leaving the fields as they are.
        if (savedInstanceState.containsKey("image_url")) {
            imageUrl = savedInstanceState.getString("image_url");
            captionText = savedInstanceState.getString("caption_text");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("image_url", imageUrl);
        outState.putString("caption_text", captionText);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View galleryPageView = inflater.inflate(R.layout.fragment_gallery_picture_page, container, false);
        imageView = (PhotoDraweeView) galleryPageView.findViewById(R.id.image_container);

        ICTextView caption = (ICTextView) galleryPageView.findViewById(R.id.caption);

        // The caption is hidden with GONE when the text is null or empty, so it takes no space in
        // the layout.
        if (captionText != null && !captionText.isEmpty()) {
            caption.setVisibility(View.VISIBLE);
            caption.setText(captionText);
        } else {
            caption.setVisibility(View.GONE);
        }

        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        controllerBuilder.setUri(Uri.parse(imageUrl));
        // Passing the current controller lets Fresco reuse it rather than replace it outright.
        controllerBuilder.setOldController(imageView.getController());
        controllerBuilder.setControllerListener(new BaseControllerListener<ImageInfo>() {
                                                    @Override
                                                    public void onFinalImageSet(
                                                            String id,
                                                            ImageInfo imageInfo,
                                                            Animatable anim) {
                                                        // Delegates so that both the base handling and the
                                                        // resize run from applyFinalImage.
                                                        this.applyFinalImage(id, imageInfo, anim);
                                                    }

                                                    public void applyFinalImage(String id, ImageInfo info,
                                                                                Animatable animatable) {
                                                        super.onFinalImageSet(id, info, animatable);

                                                        // No size is applied when Fresco supplies no image
                                                        // info.
                                                        if (info == null) {
                                                            return;
                                                        }

                                                        // Gives the photo view the decoded width and height,
                                                        // which its zooming and fitting work from.
                                                        imageView.update(info.getWidth(), info.getHeight());
                                                    }
                                                }
        );

        imageView.setController(controllerBuilder.build());

        return galleryPageView;
    }
}
