// Stand-in for Fresco's entry point: holds the image pipeline that the app's Application starts, and
// makes the builders of the controllers that load an image into a drawee view.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipeline;

public class Fresco {

    private static ImagePipeline imagePipeline;

    public static synchronized void initialize(Context context) {
        if (imagePipeline == null) {
            imagePipeline = new ImagePipeline(context);
        }
    }

    /** The pipeline; Fresco.initialize must have run. */
    public static synchronized ImagePipeline getImagePipeline() {
        if (imagePipeline == null) {
            throw new NullPointerException("Fresco was not initialized");
        }
        return imagePipeline;
    }

    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder(getImagePipeline());
    }
}
