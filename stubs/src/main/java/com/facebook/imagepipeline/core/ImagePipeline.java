// Stand-in for Fresco's ImagePipeline: fetches an image's bytes off the main thread (http and https
// through HttpURLConnection, "res:/<id>" from the app's resources, file, content and android.resource
// URIs through the ContentResolver), decodes them with the framework's BitmapFactory, and keeps both in
// small memory caches: the decoded one stands for Fresco's memory cache, the encoded one for its disk
// cache.
package com.facebook.imagepipeline.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.LruCache;

import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.references.CloseableReference;
import com.facebook.common.util.UriUtil;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.ResultDataSource;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ImagePipeline {

    /**
     * Each cache holds at most this many bytes (8 MiB), a fixed size, unlike Fresco, which sizes
     * its bitmap memory cache from the device's memory.
     */
    private static final int CACHE_BYTES = 8 * 1024 * 1024;

    private final Context context;

    private final ExecutorService fetchers = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "image-pipeline");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final LruCache<Uri, Bitmap> bitmapCache = new LruCache<Uri, Bitmap>(CACHE_BYTES) {
        @Override
        protected int sizeOf(Uri key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private final LruCache<Uri, byte[]> encodedCache = new LruCache<Uri, byte[]>(CACHE_BYTES) {
        @Override
        protected int sizeOf(Uri key, byte[] value) {
            return value.length;
        }
    };

    public ImagePipeline(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The caller context is ignored here, unlike Fresco, which passes it on to its request
     * listeners.
     */
    public DataSource<CloseableReference<CloseableImage>> fetchDecodedImage(ImageRequest request, Object callerContext) {
        final Uri uri = request.getSourceUri();
        final ResultDataSource<CloseableReference<CloseableImage>> dataSource = new ResultDataSource<>();
        Bitmap cached = bitmapCache.get(uri);
        if (cached != null) {
            dataSource.setResult(CloseableReference.of(new CloseableImage(cached)));
            return dataSource;
        }
        fetchers.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] bytes = encoded(uri);
                    // The bytes are decoded whole by the framework's BitmapFactory, not by
                    // Fresco's own decoders.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap == null) {
                        throw new IOException("not an image: " + uri);
                    }
                    bitmapCache.put(uri, bitmap);
                    dataSource.setResult(CloseableReference.of(new CloseableImage(bitmap)));
                } catch (IOException | RuntimeException ex) {
                    dataSource.setFailure(ex);
                }
            }
        });
        return dataSource;
    }

    public DataSource<CloseableReference<PooledByteBuffer>> fetchEncodedImage(ImageRequest request, Object callerContext) {
        final Uri uri = request.getSourceUri();
        final ResultDataSource<CloseableReference<PooledByteBuffer>> dataSource = new ResultDataSource<>();
        fetchers.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    dataSource.setResult(CloseableReference.of(new PooledByteBuffer(encoded(uri))));
                } catch (IOException | RuntimeException ex) {
                    dataSource.setFailure(ex);
                }
            }
        });
        return dataSource;
    }

    public void evictFromMemoryCache(Uri uri) {
        bitmapCache.remove(uri);
    }

    public void evictFromDiskCache(Uri uri) {
        encodedCache.remove(uri);
    }

    private byte[] encoded(Uri uri) throws IOException {
        byte[] bytes = encodedCache.get(uri);
        if (bytes == null) {
            bytes = load(uri);
            encodedCache.put(uri, bytes);
        }
        return bytes;
    }

    private byte[] load(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        InputStream in;
        HttpURLConnection connection = null;
        if ("http".equals(scheme) || "https".equals(scheme)) {
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            if (connection.getResponseCode() >= 400) {
                connection.disconnect();
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + uri);
            }
            in = connection.getInputStream();
        } else if (UriUtil.LOCAL_RESOURCE_SCHEME.equals(scheme)) {
            in = context.getResources().openRawResource(Integer.parseInt(uri.getLastPathSegment()));
        } else {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            in.close();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
