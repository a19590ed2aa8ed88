/*
 * Wraps OkHttp's multipart builder so the finished body reports upload progress. Parts are added
 * through the chained methods, and build turns them into one MultipartBody. The body it returns
 * takes its type and length from that MultipartBody and sends its bytes through a counting sink
 * that calls the listener.
 */
package ro.dornevik.main.helpers.api;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Builds a multipart upload body on OkHttp's MultipartBody. The listener hears, while the body is
 * written, the bytes written so far and their share of the whole in percent.
 */
public class MultipartBuilder {

    public interface UploadProgressListener {
        void onProgress(long bytesWritten, int percentage);
    }

    /**
     * All three constants are the same multipart/form-data type; without setType, OkHttp's builder
     * uses multipart/mixed.
     */
    public static final MediaType FORM = MultipartBody.FORM;
    public static final MediaType FORM_DATA = MultipartBody.FORM;
    public static final MediaType FORM_TYPE = MultipartBody.FORM;

    private final MultipartBody.Builder builder = new MultipartBody.Builder();
    private final UploadProgressListener listener;

    public MultipartBuilder(UploadProgressListener listener) {
        this.listener = listener;
    }

    public MultipartBuilder setType(MediaType type) {
        builder.setType(type);
        return this;
    }

    public MultipartBuilder addField(String name, String value) {
        builder.addFormDataPart(name, value);
        return this;
    }

    public MultipartBuilder addFile(String name, String fileName, FileRequestBody file) {
        builder.addFormDataPart(name, fileName, file);
        return this;
    }

    public RequestBody build() {
        final MultipartBody body = builder.build();
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final long total = contentLength();
                // Each writeTo call makes a new counting sink, so a body that is written again
                // counts from zero.
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    private long written;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        written += byteCount;
                        if (listener != null) {
                            // The percentage is computed in long arithmetic before the cast: 2,500
                            // of 10,000 bytes gives 25, and an unknown or zero total gives -1.
                            listener.onProgress(written, total > 0 ? (int) (written * 100 / total) : -1);
                        }
                    }
                });
                body.writeTo(counting);
                // The buffered wrapper holds the last bytes until it is flushed; without this they
                // would reach neither the sink nor the listener.
                counting.flush();
            }
        };
    }
}
