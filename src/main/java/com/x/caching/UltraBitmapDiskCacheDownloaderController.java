/*
 * Adds network download to the two-level bitmap cache. get returns a cached bitmap right away or
 * starts one DownloadBitmapAsyncTask per URL. Each caller's listener goes into the TaskModel kept
 * in mDownloadUrlTasks, so all requests for one URL share a single download. A View can be tagged
 * with its pending request, so reusing that view first withdraws its old listener, and the old
 * download is cancelled once no listener is left. Task callbacks write the result to disk and
 * memory, notify every listener and remove the URL's entry.
 */
package com.x.caching;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.x.download.DownloadBitmapAsyncTask;
import com.x.libcaching.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class UltraBitmapDiskCacheDownloaderController extends UltraBitmapDiskCacheController {

    public static final String TAG = "UBCacheController";
    /**
     * View.setTag(int, Object) needs an application resource id as key, so a string resource id is
     * borrowed for that.
     */
    private static final int TAG_KEY = R.string.app_name;
    private static UltraBitmapDiskCacheDownloaderController mInstance;

    /**
     * URL to its in-flight download and waiting listeners; an entry is removed on finish, on
     * error, on a confirmed cancel, or by cancelAllDownload.
     */
    private HashMap<String, TaskModel> mDownloadUrlTasks;


    public UltraBitmapDiskCacheDownloaderController(String cacheDirectory) {
        super(cacheDirectory);

        mBitmapCacheController = BitmapCacheController.getInstance();

        mDownloadUrlTasks = new HashMap<>();
    }


    /**
     * Only the memory layer is cleared here; clearDiskCache reaches the disk layer through the
     * parent implementation.
     */
    @Override
    public void clearCache() {
        mBitmapCacheController.clearCache();
    }

    public void clearDiskCache() {
        super.clearCache();
    }

    public Bitmap get(String url, UltraBitmapDiskCacheURLControllerListener callback) {
        return get(null, url, callback);
    }

    public Bitmap get(View aView, String url, UltraBitmapDiskCacheURLControllerListener callback) {

        if (aView != null) {
            aView.clearAnimation();

            if (aView.getTag(TAG_KEY) != null && aView.getTag(TAG_KEY) instanceof TagModel) {
                TagModel tag = ((TagModel) aView.getTag(TAG_KEY));

                // Withdraws the listener this view registered last time; if it was that download's
                // only listener, the download is cancelled.
                cancelDownload(tag.url, tag.listener);

                aView.setTag(TAG_KEY, null);
            }
        }

        Bitmap rt = super.get(url);

        // A download starts only on a miss with a callback; without one a miss just returns null.
        if (rt == null && callback != null) {

            // onStartingDownload fires before the URL check, so a null or empty URL gets a start
            // notice, then null and no onFinish.
            callback.onStartingDownload(url);

            if (url == null || url.equals("")) return null;


            TaskModel taskModel = mDownloadUrlTasks.get(url);

            // A live task for this URL is reused; a missing or cancelled one is replaced by a new
            // task under the same key.
            if (!m_isInDownloadingUrlOf(taskModel)) {

                DownloadBitmapAsyncTask.OnDownloadImagesTaskListener listener = new DownloadBitmapAsyncTask.OnDownloadImagesTaskListener() {
                    @Override
                    public void onDownloadFinished(String url, Bitmap bitmap) {

                        UltraBitmapDiskCacheDownloaderController.this
                                .putInDiskOnly(url, bitmap);

                        // super here is the two-level get: memory first, then the disk copy just
                        // written. If nothing comes back, the downloaded bitmap itself is used.
                        Bitmap cached = UltraBitmapDiskCacheDownloaderController.super.get(url);
                        Bitmap bm = cached == null ? bitmap : cached;

                        mBitmapCacheController.put(url, bm);

                        // Every listener registered for this URL, including ones added after the
                        // download began, gets onFinish with isDownloaded true.
                        for (UltraBitmapDiskCacheURLControllerListener listener : mDownloadUrlTasks.get(url).listeners) {
                            listener.onFinish(url, bm, true);
                        }

                        // the cached copy is handed out, so the downloaded one is no longer needed
                        if (cached != null) bitmap.recycle();

                        mDownloadUrlTasks.remove(url);
                    }

                    @Override
                    public void onDownloadError(String url, Exception ex) {
                        Log.e(TAG, "************ download error : " + url);

                        // Waiting listeners get no callback on error; they are dropped together
                        // with the entry, so the next miss starts a new download.
                        if (mDownloadUrlTasks.get(url) != null) {
                            mDownloadUrlTasks.get(url).listeners.clear();
                        }

                        mDownloadUrlTasks.remove(url);
                    }

                    @Override
                    public void onDownloadCancel(String url) {
                        Log.w(TAG, "************ download canceled from async : " + url);

                        // A newer task may already hold this URL, so only a cancelled entry is dropped.
                        TaskModel current = mDownloadUrlTasks.get(url);
                        if (current != null && current.task != null && current.task.isCancelled()) {
                            current.listeners.clear();
                            mDownloadUrlTasks.remove(url);
                        }
                    }
                };

                // The URL is given to the constructor and execute() passes no parameters, because
                // the task reads its own field.
                DownloadBitmapAsyncTask task = new DownloadBitmapAsyncTask(url, listener);

                taskModel = new TaskModel(url, task);

                mDownloadUrlTasks.put(url, taskModel);

                task.execute();

                Log.i(TAG, "start download    : " + url);
            }

            // Runs for both new and reused tasks; the list allows duplicates, so the same callback
            // added twice is notified twice.
            taskModel.listeners.add(callback);


            if (aView != null) {
                // Records this request on the view, so the next get with the same view can
                // withdraw it.
                aView.setTag(TAG_KEY, new TagModel(url, callback));
            }
        }

        if (callback != null) {
            // Cache hit: onFinish is called synchronously with isDownloaded false, and
            // onStartingDownload is not called.
            if (rt != null) callback.onFinish(url, rt, false);
        }

        return rt;
    }

    /**
     * All listeners are dropped before cancelling; the entry itself stays until the task's cancel
     * callback finds it cancelled and removes it.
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

    public void cancelDownload(String url, UltraBitmapDiskCacheURLControllerListener listener) {
        TaskModel task = mDownloadUrlTasks.get(url);

        if (task != null) {
            for (UltraBitmapDiskCacheURLControllerListener l : task.listeners) {
                if (l.equals(listener)) {
                    // Only the first equal listener is removed; the break leaves the for-each
                    // right after the list changes, so iteration never goes on over a modified
                    // list.
                    task.listeners.remove(l);

                    Log.w(TAG, "download listener removed : " + url);

                    break;
                }
            }

            // Also true when the list was already empty, so the task is cancelled even if this
            // listener was never found.
            if (task.listeners.size() == 0) {
                task.task.cancel(true);

                Log.e(TAG, "download full canceled : " + url);
            }
        }
    }

    public void cancelAllDownload() {

        Log.e(TAG, "CANCEL ALL DOWNLOAD");

        // Tasks are cancelled while iterating and the map is emptied afterwards; later cancel
        // callbacks then find no entry and do nothing.
        Set<String> allUrls = mDownloadUrlTasks.keySet();
        TaskModel taskModel;
        for (String url : allUrls) {
            taskModel = mDownloadUrlTasks.get(url);
            if (taskModel != null && taskModel.task != null && !taskModel.task.isCancelled()) {
                taskModel.task.cancel(true);
            }
        }

        mDownloadUrlTasks.clear();
    }


    /**
     * This class keeps its own mInstance, separate from the parent's, and the directory is only
     * used on the first call.
     */
    public static UltraBitmapDiskCacheDownloaderController getInstance(String cacheDirectory) {
        if (mInstance == null) {
            mInstance = new UltraBitmapDiskCacheDownloaderController(cacheDirectory);
        }

        return mInstance;
    }


    private boolean m_isInDownloadingUrlOf(TaskModel task) {
        return task != null && task.task != null && !task.task.isCancelled();
    }

    private int m_getListenerCountOf(String url) {
        return mDownloadUrlTasks.get(url).listeners.size();
    }


    public interface UltraBitmapDiskCacheURLControllerListener {

        public void onStartingDownload(String url);

        public void onDownloading(float progress);

        public void onError(Exception ex);

        public void onFinish(String url, Bitmap bitmap, boolean isDownloaded);
    }

    private static class TagModel {

        public String url;
        public UltraBitmapDiskCacheURLControllerListener listener;

        public TagModel(String url, UltraBitmapDiskCacheURLControllerListener listener) {
            this.url = url;
            this.listener = listener;
        }
    }

    /**
     * One download task and the listeners waiting for its bitmap.
     */
    private static class TaskModel {

        public String url;
        public DownloadBitmapAsyncTask task;
        public ArrayList<UltraBitmapDiskCacheURLControllerListener> listeners;

        public TaskModel(String url, DownloadBitmapAsyncTask task) {
            this.url = url;
            this.task = task;
            this.listeners = new ArrayList<>();
        }
    }
}
