// Stand-in for Fresco's ImageRequest: the URI of an image to fetch.
package com.facebook.imagepipeline.request;

import android.net.Uri;

public class ImageRequest {

    /** How far a request may go for its image; every request of the app may go to the source. */
    public enum RequestLevel {
        FULL_FETCH
    }

    private final Uri sourceUri;

    ImageRequest(Uri sourceUri) {
        this.sourceUri = sourceUri;
    }

    public static ImageRequest fromUri(Uri uri) {
        return uri == null ? null : new ImageRequest(uri);
    }

    public Uri getSourceUri() {
        return sourceUri;
    }
}
