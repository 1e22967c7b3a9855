/*
 * Wraps a response body so each read through it reports a running byte count. Type and length are
 * passed straight from the wrapped body; source() lazily wraps the wrapped body's source in a
 * counting source and buffers it once. Later calls reuse that buffered source, so all reads share
 * one total.
 */
package sa.talrolor.base.retrofit;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Wraps a response body and reports to the listener how many bytes were read so far, as the
 * body is consumed.
 */
public class ProgressResponseBody extends ResponseBody {

    private final ResponseBody mResponseBody;
    private final OnAttachmentDownloadListener mListener;
    /**
     * Cached so repeated source() calls do not build a second counter starting again at zero.
     */
    private BufferedSource mBufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, OnAttachmentDownloadListener listener) {
        mResponseBody = responseBody;
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return mResponseBody.contentType();
    }

    @Override
    public long contentLength() {
        return mResponseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (mBufferedSource == null) {
            mBufferedSource = Okio.buffer(source(mResponseBody.source()));
        }
        return mBufferedSource;
    }

    private Source source(Source source) {
        return new ForwardingSource(source) {
            // Total for this wrapper only; it grows by each positive read.
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // read returns -1 at the end of the body
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                // Called on every read, the last included; e.g. reads of 8192, 8192 then -1 report
                // 8192, 16384, and 16384 with done true. contentLength is -1 when the length is
                // unknown.
                mListener.update(totalBytesRead, mResponseBody.contentLength(), bytesRead == -1);
                return bytesRead;
            }
        };
    }

    public interface OnAttachmentDownloadListener {
        void update(long bytesRead, long contentLength, boolean done);
    }
}
