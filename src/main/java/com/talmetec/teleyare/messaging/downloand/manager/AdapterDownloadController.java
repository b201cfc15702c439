/*
 * Shares one download task per URL among any number of adapter views and their listeners, saving
 * files into a fixed directory. mDownloadUrlTasks maps each URL to a TaskModel that holds the
 * running ResumeDownloadFileAsyncTask and the listeners waiting on it. download reuses a live task
 * or creates one, and the task's callbacks look the URL up again to pass each event to whatever
 * listeners are registered at that moment. Each view carries a TagModel under TAG_KEY naming its
 * current URL and listener, cleared on every download call so recycled views drop their old
 * binding. Finish and error remove the map entry; a cancel removes it only once the task reports
 * itself cancelled.
 */
package com.talmetec.teleyare.messaging.downloand.manager;

import android.util.Log;
import android.view.View;

import com.talmetec.teleyare.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * This class is a comfortable way for downloading files in Android adapter view.
 */
public class AdapterDownloadController {
    public static final String TAG = "UBDownloadController";
    /**
     * View.setTag with a key needs a resource id, so an existing string resource id serves as a
     * unique key.
     */
    private static final int TAG_KEY = R.string.app_name;

    private static com.x.download.AdapterDownloadController mInstance;

    static public interface AdapterDownloadControllerListener {
        void onError(String url, Exception e);

        void onFinish(String url, File downloadedFile, boolean isAlreadyDownloaded);

        void onStartingDownload(String url);

        void onDownloadProgress(String url, float progress);

        void onDownloadNotAvailableProgress(String url, long downloadedLength);

    }

    /**
     * Stored on a view to record which URL and listener it is currently bound to.
     */
    private static class TagModel {
        public String url;
        public AdapterDownloadControllerListener listener;

        public TagModel(String aUrl, AdapterDownloadControllerListener aListener) {
            this.url = aUrl;
            this.listener = aListener;
        }
    }

    /**
     * One running download and all the listeners to notify about it.
     */
    private static class TaskModel {
        public String url;
        public ResumeDownloadFileAsyncTask task;
        public ArrayList<AdapterDownloadControllerListener> listeners;

        public TaskModel(String aUrl, ResumeDownloadFileAsyncTask aDownloadTask) {
            this.url = aUrl;
            this.task = aDownloadTask;
            this.listeners = new ArrayList<>();
        }
    }

    /**
     * Keyed by URL with at most one entry per URL; an entry is replaced when a new task starts
     * after the old one was cancelled.
     */
    private HashMap<String, TaskModel> mDownloadUrlTasks;
    private final File mDownloadDirectory;

    public AdapterDownloadController(File aDownloadDirectory) {
        this.mDownloadDirectory = aDownloadDirectory;
        this.mDownloadUrlTasks = new HashMap<>();
    }

    public void download(final View aView, final String url, AdapterDownloadControllerListener listener) {
        // Remove old info from view
        if (aView != null) {
            aView.clearAnimation();
            if (aView.getTag(TAG_KEY) != null && aView.getTag(TAG_KEY) instanceof TagModel) {
                aView.setTag(TAG_KEY, null);
            }
        }
        // With no listener nothing is started; with an empty URL the listener still gets
        // onStartingDownload, but no task is created.
        if (listener == null) return;
        listener.onStartingDownload(url);

        if (url == null || url.equals("")) return;

        // Existing download task for this url
        TaskModel taskModel = mDownloadUrlTasks.get(url);
        // A missing entry, an entry without a task, or one whose task was cancelled all count as
        // not downloading, so a new task replaces the entry.
        if (!m_isInDownloadingUrlOf(taskModel)) {
            // Preparing new download
            DownloadListener downloadListener = new DownloadListener() {
                @Override
                public void onDownloadFinish(File downloadedFile, boolean isAlreadyDownloaded) {
                    // Listeners are read at callback time, so ones added after the task started
                    // still get the result; removing the entry lets the next download of this URL
                    // start a new task.
                    TaskModel taskModelFinish = mDownloadUrlTasks.get(url);
                    for (AdapterDownloadControllerListener listener : taskModelFinish.listeners) {
                        listener.onFinish(url, downloadedFile, isAlreadyDownloaded);
                    }
                    mDownloadUrlTasks.remove(url);
                }

                @Override
                public void onDownloadProgress(float aProgress) {
                    TaskModel taskModelProgrees = mDownloadUrlTasks.get(url);
                    for (AdapterDownloadControllerListener listener : taskModelProgrees.listeners) {
                        listener.onDownloadProgress(url, aProgress);
                    }
                }

                @Override
                public void onDownloadNotAvailableProgress(long downloadedLength) {
                    TaskModel taskModel = mDownloadUrlTasks.get(url);
                    for (AdapterDownloadControllerListener listener : taskModel.listeners) {
                        listener.onDownloadNotAvailableProgress(url, downloadedLength);
                    }
                }

                @Override
                public void onDownloadError(Exception e) {
                    TaskModel taskModelError = mDownloadUrlTasks.get(url);
                    for (AdapterDownloadControllerListener listener : taskModelError.listeners) {
                        listener.onError(url, e);
                    }
                    Log.e(TAG, "************ download error : " + url);
                    TaskModel taskModel1 = mDownloadUrlTasks.get(url);
                    if (taskModel1 != null) {
                        taskModel1.listeners.clear();
                    }
                    mDownloadUrlTasks.remove(url);
                }

                @Override
                public void onDownloadCanceled(String url) {
                    Log.w(TAG, "************ download canceled from async : " + url);
                    TaskModel taskModel1 = mDownloadUrlTasks.get(url);
                    if (taskModel1 != null && taskModel1.task != null && taskModel1.task.isCancelled()) {
                        taskModel1.listeners.clear();
                        mDownloadUrlTasks.remove(url);
                    }
                }
            };
            ResumeDownloadFileAsyncTask downloadFileAsyncTask = new ResumeDownloadFileAsyncTask(url, mDownloadDirectory);
            downloadFileAsyncTask.setOnDownloadListener(downloadListener);

            taskModel = new TaskModel(url, downloadFileAsyncTask);
            mDownloadUrlTasks.put(url, taskModel);

            //Execute download
            downloadFileAsyncTask.execute();
            Log.i(TAG, "start download    : " + url);
        }

        // Adding listener
        taskModel.listeners.add(listener);
        // Set TagModel for view
        if (aView != null) {
            aView.setTag(TAG_KEY, new TagModel(url, listener));
        }
    }

    public void cancelDownload(String url) {
        TaskModel taskModel = mDownloadUrlTasks.get(url);
        if (taskModel != null) {
            // Clearing the listeners stops callbacks. The entry stays in the map until
            // onDownloadCanceled removes it, though isDownloading reports false as soon as the
            // task is cancelled.
            taskModel.listeners.clear();// partly callback OFF
            if (taskModel.task != null) {
                taskModel.task.cancel(true);
            }
        }
    }

    public void cancelDownload(String url, AdapterDownloadControllerListener aListener) {
        TaskModel aTask = mDownloadUrlTasks.get(url);
        if (aTask == null) return;
        //  Remove aListener and cancel if not remain any listener
        for (AdapterDownloadControllerListener listener : aTask.listeners) {
            if (listener.equals(aListener)) {
                aTask.listeners.remove(listener);
                Log.w(TAG, "download listener removed : " + url);
                break;
            }
        }
        // The task is cancelled only when no listener is left, so other views sharing the URL keep
        // getting progress.
        if (aTask.listeners.size() == 0) {
            aTask.task.cancel(true);
            Log.e(TAG, "download full canceled : " + url);
        }
    }

    public void cancelAllDownload() {
        Log.e(TAG, "CANCEL ALL DOWNLOAD");
        // Tasks are cancelled first and then the whole map is cleared, so late cancel callbacks
        // find no entry.
        Set<String> allUrls = mDownloadUrlTasks.keySet();

        for (String url : allUrls) {
            TaskModel taskModel = mDownloadUrlTasks.get(url);
            if (taskModel != null && taskModel.task != null && !taskModel.task.isCancelled()) {
                taskModel.task.cancel(true);
            }
        }
        mDownloadUrlTasks.clear();
    }

    public static com.x.download.AdapterDownloadController getInstance(File aDownloadDir) {
        if (mInstance == null) {
            mInstance = new com.x.download.AdapterDownloadController(aDownloadDir);
        }
        return mInstance;
    }

    //Helper

    public boolean isAlreadyDownloaded(String url) {

        // Only the file's existence counts here; the size comparison against the server length
        // made in DownloadFileAsyncTask is not repeated.
        if (url == null) return false;
        File file = getDownloadedFileOf(url);
        return file != null && file.exists();
    }

    public File getDownloadedFileOf(String url) {
        // Uses the same name DownloadFileAsyncTask derives from a URL, the text after its last
        // '/'.
        return (url != null ? new File(mDownloadDirectory, DownloadFileAsyncTask.getFilenameFromUrl(url)) : null);
    }

    private boolean m_isInDownloadingUrlOf(TaskModel model) {
        return model != null && model.task != null && !model.task.isCancelled();
    }

    private int m_getListenerCountOf(String url) {
        return mDownloadUrlTasks.get(url).listeners.size();
    }

    public boolean isDownloading(String url) {
        TaskModel taskModel = mDownloadUrlTasks.get(url);
        return taskModel != null && taskModel.task != null && !taskModel.task.isCancelled();
    }
}
