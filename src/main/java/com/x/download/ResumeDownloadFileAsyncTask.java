/*
 * Resumes interrupted downloads by writing into a file with an extra ".rDownloading" suffix and,
 * on a later run, asking the server only for the bytes after those already on disk. doInBackground
 * works out the full length from the partial size plus the reply and detects a file that is
 * already complete. Otherwise it appends to or restarts the file, reporting progress and
 * cancellation as its parent does. After success or an already-complete file, onPostExecute
 * renames the partial file to the plain name before notifying the listener. A second, simpler
 * method appends without progress or cancel checks.
 */
package com.x.download;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ResumeDownloadFileAsyncTask extends DownloadFileAsyncTask {

    /**
     * Marks an incomplete file; onPostExecute strips it only after a successful or
     * already-complete run.
     */
    protected static final String DOWNLOADING_FILE_EXTENSION = ".rDownloading";

    public ResumeDownloadFileAsyncTask(String url, File downloadDirectory) {
        super(url, downloadDirectory);
    }

    public ResumeDownloadFileAsyncTask(String url) {
        super(url);
    }

    @Override
    protected Exception doInBackground(Void... params) {
        try {
            URL url = new URL(mUrl);
            String filename = DownloadFileAsyncTask.getFilenameFromUrl(mUrl);
            String destinationDirectoryLocation = mDownloadFile.getAbsolutePath();

            // Unlike the parent, the target carries the suffix, so a partial file left by an
            // earlier run is found here.
            mDownloadFile = new File(destinationDirectoryLocation + File.separator  + filename + DOWNLOADING_FILE_EXTENSION);

            long total = 0;
            // The bytes already on disk set both the resume offset and the starting value of the
            // progress count.
            if(mDownloadFile.exists()){
                total = mDownloadFile.length();
            }
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();

            connection.setDoInput(true);
            connection.setConnectTimeout(TIME_OUT_IN_MILLIS);
            connection.setReadTimeout(TIME_OUT_IN_MILLIS);
            // The Range header is sent only when there is something to resume; a fresh start asks
            // for the whole body.
            if(total != 0){
               connection.setRequestProperty("Range", "bytes=" + total + "-");
            }

            // download the file
            long lengthOfFile = connection.getContentLength();
            if(total != 0 && connection.getResponseCode() == HttpURLConnection.HTTP_OK){
                // The server ignored the range and sends the whole file, so start over.
                total = 0;
            }
            // Turns the remaining length into the full length, e.g. 3000 bytes on disk plus a
            // Content-Length of 7000 gives 10000, so the progress fraction starts just above 0.3.
            if(lengthOfFile != -1){
                lengthOfFile += total;
            }
            if(connection.getResponseCode() == 416){
                // The range starts at the end of the file, so the total comes from Content-Range.
                lengthOfFile = getTotalLengthFromContentRange(connection.getHeaderField("Content-Range"));
            }
            boolean isAlreadyDownloaded = ResumeDownloadFileAsyncTask.isAlreadyDownloaded(mDownloadFile, lengthOfFile);
            if(!isAlreadyDownloaded){

                InputStream input = new BufferedInputStream(connection.getInputStream());

                OutputStream output = null;
                try {
                // total is 0 for a fresh start and after a 200 reply, so the file is truncated and
                // rewritten; otherwise new bytes are appended after the partial data.
                if(total == 0){
                    output = new FileOutputStream(mDownloadFile);
                } else {
                    output = new FileOutputStream(mDownloadFile, true);
                }
                byte data[] = new byte[BUFFER_SIZE_IN_BYTES];
                int count;
                while ((count = input.read(data)) != -1) {

                    // Cancelling keeps the suffixed partial file, so a later task with the same
                    // URL and directory resumes from it.
                    if(isCancelled()){
                        output.flush();
                        output.close();
                        input.close();
                        return new CancelDownloadException();
                    }

                    total += count;
                    if(lengthOfFile != -1){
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
                } finally {
                    if (output != null) {
                        output.close();
                    }
                    input.close();
                }
            } else {
                return new AlreadyDownloadedException();
            }

        } catch (FileNotFoundException ex){
            return ex;
        } catch (Exception e){
            return e;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Exception e) {
        if(mListener != null){
            if(e == null) {
                mDownloadFile = m_renameDownloadedToOriginalName(mDownloadFile);
                mListener.onDownloadFinish(mDownloadFile, false);
            } else if (e instanceof AlreadyDownloadedException){
                mDownloadFile = m_renameDownloadedToOriginalName(mDownloadFile);
                mListener.onDownloadFinish(mDownloadFile, true);
            } else if (e instanceof CancelDownloadException){
                mListener.onDownloadCanceled(mUrl);
            } else {
                mListener.onDownloadError(e);
            }
        }
    }

    private static long getTotalLengthFromContentRange(String contentRange){
        if(contentRange != null){
            int slash = contentRange.lastIndexOf('/');
            if(slash != -1){
                try {
                    return Long.parseLong(contentRange.substring(slash + 1).trim());
                } catch (NumberFormatException ignored){
                    // "*" means the total length is unknown
                }
            }
        }
        return -1;
    }

    /**
     * Same test as the parent's; a static method hides rather than overrides, and doInBackground
     * calls this copy by class name.
     */
    public static boolean isAlreadyDownloaded(File downloadedFile, long lengthOfLinkFile){
        return downloadedFile.exists()
                && downloadedFile.length() == lengthOfLinkFile;
    }

    /**
     * Removes every occurrence of the suffix from the name. If a plain-named file of the same
     * length exists, that file is returned and the partial file is left as it is. Otherwise any
     * plain-named file is deleted and the partial file is renamed, and if renaming fails the
     * suffixed file is returned.
     */
    private File m_renameDownloadedToOriginalName(File downloadedFile){
        File originalFileName = new File(downloadedFile.getParent(), downloadedFile.getName().replace( DOWNLOADING_FILE_EXTENSION, "" ));
        boolean isAlreadyDownloadedFile = originalFileName.exists()
                && originalFileName.length() == downloadedFile.length();
        if (!isAlreadyDownloadedFile) {
            // delete previous failed downloads
            if (originalFileName.exists()) {
                originalFileName.delete();
            }

            boolean isRenamedSuccessfully = downloadedFile.renameTo(originalFileName);
            if (!isRenamedSuccessfully) {
                originalFileName = downloadedFile;
                Log.d("DNL", "m_renameDownloadedToOriginalName() returned: false");
            }
        }
        return originalFileName;
    }

    /**
     * Always sends a Range header, "bytes=0-" when no file exists, and appends when bytes already
     * exist. It copies through a 4096-byte buffered stream with no progress or cancellation
     * checks, and I/O errors propagate to the caller.
     */
    protected void m_download_using_http(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
        long total = 0;
        File file = mDownloadFile;
        if(file.exists()){
            total = file.length();
        }
        connection.setRequestProperty("Range", "bytes=" + total + "-");

        connection.setDoInput(true);
        connection.setDoOutput(false);
        long size = connection.getContentLength();

        InputStream is = connection.getInputStream();
        BufferedInputStream bis = new BufferedInputStream(is);

        BufferedOutputStream bos = null;
        try {
        FileOutputStream fos;

        if(total == 0){
            fos = new FileOutputStream(mDownloadFile);
        } else {
            fos = new FileOutputStream(mDownloadFile, true);
        }

        bos = new BufferedOutputStream(fos, BUFFER_SIZE_IN_BYTES);
        byte data[] = new byte[BUFFER_SIZE_IN_BYTES];
        int count;
        while ((count = bis.read(data, 0, BUFFER_SIZE_IN_BYTES)) >= 0) {
            bos.write(data, 0, count);
            total += count;
        }
        bos.close();
        bis.close();
        } finally {
            if (bos != null) {
                bos.close();
            }
            bis.close();
        }
    }

}
