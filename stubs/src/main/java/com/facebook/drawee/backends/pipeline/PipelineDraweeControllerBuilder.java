// Stand-in for Fresco's PipelineDraweeControllerBuilder: builds the controller that loads a URI through
// the image pipeline, or keeps the old controller when it already loads the same URI for the same
// listener.
package com.facebook.drawee.backends.pipeline;

import android.net.Uri;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.ImageInfo;

public class PipelineDraweeControllerBuilder {

    private final ImagePipeline pipeline;
    private Uri uri;
    private DraweeController oldController;
    private ControllerListener<? super ImageInfo> listener;

    PipelineDraweeControllerBuilder(ImagePipeline pipeline) {
        this.pipeline = pipeline;
    }

    public PipelineDraweeControllerBuilder setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    public PipelineDraweeControllerBuilder setOldController(DraweeController oldController) {
        this.oldController = oldController;
        return this;
    }

    public PipelineDraweeControllerBuilder setControllerListener(ControllerListener<? super ImageInfo> listener) {
        this.listener = listener;
        return this;
    }

    public DraweeController build() {
        if (oldController instanceof PipelineDraweeController) {
            PipelineDraweeController old = (PipelineDraweeController) oldController;
            if (old.uri.equals(uri) && old.listener == listener) {
                return old;
            }
        }
        return new PipelineDraweeController(pipeline, uri, listener);
    }
}
