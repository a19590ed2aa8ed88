package ro.dornevik.main.helpers.images;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

import ro.dornevik.main.helpers.Logger;

public class BitmapMemoryCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    private static final String bitmapCacheLogTag = "a";

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return sizeOfBitmap(key, bitmap);
    }

    public static int defaultCacheSize(){
        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/10th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 10;
        Logger.d(bitmapCacheLogTag, "memory cache size in kb = " + cacheSize);
        return cacheSize;
    }

    public BitmapMemoryCache(){
        this(defaultCacheSize());
    }

    public BitmapMemoryCache(int maxSize) {
        super(maxSize);
    }

    protected int sizeOfBitmap(String url, Bitmap bitmap) {
        // The cache size will be measured in kilobytes rather than
        // number of items.
        return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
