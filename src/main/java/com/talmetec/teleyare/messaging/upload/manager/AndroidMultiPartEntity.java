/*
 * Wraps the stream handed to writeTo in a counting filter, so every chunk the multipart body
 * writes also reports the running byte total to the listener.
 */
package com.talmetec.teleyare.messaging.upload.manager;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A multipart form body that reports how many bytes have been written so far while it is sent.
 */
@SuppressWarnings("deprecation")
public class AndroidMultiPartEntity extends MultipartEntity {

    private final ProgressListener mListener;

    public AndroidMultiPartEntity(ProgressListener listener) {
        super();
        mListener = listener;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        super.writeTo(new FilterOutputStream(outstream) {
            // The count restarts at zero on each writeTo call, so a second send reports from zero
            // again.
            private long mTransferred = 0;

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // FilterOutputStream's default array write would go through single-byte writes.
                // This override reports once per chunk instead: writes of 4096 and then 100 bytes
                // report 4096 and then 4196.
                out.write(b, off, len);
                mTransferred += len;
                mListener.transferred(mTransferred);
            }

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                mTransferred++;
                mListener.transferred(mTransferred);
            }
        });
    }

    public interface ProgressListener {
        void transferred(long num);
    }
}
