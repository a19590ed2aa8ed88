/*
 * Bitmap helpers that capture an activity's visible window, write bitmaps or downloaded image
 * bytes into app-private directories, decode downsampled images from a content Uri, and rotate
 * bitmaps. Both save paths create the file under Context.getDir and report it as a file Uri, which
 * deleteFile can later remove. saveImageFromUrl is asynchronous: it fetches encoded bytes through
 * Fresco's pipeline and reports through a SaveCallback rather than a return value.
 */
package ro.dornevik.main.helpers.images;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferInputStream;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.internal.Util;

import ro.dornevik.main.helpers.Logger;

public class ImageUtils {
    private static final String imageUtilsLogTag = "c";

    /**
     * Receives the outcome of saveImageFromUrl: onSaved gets the written file's Uri, and
     * onSaveFailed covers a failed fetch or an IOException while writing. A fetch that completes
     * with a null result calls neither.
     */
    public interface SaveCallback{

        void onSaved(Uri uri);

        void onSaveFailed();
    }

    public static Bitmap captureActivityScreen(Activity activity){

        View content = activity.getWindow().getDecorView();
        // Enabling and building the drawing cache makes getDrawingCache return a bitmap of the
        // whole decor view; the cache is destroyed only after the crop has copied the pixels it
        // needs.
        content.setDrawingCacheEnabled(true);
        content.buildDrawingCache();
        Bitmap bmp = content.getDrawingCache();

        // Get the visible display frame of the window
        Rect visibleRect = new Rect();

        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleRect);

        // The visible frame's top is the band above the app content, so it is cut off: on a
        // 1920-pixel-high window with top 72, the copy starts at row 72 and keeps 1848 rows.
        int vh = visibleRect.top;
        bmp = Bitmap.createBitmap(bmp, 0, vh, bmp.getWidth(), bmp.getHeight() - vh);
        content.destroyDrawingCache();
        return bmp;
    }

    public static Uri saveBitmapToDir(Context context, Bitmap bitmapImage, String dirName, String fileName, Bitmap.CompressFormat format, int quality) throws IOException {

        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir(dirName, Context.MODE_PRIVATE);

        // The ".jpg" suffix is appended whatever format is passed, so a PNG written here still
        // gets that extension.
        File mypath = new File(directory, fileName + ".jpg");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // The boolean result of compress is not checked; the Uri is returned once compress
            // finishes, and the finally block closes the stream on both the success and the
            // exception path.
            bitmapImage.compress(format, quality, fos);

            return Uri.fromFile(mypath);

        } catch (IOException e) {
            throw e;
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
    }

    public static Bitmap decodeSampledBitmap(Context context, Uri photoUri, int reqWidth, int reqHeight) throws FileNotFoundException {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight without allocating pixels; the stream
        // is then consumed, so the second decode opens a fresh one from the same Uri.
        options.inJustDecodeBounds = true;
        InputStream boundsStream = context.getContentResolver().openInputStream(photoUri);
        try {
            BitmapFactory.decodeStream(boundsStream, null, options);
        } finally {
            Util.closeQuietly(boundsStream);
        }

        // Calculate inSampleSize
        final int heightRatio = (int) Math.ceil(((float) options.outHeight) / ((float) reqHeight));
        final int widthRatio = (int) Math.ceil(((float) options.outWidth) / ((float) reqWidth));

        // When neither ratio exceeds 1, inSampleSize keeps its default of 1, so a small image is
        // decoded at full size and never scaled up.
        if (heightRatio > 1 || widthRatio > 1) {
            if (heightRatio > widthRatio) {
                options.inSampleSize = heightRatio;
            } else {
                options.inSampleSize = widthRatio;
            }
        }

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        InputStream decodeStream = context.getContentResolver().openInputStream(photoUri);
        try {
            return BitmapFactory.decodeStream(decodeStream, null, options);
        } finally {
            Util.closeQuietly(decodeStream);
        }
    }

    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Passing the full source bounds with the rotation matrix and filtering enabled smooths
        // the result; angles that are not multiples of 90 produce a larger bitmap that encloses
        // the rotated image.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    public static void saveImageFromUrl(final Context context, final String url, final String dirname, final SaveCallback callback) {
        Logger.d(imageUtilsLogTag, "saveImageToDiskUsingFresco start attempt");

        ImageRequest imageRequest = ImageRequest.fromUri(Uri.parse(url));

        ImagePipeline imagePipeline = Fresco.getImagePipeline();

        // Fetching the encoded image yields the raw downloaded bytes instead of a decoded bitmap,
        // so the saved file keeps the server's original format and quality.
        DataSource<CloseableReference<PooledByteBuffer>> dataSource = imagePipeline.fetchEncodedImage(imageRequest, null);

        // CallerThreadExecutor runs these callbacks on whichever thread delivers the result, so
        // SaveCallback methods may be called off the main thread.
        dataSource.subscribe(new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                try {
                    CloseableReference<PooledByteBuffer> imageReference = dataSource.getResult();
                    if (imageReference != null) {
                        try {
                            InputStream is = new PooledByteBufferInputStream(imageReference.get());

                            ContextWrapper cw = new ContextWrapper(context);

                            String fileName = url;
                            if (fileName.contains("?"))
                                fileName = fileName.split("\\?")[0];


                            if (fileName.startsWith("http://"))
                                fileName = fileName.substring(7);
                            if (fileName.startsWith("https://"))
                                fileName = fileName.substring(8);
                            fileName = fileName.replace('/', '_');

                            File directory = cw.getDir(dirname, Context.MODE_PRIVATE);

                            File mypath = new File(directory, fileName);

                            //save image to file
                            FileOutputStream fileOS = new FileOutputStream(mypath);

                            // Bytes are copied 1024 at a time until read returns -1, and the
                            // output stream is closed before onSaved is called, so the file is
                            // complete when the callback receives its Uri.
                            try {
                                byte[] buffer = new byte[1024];
                                int bufferLength = 0;
                                while ((bufferLength = is.read(buffer)) != -1) {
                                    fileOS.write(buffer, 0, bufferLength);
                                }
                            } finally {
                                fileOS.close();
                            }

                            callback.onSaved(Uri.fromFile(mypath));

                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                            Logger.d(imageUtilsLogTag, "saveImageToDiskUsingFresco failed with exception : " + ioe.toString());
                            callback.onSaveFailed();
                        } finally {
                            // Closing the reference releases the pooled buffer, and the outer
                            // finally closes the data source on every path, including a null
                            // result.
                            CloseableReference.closeSafely(imageReference);
                            Logger.d(imageUtilsLogTag, "saveImageToDiskUsingFresco finished");
                        }
                    }
                } finally {
                    dataSource.close();
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                callback.onSaveFailed();
            }
        }, CallerThreadExecutor.getInstance());
    }

    public static boolean deleteFile(Uri fileUri) {
        File file = new File(fileUri.getPath());
        // The path is taken from the Uri's path component; the method returns false when nothing
        // could be deleted, for example when the file no longer exists.
        return file.delete();
    }
}
