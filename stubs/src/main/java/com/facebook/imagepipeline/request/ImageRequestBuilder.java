// Stand-in for Fresco's ImageRequestBuilder: builds the ImageRequest of a URI.
package com.facebook.imagepipeline.request;

import android.net.Uri;

import com.facebook.imagepipeline.common.Priority;

public class ImageRequestBuilder {

    private final Uri sourceUri;

    private ImageRequestBuilder(Uri sourceUri) {
        this.sourceUri = sourceUri;
    }

    public static ImageRequestBuilder newBuilderWithSource(Uri uri) {
        return new ImageRequestBuilder(uri);
    }

    /** Requests run in the order they come, whatever their priority. */
    public ImageRequestBuilder setRequestPriority(Priority priority) {
        return this;
    }

    /** FULL_FETCH, the only level, lets the request go to the source. */
    public ImageRequestBuilder setLowestPermittedRequestLevel(ImageRequest.RequestLevel level) {
        return this;
    }

    public ImageRequest build() {
        return new ImageRequest(sourceUri);
    }
}
