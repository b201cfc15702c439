/*
 * Downloads a URL into a local file with Ion and reports progress and the result through Listener.
 * On Android N and later the target directory is "dl" under the app's internal files directory; on
 * earlier versions it is the directory from Social. The file is named with Url.getFileName(url),
 * so two URLs with the same file name target the same path. cancelAll stops the Ion requests
 * grouped under a context.
 */
package com.talmetec.teleyare.core.common.update.manager.classes;

import android.content.Context;
import android.os.Build;
import android.widget.ProgressBar;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.talmetec.teleyare.core.util.Url;
import com.talmetec.teleyare.logic.Social;

import java.io.File;

public class Downloader {

    /**
     * Downloads the file at the given url into the app's download directory.
     */
    public static void download(final Context context, final String url,
                                ProgressBar progressBar, final Listener listener) {
        File mydir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mydir = new File(context.getFilesDir(), "dl");
            if (!mydir.exists()) {
                // mkdir creates only the last directory level, and its result is ignored.
                mydir.mkdir();
            }
        } else {
            mydir = Social.getInstance(context).getAppDir();
        }
        Ion.with(context)
                .load(url)
                .progressBar(progressBar)

                .progress(new ProgressCallback() {
                    @Override
                    public void onProgress(long downloaded, long total) {
                        // Multiplying by 100L before the division keeps precision; for example,
                        // 250 of 1000 bytes gives 25.0.
                        float progress = (float) (100L * downloaded) / total;
                        if (listener != null) {
                            listener.onProgress(downloaded, total, progress);
                        }
                        System.out.println(downloaded + " / " + total);
                    }
                })
                .write(new File(mydir.getPath() + "/" + Url.getFileName(url)))
                .setCallback(new FutureCallback<File>() {
                    @Override
                    public void onCompleted(Exception e, File file) {
                        // With no listener the result is dropped. On success both onCompleted
                        // overloads are called in order, the second one with the source URL.
                        if (listener != null) {
                            if (e != null) {

                                listener.onFail(e);
                                e.printStackTrace();
                            } else if (file != null) {
                                listener.onCompleted(file);
                                listener.onCompleted(file, url);
                            }
                        }
                    }
                });
    }

    public static void cancelAll(Context context) {
        // Does nothing when the context or Ion's default instance is null.
        if (context != null && Ion.getDefault(context) != null)
            Ion.getDefault(context).cancelAll(context);
    }

    /**
     * Progress calls arrive during the download, followed by at most one of onFail or the
     * onCompleted pair.
     */
    public interface Listener {
        void onCompleted(File file);

        void onCompleted(File file, String downloadUrl);

        void onFail(Exception e);

        void onProgress(long downloaded, long total, float progress);
    }
}
