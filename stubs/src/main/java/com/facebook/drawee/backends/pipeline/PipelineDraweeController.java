// Stand-in for Fresco's PipelineDraweeController: fetches its URI's decoded image through the image
// pipeline and, on the main thread, shows it in the hierarchy and tells its listener; a failed fetch
// shows the failure image.
package com.facebook.drawee.backends.pipeline;

import android.net.Uri;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * Tells its listener only of a final image: a failed fetch reaches hierarchy.setFailure alone,
 * whereas Fresco's controller also calls the listener's onSubmit and onFailure.
 */
class PipelineDraweeController implements DraweeController {

    private static int count;

    private final String id = "controller_" + (++count);
    private final ImagePipeline pipeline;
    final Uri uri;
    final ControllerListener<? super ImageInfo> listener;
    private DataSource<CloseableReference<CloseableImage>> dataSource;

    PipelineDraweeController(ImagePipeline pipeline, Uri uri, ControllerListener<? super ImageInfo> listener) {
        this.pipeline = pipeline;
        this.uri = uri;
        this.listener = listener;
    }

    @Override
    public void onAttach(final GenericDraweeHierarchy hierarchy) {
        onDetach();
        final DataSource<CloseableReference<CloseableImage>> source = pipeline.fetchDecodedImage(ImageRequest.fromUri(uri), null);
        dataSource = source;
        source.subscribe(new DataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            public void onNewResult(DataSource<CloseableReference<CloseableImage>> result) {
                if (result != dataSource) {
                    return;
                }
                CloseableImage image = result.getResult().get();
                hierarchy.setImage(image.getBitmap());
                if (listener != null) {
                    listener.onFinalImageSet(id, image, null);
                }
            }

            @Override
            public void onFailure(DataSource<CloseableReference<CloseableImage>> result) {
                if (result == dataSource) {
                    hierarchy.setFailure();
                }
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    @Override
    public void onDetach() {
        if (dataSource != null) {
            dataSource.close();
            dataSource = null;
        }
    }
}
