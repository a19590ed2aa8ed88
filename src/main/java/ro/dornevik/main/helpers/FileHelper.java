package ro.dornevik.main.helpers;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gives the files that forms upload: a copy in the app's own storage of what a URI points at.
 */
public class FileHelper {

    private static final String UPLOADS_DIR = "uploads";

    /**
     * Copies the content at the URI, a file or a content URI, into the app's uploads folder under
     * its last path segment and returns the copy's file URI. A file already there is returned as
     * it is.
     */
    public static Uri copyToStorage(Context context, Uri uri) throws IOException {
        String name = uri.getLastPathSegment() == null ? String.valueOf(System.currentTimeMillis()) : new File(uri.getLastPathSegment()).getName();
        File copy = new File(context.getDir(UPLOADS_DIR, Context.MODE_PRIVATE), name);
        if (copy.getPath().equals(uri.getPath())) {
            return uri;
        }

        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException(uri.toString());
        }
        try {
            OutputStream out = new FileOutputStream(copy);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return Uri.fromFile(copy);
    }

    /**
     * The path of a file URI; other URIs are copied first. Null when the copy fails.
     */
    public static String getFilePath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        try {
            return copyToStorage(context, uri).getPath();
        } catch (IOException e) {
            Logger.warn("FileHelper", "could not copy " + uri + ": " + e);
            return null;
        }
    }
}
