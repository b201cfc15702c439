/*
 * Downloads files into one directory with ResumeDownloadFileAsyncTask, and runs at most one live
 * task per URL. Every caller's listener is gathered in that URL's TaskModel in mDownloadUrlTasks.
 * Progress, finish and error events from the task are passed to all of them, and the entry is
 * removed on finish, on error or on a confirmed cancel. A View is tagged with its latest request.
 * isAlreadyDownloaded and getDownloadedFileOf map a URL to its expected file in the same
 * directory, using the naming rule from DownloadFileAsyncTask.
 */
package com.x.download;

import android.util.Log;
import android.view.View;

import com.x.libdownload.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class AdapterDownloadController {

    public static final String TAG = "UBDownloadController";
    private static final int TAG_KEY = R.string.app_name;
    private static AdapterDownloadController mInstance;


    /**
     * Target directory for every task, and the place where isAlreadyDownloaded looks for finished
     * files.
     */
    private final File mDownloadDirectory;
    /**
     * URL to its live download task and the listeners waiting on it.
     */
    private HashMap<String, TaskModel> mDownloadUrlTasks;


    public AdapterDownloadController(File downloadDirectory) {

        mDownloadDirectory = downloadDirectory;

        mDownloadUrlTasks = new HashMap<>();
    }


    public void download(View aView, String url, AdapterDownloadControllerListener callback) {

        if (aView != null) {
            aView.clearAnimation();

            if (aView.getTag(TAG_KEY) != null && aView.getTag(TAG_KEY) instanceof TagModel) {

                // The old tag is only discarded; the listener it named stays registered and keeps
                // getting callbacks for the old URL.
                aView.setTag(TAG_KEY, null);
            }
        }

        // Without a callback nothing is started or registered.
        if (callback != null) {

            callback.onStartingDownload(url);

            // onStartingDownload fires before the URL check, so a null or empty URL gets a start
            // notice and nothing more.
            if (url == null || url.equals("")) return;


            TaskModel taskModel = mDownloadUrlTasks.get(url);

            // A live task is shared; a missing or cancelled one is replaced by a new task under
            // the same URL.
            if (!m_isInDownloadingUrlOf(taskModel)) {

                DownloadListener listener = new DownloadListener() {

                    @Override
                    public void onDownloadNotAvailableProgress(long downloadedLength) {
                        // The entry is looked up at each event, so listeners added after the task
                        // started also get progress.
                        Iterator<AdapterDownloadControllerListener> iterator = mDownloadUrlTasks.get(url).listeners.iterator();

                        while (iterator.hasNext()) {
                            iterator.next().onDownloadNotAvailableProgress(url, downloadedLength);
                        }
                    }

                    @Override
                    public void onDownloadProgress(float value) {
                        Iterator<AdapterDownloadControllerListener> iterator = mDownloadUrlTasks.get(url).listeners.iterator();

                        while (iterator.hasNext()) {
                            iterator.next().onDownloadProgress(url, value);
                        }
                    }

                    @Override
                    public void onDownloadFinish(File downloadedFile, boolean isAlreadyDownloaded) {
                        // All listeners get the file and the already-downloaded flag reported by
                        // the task, then the entry is removed so a later call starts fresh.
                        Iterator<AdapterDownloadControllerListener> iterator = mDownloadUrlTasks.get(url).listeners.iterator();

                        while (iterator.hasNext()) {
                            iterator.next().onFinish(url, downloadedFile, isAlreadyDownloaded);
                        }

                        // clear task
                        mDownloadUrlTasks.remove(url);
                    }

                    @Override
                    public void onDownloadCanceled(String url) {
                        Log.w(TAG, "************ download canceled from async : " + url);

                        // A newer task may already hold this URL, so only a cancelled entry is dropped.
                        TaskModel current = mDownloadUrlTasks.get(url);
                        if (current != null && current.task != null && current.task.isCancelled()) {

                            current.listeners.clear();

                            // clear task
                            mDownloadUrlTasks.remove(url);
                        }
                    }

                    @Override
                    public void onDownloadError(Exception ex) {
                        // Unlike the bitmap controller, listeners are told about the error first,
                        // and only then cleared and removed.
                        Iterator<AdapterDownloadControllerListener> iterator = mDownloadUrlTasks.get(url).listeners.iterator();

                        while (iterator.hasNext()) {
                            iterator.next().onError(url, ex);
                        }

                        Log.e(TAG, "************ download error : " + url);

                        if (mDownloadUrlTasks.get(url) != null) {

                            mDownloadUrlTasks.get(url).listeners.clear();
                        }

                        // clear task
                        mDownloadUrlTasks.remove(url);
                    }
                };

                // The listener is set before execute, so no early event is lost.
                ResumeDownloadFileAsyncTask downloadFileAsyncTask = new ResumeDownloadFileAsyncTask(url, mDownloadDirectory);
                downloadFileAsyncTask.setOnDownloadListener(listener);

                taskModel = new TaskModel(url, downloadFileAsyncTask);

                // The entry is stored before execute, so callers arriving meanwhile join this task
                // instead of starting another.
                mDownloadUrlTasks.put(url, taskModel);

                downloadFileAsyncTask.execute();

                Log.i(TAG, "start download    : " + url);
            }

            // Both new and reused tasks get the callback; the list allows duplicates, so one
            // callback added twice is notified twice.
            taskModel.listeners.add(callback);


            if (aView != null) {
                aView.setTag(TAG_KEY, new TagModel(url, callback));
            }
        }
    }

    /**
     * Listeners are dropped before cancelling; the entry stays until the task's cancel callback
     * confirms the cancellation.
     */
    public void cancelDownload(String url) {

        TaskModel taskModel = mDownloadUrlTasks.get(url);

        if (taskModel != null) {
            taskModel.listeners.clear();
            if (taskModel.task != null) {
                taskModel.task.cancel(true);
            }
        }
    }

    public void cancelDownload(String url, AdapterDownloadControllerListener callback) {
        TaskModel task = mDownloadUrlTasks.get(url);

        if (task != null) {
            for (AdapterDownloadControllerListener l : task.listeners) {
                if (l.equals(callback)) {
                    // Only the first equal listener is removed; the break stops iteration right
                    // after the list changes.
                    task.listeners.remove(l);

                    Log.w(TAG, "download listener removed : " + url);

                    break;
                }
            }

            // Also true if the list was already empty, so the shared task is cancelled once nobody
            // is waiting.
            if (task.listeners.size() == 0) {
                task.task.cancel(true);

                Log.e(TAG, "download full canceled : " + url);
            }
        }
    }

    public void cancelAllDownload() {

        Log.e(TAG, "CANCEL ALL DOWNLOAD");

        // Each live task is cancelled, then the map is emptied, so later cancel callbacks find no
        // entry.
        Set<String> allUrls = mDownloadUrlTasks.keySet();
        TaskModel taskModel;
        for (String url : allUrls) {
            taskModel = mDownloadUrlTasks.get(url);
            if (taskModel != null
                    && taskModel.task != null
                    && !taskModel.task.isCancelled()) {
                taskModel.task.cancel(true);
            }
        }

        mDownloadUrlTasks.clear();
    }


    /**
     * The directory is only used when the first instance is created; later calls return it
     * unchanged.
     */
    public static AdapterDownloadController getInstance(File downloadDirectory) {
        if (mInstance == null) {
            mInstance = new AdapterDownloadController(downloadDirectory);
        }

        return mInstance;
    }


    /**
     * Only checks that the expected file exists in the download directory; a null URL gives false.
     */
    public boolean isAlreadyDownloaded(String url) {
        boolean rt = false;

        if (url != null) {

            File downloadFile = getDownloadedFileOf(url);

            rt = downloadFile != null && downloadFile.exists();
        }

        return rt;
    }

    public File getDownloadedFileOf(String url) {
        // The file name comes from DownloadFileAsyncTask.getFilenameFromUrl, so it matches where
        // the tasks write; a null URL gives null.
        return url != null ? new File(mDownloadDirectory, DownloadFileAsyncTask.getFilenameFromUrl(url)) : null;
    }

    private boolean m_isInDownloadingUrlOf(TaskModel task) {
        return task != null && task.task != null && !task.task.isCancelled();
    }

    private int m_getListenerCountOf(String url) {
        return mDownloadUrlTasks.get(url).listeners.size();
    }

    /**
     * Same test as m_isInDownloadingUrlOf: an entry exists, has a task and that task is not
     * cancelled.
     */
    public boolean isDownloading(String url) {
        TaskModel taskModel = mDownloadUrlTasks.get(url);

        return taskModel != null && taskModel.task != null && !taskModel.task.isCancelled();
    }


    public interface AdapterDownloadControllerListener {

        public void onStartingDownload(String url);

        public void onDownloadProgress(String url, float progress);

        /**
         * Reports the bytes downloaded so far, where onDownloadProgress reports a progress value.
         */
        public void onDownloadNotAvailableProgress(String url, long downloadedLength);

        public void onError(String url, Exception ex);

        public void onFinish(String url, File downloadedFile, boolean isAlreadyDownloaded);
    }

    private static class TagModel {

        public String url;
        public AdapterDownloadControllerListener listener;

        public TagModel(String url, AdapterDownloadControllerListener listener) {
            this.url = url;
            this.listener = listener;
        }
    }

    private static class TaskModel {

        public String url;
        public ResumeDownloadFileAsyncTask task;
        public ArrayList<AdapterDownloadControllerListener> listeners;

        public TaskModel(String url, ResumeDownloadFileAsyncTask task) {
            this.url = url;
            this.task = task;
            this.listeners = new ArrayList<>();
        }
    }
}
