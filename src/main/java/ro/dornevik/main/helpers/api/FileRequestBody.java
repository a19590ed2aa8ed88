/*
 * Streams a file as an OkHttp request body and reports upload progress. The length comes from the
 * file and the type from the given media type. writeTo copies the file into the sink in reads of
 * up to 2048 bytes, flushing after each one and passing the running byte total to the optional
 * listener.
 */
package ro.dornevik.main.helpers.api;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

public class FileRequestBody extends RequestBody {

    public interface ProgressListener {
        void onProgress(long bytesWritten);
    }
    private final File file;
    private final MediaType contentType;

    private ProgressListener progressListener;

    public FileRequestBody(final MediaType contentType, final File file) {
        this.file = file;
        this.contentType = contentType;
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public void writeTo(final BufferedSink sink) throws IOException {
        long totalWritten = 0;
        Source source = null;

        try {
            source = Okio.source(file);
            long read;

            // Each read moves at most 2048 bytes into the sink's buffer, and flushing at once
            // pushes them on, so the reported total follows bytes handed to the network. The count
            // restarts at zero on each writeTo call.
            while ((read = source.read(sink.buffer(), 2048)) != -1) {
                totalWritten += read;
                sink.flush();

                if(progressListener != null)
                    progressListener.onProgress(totalWritten);
            }
        } finally {
            Util.closeQuietly(source);
        }
    }

    public void setProgressListener(ProgressListener listener){
        progressListener = listener;
    }
}
