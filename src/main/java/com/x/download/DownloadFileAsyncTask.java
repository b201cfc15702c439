/*
 * Downloads one URL into a local directory on an AsyncTask background thread and reports progress
 * and the outcome to an optional DownloadListener on the main thread. doInBackground builds the
 * target file name from the URL and skips the transfer when a file of the reported length already
 * exists. Otherwise it streams the body to disk and publishes progress. It never throws: it
 * returns null for success or an Exception that onPostExecute maps to a listener callback, with
 * marker exceptions for the already-downloaded and cancelled cases.
 */
package com.x.download;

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

public class DownloadFileAsyncTask extends AsyncTask<Void, Object, Exception> {

    /**
     * Applied separately to the connect timeout and the read timeout, so each may wait up to 20
     * seconds.
     */
    protected static final int TIME_OUT_IN_MILLIS = 20000;
    protected static final int BUFFER_SIZE_IN_BYTES = 4096;

    /**
     * Optional; every callback checks it for null, so a task with no listener downloads without
     * reporting anything.
     */
    protected DownloadListener mListener;
    protected String mUrl;
    /**
     * Holds the target directory until doInBackground replaces it with the full file path, which
     * is the file onPostExecute later reports.
     */
    protected File mDownloadFile;

    public DownloadFileAsyncTask(String url, File downloadDirectory) {
        // A null directory falls back to the shared public Downloads directory.
        mDownloadFile = (downloadDirectory == null ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) : downloadDirectory);
        mUrl = url;
    }

    public DownloadFileAsyncTask(String url) {
        this(url, null);
    }

    @Override
    protected Exception doInBackground(Void... params) {
        try {
            URL url = new URL(mUrl);
            String filename = DownloadFileAsyncTask.getFilenameFromUrl(mUrl);
            String destinationDirectoryLocation = mDownloadFile.getAbsolutePath();

            mDownloadFile = new File(destinationDirectoryLocation + File.separator  + filename);

            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(TIME_OUT_IN_MILLIS);
            connection.setReadTimeout(TIME_OUT_IN_MILLIS);
            connection.connect();

            // this will be useful so that you can show a tipical 0-100% progress bar
            int lengthOfFile = connection.getContentLength();

            // download the file
            File destinationFile = new File(destinationDirectoryLocation + File.separator + filename);
            // A reported length of -1 never equals a file length, so a file of unknown size is
            // always fetched again; a match returns the marker exception and leaves the existing
            // file untouched.
            boolean isAlreadyDownloaded = DownloadFileAsyncTask.isAlreadyDownloaded(mDownloadFile, lengthOfFile);
            if(!isAlreadyDownloaded){
                try (InputStream input = new BufferedInputStream(connection.getInputStream());
                     OutputStream output = new FileOutputStream(mDownloadFile)) {
                byte data[] = new byte[BUFFER_SIZE_IN_BYTES];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {

                    // Checked once per buffer, so cancelling stops within one 4096-byte read, and
                    // the partial file stays on disk.
                    if(isCancelled()){
                        output.flush();
                        output.close();
                        input.close();
                        return new CancelDownloadException();
                    }

                    total += count;
                    if(lengthOfFile != -1){
                        // A known length gives a Float fraction, e.g. 2048 of 8192 bytes publishes
                        // 0.25; onProgressUpdate tells the two kinds apart by their type.
                        publishProgress((float)((double)total/lengthOfFile));
                    } else {
                        // if we can not know the size of the file
                        publishProgress(total);
                    }
                    output.write(data, 0, count);
                    output.flush();
                }
                output.flush();
                output.close();
                input.close();
                }
            } else {
                return new AlreadyDownloadedException();
            }

        } catch (FileNotFoundException ex){
            // Both branches hand the exception to onPostExecute, which passes it to
            // onDownloadError.
            return ex;
        } catch (Exception e){
            return e;
        }

        // null tells onPostExecute that the transfer finished normally.
        return null;
    }

    @Override
    protected void onProgressUpdate(Object... progress) {
        if(mListener != null){
            // A Float comes from a known content length; anything else is the Long byte count
            // published when the length is -1.
            if(progress[0] instanceof Float){
                float progressCurrent = (float) progress[0];
                mListener.onDownloadProgress(progressCurrent);
            } else {
                long downloadedSize = (long) progress[0];
                mListener.onDownloadNotAvailableProgress(downloadedSize);
            }
        }
    }

    @Override
    protected void onPostExecute(Exception e) {
        if(mListener != null){
            if(e == null) {
                // false marks a fresh download; the branch below passes true for a file that was
                // already complete.
                mListener.onDownloadFinish(mDownloadFile, false);
            } else if (e instanceof AlreadyDownloadedException){
                mListener.onDownloadFinish(mDownloadFile, true);
            } else if (e instanceof CancelDownloadException){
                mListener.onDownloadCanceled(mUrl);
            } else {
                mListener.onDownloadError(e);
            }
        }
    }

    /**
     * AsyncTask calls this instead of onPostExecute once the task is cancelled, so cancellation
     * reaches the listener here.
     */
    @Override
    protected void onCancelled(Exception e) {
        if(mListener != null){
            mListener.onDownloadCanceled(mUrl);
        }
    }

    public void setOnDownloadListener(DownloadListener listener){
        mListener = listener;
    }

    /**
     * True only when the file exists and its length equals the reported length, e.g. 8192 bytes on
     * disk against 8192 reported.
     */
    public static boolean isAlreadyDownloaded(File downloadedFile, long lengthOfLinkFile){

        return downloadedFile.exists()
                && downloadedFile.length() == lengthOfLinkFile;
    }

    /**
     * Keeps the text after the last '/' and then after the last '-', so "/files/v2-report.pdf"
     * gives "report.pdf"; with no '-' the whole last segment stays, and a null URL gives null.
     */
    public static String getFilenameFromUrl(String url){
        String filename = null;
        if(url != null){
            filename = url.substring(url.lastIndexOf('/') + 1, url.length());
            filename = filename.substring(filename.lastIndexOf('-') + 1, filename.length());
        }
        return filename;
    }


    /**
     * Marker results that are returned, not thrown; onPostExecute picks a listener callback by
     * their type.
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
