/*
 * Tracks one picked image by a fixed id plus the Uris of its full file and its thumbnail. It can
 * travel in a Parcel and can delete its files from disk. Whenever a thumbnail Uri is set or
 * cleared, that Uri is evicted from Fresco's memory and disk caches. Equality and hashing rest on
 * the id alone, so two slots with the same id count as equal whatever files they hold.
 */
package ro.dornevik.main.models.create_items;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import net.dornevik.android.explorero.R;

public class EVCreateItemImage implements Parcelable {

    private Uri fileUri;
    private Uri thumbnailUri;
    private String id;

    public EVCreateItemImage(String id) {
        this.id = id;
    }

    // Parcelable support

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Order must match the Parcel constructor: file Uri, thumbnail Uri, id.
        out.writeParcelable(fileUri, flags);
        out.writeParcelable(thumbnailUri, flags);
        out.writeString(id);
    }

    public static final Creator<EVCreateItemImage> CREATOR = new Creator() {
        public EVCreateItemImage readImage(Parcel in) {
            return new EVCreateItemImage(in);
        }

        public EVCreateItemImage[] readImageArray(int size) {
            return new EVCreateItemImage[size];
        }

        @Override
        public Object createFromParcel(Parcel parcel) {
            return readImage(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return readImageArray(size);
        }
    };


    public EVCreateItemImage(Parcel in) {
        fileUri = in.readParcelable(Uri.class.getClassLoader());
        thumbnailUri = in.readParcelable(Uri.class.getClassLoader());
        id = in.readString();
    }

    // getter & setter

    public Uri getFileUri() {
        return fileUri;
    }

    public Uri getThumbnailUri() {
        return thumbnailUri;
    }

    public void setFileUri(Uri fileUri) {
        this.fileUri = fileUri;
    }

    public void setThumbnailUri(Uri thumbnailUri) {
        this.thumbnailUri = thumbnailUri;
        if (this.thumbnailUri != null) {
            // Clear cache
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            // Evicting the Uri from both caches makes Fresco load whatever file is now at that
            // Uri, instead of a bitmap it cached earlier under the same Uri.
            imagePipeline.evictFromMemoryCache(this.thumbnailUri);
            imagePipeline.evictFromDiskCache(this.thumbnailUri);
        }
    }

    /**
     * Evicts and deletes the thumbnail, then deletes the full file, setting each Uri to null after
     * its step. If a Uri string cannot be parsed, the URISyntaxException skips every step after
     * it, so the remaining Uris keep their values, and a toast with the error message is shown.
     */
    public void clearFiles(Context context) {
        try {
            if (thumbnailUri != null) {
                // Clear caches
                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                imagePipeline.evictFromMemoryCache(thumbnailUri);
                imagePipeline.evictFromDiskCache(thumbnailUri);
                // Clear files
                new File(new URI(thumbnailUri.toString())).delete();
            }
            thumbnailUri = null;

            if (fileUri != null) {
                // Clear files
                new File(new URI(fileUri.toString())).delete();
            }
            fileUri = null;

        } catch (URISyntaxException e) {
            e.printStackTrace();
            Toast.makeText(context, context.getResources().getString(R.string.report_add_item_error_message), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A slot counts as filled only when both Uris are set; a file without a thumbnail still reads
     * as empty.
     */
    public boolean hasFileAndThumbnail() {
        return getFileUri() != null && getThumbnailUri() != null;
    }

    public String getId() {
        return id;
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Compares hash codes, which are the id's hash or 0 for a null id, so the outcome depends
        // only on the ids.
        return o instanceof EVCreateItemImage && o.hashCode() == hashCode();
    }
}
