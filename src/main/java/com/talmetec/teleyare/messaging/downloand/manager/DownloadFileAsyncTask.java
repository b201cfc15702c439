/*
 * Streams a URL into a file named after its last path segment, publishing progress and reporting
 * the outcome to a DownloadListener on the main thread. doInBackground returns null on success,
 * AlreadyDownloadedException when a file of the same size exists, CancelDownloadException when
 * cancelled mid-stream, or any other caught exception. onPostExecute maps these to finish, finish
 * with isAlreadyDownloaded, cancel, or error. Progress is a Float fraction when the server sends a
 * content length and a Long byte count otherwise, and onProgressUpdate picks the callback by that
 * type. mDownloadFile holds the target directory until the background work turns it into the file
 * path.
 */
package com.talmetec.teleyare.messaging.downloand.manager;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.IOUtils;

public class DownloadFileAsyncTask extends AsyncTask<Void, Object /* float or long */, Exception> {

    protected static final int BUFFER_SIZE_IN_BYTES = 1024 * 4;
    protected static final int TIME_OUT_IN_MILLIS = 20000;

    protected File mDownloadFile;

    protected String mUrl;
    protected DownloadListener mListener;


    public DownloadFileAsyncTask(String url) {
        this(url, null);
    }

    public DownloadFileAsyncTask(String url, File downloadDirectory) {
        super();
        // With no directory given, the public downloads directory is used.
        mDownloadFile = (downloadDirectory == null ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) : downloadDirectory);
        mUrl = url;
    }

    @Override
    protected Exception doInBackground(Void... arg0) {

        try {
            URL url = new URL(mUrl);
            String fileName = getFilenameFromUrl(mUrl);
            String destinationDirectoryLocation = mDownloadFile.getAbsolutePath();

            // From here on mDownloadFile names the file, which is what onPostExecute hands to the
            // listener. An exception before this line, such as from a malformed URL, ends in
            // onDownloadError.
            mDownloadFile = new File(destinationDirectoryLocation + File.separator + fileName);

            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(TIME_OUT_IN_MILLIS);
            connection.setReadTimeout(TIME_OUT_IN_MILLIS);
            connection.connect();
            // this will be useful so that you can show a typical 0-100% progress bar
            int lengthOfFile = connection.getContentLength();

            File filee = new File(destinationDirectoryLocation + File.separator + fileName);

            // The check needs the content length, so it runs only after connecting.
            if (isAlreadyDownloaded(mDownloadFile, lengthOfFile)) {
                return new AlreadyDownloadedException();
            } else {
                // download the file
                InputStream input = null;
                OutputStream output = null;
                try {
                    input = new BufferedInputStream(connection.getInputStream());
                    output = new FileOutputStream(mDownloadFile);

                    byte data[] = new byte[BUFFER_SIZE_IN_BYTES];
                    long total = 0;
                    int count;
                    // Each read of up to 4 KiB is checked for cancellation, counted and written.
                    // With a length of 8192, the first full read publishes 0.5f and the second
                    // 1.0f.
                    while ((count = input.read(data)) != -1) {
                        //check for cancellation
                        if (isCancelled()) {
                            //clean up
                            output.flush();
                            output.close();
                            input.close();
                            // Android calls onCancelled rather than onPostExecute for a cancelled
                            // task, so onCancelled is what reports this cancel to the listener.
                            return new CancelDownloadException();
                        }
                        total += count;
                        if (lengthOfFile != -1) {
                            this.publishProgress((float) ((double) total / lengthOfFile));
                        } else {
                            this.publishProgress(total);
                        }
                        // writing data to file
                        output.write(data, 0, count);
                        output.flush();
                    }

                    // flushing output
                    output.flush();
                    // closing streams
                    output.close();
                    input.close();
                } finally {
                    // closeQuietly covers streams already closed above and streams left open when
                    // reading or writing throws.
                    IOUtils.closeQuietly(output);
                    IOUtils.closeQuietly(input);
                }
            }

        } catch (FileNotFoundException e) {
            return e;
        } catch (Exception e) {
            return e;
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Object... progress) {
        if (mListener != null) {
            // A Float means the length is known and holds a fraction; anything else is the Long
            // byte count from the unknown-length branch.
            if (progress[0] instanceof Float) {
                mListener.onDownloadProgress((Float) progress[0]);
            } else {
                mListener.onDownloadNotAvailableProgress((Long) progress[0]);
            }
        }
    }

    @Override
    protected void onPostExecute(Exception error) {
        if (mListener != null) {
            if (error == null) {
                mListener.onDownloadFinish(mDownloadFile, false);
            } else if (error instanceof AlreadyDownloadedException) {
                mListener.onDownloadFinish(mDownloadFile, true);
            } else if (error instanceof CancelDownloadException) {
                mListener.onDownloadCanceled(mUrl);
            } else {
                mListener.onDownloadError(error);
            }
        }
    }

    @Override
    protected void onCancelled(Exception error) {
        if (mListener != null) {
            mListener.onDownloadCanceled(mUrl);
        }
    }

    /**
     * Set listener to know the progress and status of the download.
     */
    public void setOnDownloadListener(DownloadListener listener) {
        mListener = listener;
    }

    /**
     * Compare size of file in the local device to length of file in the server.
     */
    public static boolean isAlreadyDownloaded(File aLinkFile, long lengthOfLinkFile) {
        // File.length is never negative, so an unknown server length of -1 never counts as
        // downloaded.
        return aLinkFile.exists() && (aLinkFile.length() == lengthOfLinkFile);
    }

    public static String getFilenameFromUrl(String aUrl) {
        return (aUrl != null ? aUrl.substring(aUrl.lastIndexOf('/') + 1, aUrl.length()) : null);
    }

    /**
     * Returned, not thrown, from doInBackground as a marker that tells onPostExecute which
     * callback to use.
     */
    protected class AlreadyDownloadedException extends Exception {

        @Override
        public String getMessage() {
            return "Already downloaded";
        }

    }

    protected class CancelDownloadException extends Exception {

        @Override
        public String getMessage() {
            return "Download canceled";
        }
    }

}
