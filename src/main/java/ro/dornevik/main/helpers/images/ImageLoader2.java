package ro.dornevik.main.helpers.images;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Loads remote images into drawee views through Fresco's pipeline and its caches.
 */
public class ImageLoader2 {

    /**
     * The view shows its placeholder until the image at the URI is fetched.
     */
    public static void load(SimpleDraweeView view, Uri uri) {
        view.setImageURI(uri);
    }

    /**
     * Drops the image from the memory and disk caches, so the next load fetches it again.
     */
    public static void evictFromCache(Uri uri) {
        Fresco.getImagePipeline().evictFromMemoryCache(uri);
        Fresco.getImagePipeline().evictFromDiskCache(uri);
    }
}
