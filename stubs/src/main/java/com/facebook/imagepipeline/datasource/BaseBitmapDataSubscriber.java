// Stand-in for Fresco's BaseBitmapDataSubscriber: hands the Bitmap of a decoded-image fetch to
// onNewResultImpl(Bitmap).
package com.facebook.imagepipeline.datasource;

import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.image.CloseableImage;

/**
 * Passes the result's Bitmap, or null when there is none, to onNewResultImpl(Bitmap), then closes
 * the reference.
 */
public abstract class BaseBitmapDataSubscriber extends BaseDataSubscriber<CloseableReference<CloseableImage>> {

    @Override
    protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
        CloseableReference<CloseableImage> reference = dataSource.getResult();
        try {
            CloseableImage image = reference != null ? reference.get() : null;
            onNewResultImpl(image != null ? image.getBitmap() : null);
        } finally {
            CloseableReference.closeSafely(reference);
        }
    }

    protected abstract void onNewResultImpl(Bitmap bitmap);
}
