/*
 * Streams a file as an OkHttp request body while reporting upload progress: writeTo copies it to
 * the sink in 2048-byte chunks and posts each percentage, the finish or the failure to a Handler
 * on the main looper. The UploadCallbacks therefore run on the UI thread, possibly after writeTo
 * has returned.
 */
package com.talmetec.teleyare.question.and.answers.models;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * A file upload body that reports its progress (0-100), its end and its failure to the callbacks
 * on the main thread.
 */
public class ProgressRequestBody extends RequestBody {
    private static final int BUFFER_SIZE = 2048;

    private final File mFile;
    private final UploadCallbacks mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public ProgressRequestBody(File file, UploadCallbacks listener) {
        mFile = file;
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        // The MIME type is guessed from the file name's extension; an unknown one falls back to
        // application/octet-stream.
        String mime = URLConnection.guessContentTypeFromName(mFile.getName());
        return MediaType.parse(mime == null ? "application/octet-stream" : mime);
    }

    @Override
    public long contentLength() {
        return mFile.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        final long total = mFile.length();
        byte[] buffer = new byte[BUFFER_SIZE];
        long uploaded = 0;
        // The stream is opened before the try, so a missing file throws here without onError being
        // posted.
        FileInputStream in = new FileInputStream(mFile);
        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                uploaded += read;
                // Whole percent of bytes sent, with an empty file counted as 100 to avoid dividing
                // by zero; e.g. 2048 of 5000 bytes gives 204800 / 5000 = 40. One Runnable is
                // posted per chunk.
                final int percentage = total == 0 ? 100 : (int) (100 * uploaded / total);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onProgressUpdate(percentage);
                    }
                });
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onFinish();
                }
            });
        } catch (IOException e) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onError();
                }
            });
            // Rethrown after onError is scheduled so OkHttp still fails the call.
            throw e;
        } finally {
            in.close();
        }
    }

    public interface UploadCallbacks {
        void onProgressUpdate(int percentage);

        void onError();

        void onFinish();
    }
}
