package com.talmetec.teleyare.messaging.downloand.manager;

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

import org.apache.commons.io.IOUtils;

/**
 * Downloads mUrl into a ".rDownloading" file inside the directory given as mDownloadFile and
 * resumes from that file's length on the next run. On success the suffix is removed.
 */
public class ResumeDownloadFileAsyncTask extends DownloadFileAsyncTask {

    /**
     * Marks an unfinished download. m_renameDownloadedToOriginalName strips it once the transfer
     * ends.
     */
    protected static final String DOWNLOADING_FILE_EXTENSION = ".rDownloading";

    public ResumeDownloadFileAsyncTask(String mUrl, File mDownloadFile) {
        super(mUrl, mDownloadFile);
    }

    public ResumeDownloadFileAsyncTask(String mUrl) {
        super(mUrl);
    }

    /**
     * On entry mDownloadFile is the destination directory, and it is replaced here with the
     * partial file path. Running this twice on one instance therefore nests the path. Failures are
     * returned, never thrown, and null means success.
     */
    @Override
    protected Exception doInBackground(Void... params) {
        InputStream input = null;
        OutputStream output = null;
        try {
            // downloaded bytes
            long downloaded = 0;
            // create url from download url
            URL url = new URL(mUrl);
            // get file name from url
            String fileName = getFilenameFromUrl(mUrl);
            // external directory path
            String destinationDirectoryLocation = mDownloadFile.getAbsolutePath();
            // external file
            mDownloadFile = new File(destinationDirectoryLocation + File.separator + fileName + DOWNLOADING_FILE_EXTENSION);

            // the downloading file must stay inside the destination directory
            if (!isInsideDirectory(new File(destinationDirectoryLocation), mDownloadFile)) {
                // A name that canonicalizes outside the directory, such as one containing "..",
                // ends the task before any connection is opened.
                return new IOException("Invalid file name: " + fileName);
            }

            // if downloading file is exists
            if (mDownloadFile.exists()) {
                // get file size
                downloaded = mDownloadFile.length();
            }

            // create url connection
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            // set input
            connection.setDoInput(true);
            // set timeout to 20 sec
            connection.setConnectTimeout(TIME_OUT_IN_MILLIS);
            connection.setReadTimeout(TIME_OUT_IN_MILLIS);

            // if already downloaded
            if (downloaded != 0) {
                // set range header
                connection.setRequestProperty("Range", "bytes=" + downloaded + "-");
            }

            // the server sent the whole body instead of the requested range, so start over
            int responseCode = connection.getResponseCode();
            if (downloaded != 0 && responseCode == HttpURLConnection.HTTP_OK) {
                downloaded = 0;
            }

            long lengthOfFile;
            if (responseCode == 416) {
                // the range starts at the end of the file, so the total comes from Content-Range
                lengthOfFile = getTotalLengthFromContentRange(connection.getHeaderField("Content-Range"));
            } else {
                // get file size
                long contentLength = connection.getContentLength();
                lengthOfFile = contentLength == -1 ? -1 : contentLength + downloaded;
            }

            // if this file is already downloaded
            boolean isAlreadyDownloaded = isAlreadyDownloaded(mDownloadFile, lengthOfFile);
            // With 4000 bytes on disk and a response declaring 6000, the expected total is 10000.
            // Only a partial file of exactly that length counts as complete, and then the response
            // body is never read.
            if (!isAlreadyDownloaded) {
                // get data input stream
                input = new BufferedInputStream(connection.getInputStream());
                // create output stream

                // if download file length equal 0
                if (downloaded == 0) {
                    // create new file
                    output = new FileOutputStream(mDownloadFile);
                } else {
                    // create file with append mode
                    output = new FileOutputStream(mDownloadFile, true);
                }

                // create 4096 bytes chunk
                byte[] data = new byte[BUFFER_SIZE_IN_BYTES];
                // Each chunk is counted and published before it is written. Progress is a Float
                // fraction when the length is known (2048 of 8192 gives 0.25) and a Long byte
                // count otherwise. On cancel, the bytes written so far stay in the partial file,
                // so the next run resumes from them.
                int count;

                // read all data from url input stream to file output stream
                while ((count = input.read(data)) != -1) {
                    // if this task was canceled return CancelDownloadException
                    if (isCancelled()) {
                        // flush data to file
                        output.flush();
                        // close file output stream
                        output.close();
                        // close url input stream
                        input.close();

                        // return cancel exception
                        return new CancelDownloadException();
                    }

                    // add to downloaded just write
                    downloaded += count;

                    // if file length is known
                    if (lengthOfFile != -1) {
                        // notify download progress
                        publishProgress((float) ((double) downloaded / lengthOfFile));
                    }
                    // if file length is unknown
                    else {
                        // publish raw progress
                        publishProgress(downloaded);
                    }

                    // write data to file
                    output.write(data, 0, count);

                    // flush data to file
                    output.flush();
                }

                // flush data to file
                output.flush();
                // close file output stream
                output.close();
                // close url input stream
                input.close();

                // null makes onPostExecute rename the partial file and report a fresh download.
                return null;

            } else {
                // create file already download exception
                return new AlreadyDownloadedException();
            }

        } catch (FileNotFoundException e) {
            // return file not found exception
            return e;
        } catch (Exception e) {
            // return error
            return e;
        } finally {
            IOUtils.closeQuietly(output);
            IOUtils.closeQuietly(input);
        }
    }

    private static long getTotalLengthFromContentRange(String contentRange) {
        if (contentRange != null) {
            int slash = contentRange.lastIndexOf('/');
            if (slash != -1) {
                try {
                    return Long.parseLong(contentRange.substring(slash + 1).trim());
                } catch (NumberFormatException ignored) {
                    // "*" means the total length is unknown
                }
            }
        }
        return -1;
    }

    /**
     * Runs on the UI thread. Without a listener nothing happens, and even a finished file keeps
     * its ".rDownloading" name.
     */
    @Override
    protected void onPostExecute(Exception e) {
        if (mListener != null) {
            // check if there was some error
            if (e == null) {
                // download file successfully and finished
                mDownloadFile = m_renameDownloadedToOriginalName(mDownloadFile);
                // The listener gets the renamed file, or the still-suffixed file if the rename
                // failed.
                mListener.onDownloadFinish(mDownloadFile, false);
            } else {
                // if this file is already downloaded
                if (e instanceof AlreadyDownloadedException) {
                    mDownloadFile = m_renameDownloadedToOriginalName(mDownloadFile);
                    // true tells the listener no bytes were transferred this time.
                    mListener.onDownloadFinish(mDownloadFile, true);
                } else if (e instanceof CancelDownloadException) {
                    // The partial file is left in place so a later task can resume it.
                    mListener.onDownloadCanceled(mUrl);
                } else {
                    mListener.onDownloadError(e);
                }
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The trailing separator
     * stops "/x/dl" from accepting "/x/dl2/f". IOException from canonicalization reaches
     * doInBackground's catch and is returned as the task result.
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String base = directory.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Requires exact length equality, so an unknown or mismatched expected length never counts as
     * downloaded.
     */
    public static boolean isAlreadyDownloaded(File downloadFile, long lengthOfLinkFile) {
        // check if downloaded file is exists and file size is equals
        // link file size
        return downloadFile.exists() && downloadFile.length() == lengthOfLinkFile;
    }

    /**
     * replace removes every occurrence of the suffix in the name, not only a trailing one.
     */
    private File m_renameDownloadedToOriginalName(File file) {
        boolean isAlreadyDownloadedFile = false;

        // original file name
        File originalFileName = new File(file.getParent(), file.getName().replace(ResumeDownloadFileAsyncTask.DOWNLOADING_FILE_EXTENSION, ""));

        // check if file is already downloaded
        if (originalFileName.exists()) {
            // Only sizes are compared. An existing final file of the same length is returned as
            // is, and the partial file is left on disk.
            if (originalFileName.length() == file.length()) {
                isAlreadyDownloadedFile = true;
            }
        }

        // if downloaded
        if (!isAlreadyDownloadedFile) {
            // if original file exists
            if (originalFileName.exists()) {
                // The delete result is ignored. If it fails, renameTo usually fails too and the
                // fallback below applies.
                originalFileName.delete();
            }

            boolean isRenamedSuccessfully = file.renameTo(originalFileName);
            if (!isRenamedSuccessfully) {
                Log.d("DNL", "m_renameDownloadedToOriginalName() returned: " + isRenamedSuccessfully);
                // Callers then receive the file still carrying the suffix.
                originalFileName = file;
            }
        }

        // return our file with original file name
        return originalFileName;
    }

    /**
     * Writes straight to mDownloadFile with no suffix, directory check, progress or cancellation.
     * It always sends a Range header, "bytes=0-" for a new file, and appends when the file already
     * has bytes. IOExceptions propagate to the caller.
     */
    protected void m_download_using_http(URL downloadurl) throws IOException {
        // open connection
        HttpURLConnection connection = (HttpURLConnection)downloadurl.openConnection();
        // downloaded bytes
        long downloaded = 0;
        // downloading file
        File destFile = mDownloadFile;
        // if file exists
        if (destFile.exists()) {
            // get file size in bytes
            downloaded = destFile.length();
        }
        // add http request property to support resume downloading
        connection.setRequestProperty("Range", "bytes=" + downloaded + "-");
        // setting connection params, it allows "Read" operation
        connection.setDoInput(true);
        // setting connection params, no data is written to connection output stream
        connection.setDoOutput(false);
        // get file length
        long contentLength = connection.getContentLength();
        // create stream that read data from url connection
        // it add buffering
        BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
        BufferedOutputStream bout = null;
        try {
            // create new file output stream child class, response stream to file,
            FileOutputStream fos = (downloaded == 0) ? new FileOutputStream(destFile) : new FileOutputStream(destFile, true);
            // new buffered output stream, file output stream child
            // it write data to file
            bout = new BufferedOutputStream(fos, BUFFER_SIZE_IN_BYTES);
            // buffer to download file
            byte data[]= new byte[BUFFER_SIZE_IN_BYTES];
            // read size
            int x = 0;
            // while we have data in url connection stream
            while ((x = in.read(data, 0, BUFFER_SIZE_IN_BYTES)) >= 0) {
                // write data to buffered output stream
                bout.write(data,0, x);
                // add to downloaded just write
                downloaded += x;
            }
            // write buffered data to file and release streams
            bout.close();
            in.close();
        } finally {
            IOUtils.closeQuietly(bout);
            IOUtils.closeQuietly(in);
        }
    }

}
