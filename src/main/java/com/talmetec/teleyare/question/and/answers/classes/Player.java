/*
 * Drives the button for one audio attachment: it downloads the file with Ion into the cache
 * directory, prepares a MediaPlayer from it, and toggles play and pause while a Timer pushes
 * playback progress into a CircleProgressbar. The action field remembers which icon the button
 * shows, and the click handler set in setActionView dispatches on it, so setActionViewResource is
 * the one place the button state changes. Callers configure the views, url and fileSize through
 * the chained setters before the first click; a finished download calls setUri, which fills the
 * name and duration text views. getInstance keeps one shared Player, and context is static across
 * all instances.
 */
package com.talmetec.teleyare.question.and.answers.classes;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jackandphantom.circularprogressbar.CircleProgressbar;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.talmetec.teleyare.R;
import com.talmetec.teleyare.core.util.Url;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class Player {
    private static Context context;
    private static Player player;
    private int playView = R.drawable.ic_play_arrow_black_24dp;
    private int pauseView = R.drawable.ic_pause_black_24dp;
    private int downloadView = R.drawable.ic_arrow_downward_black_24dp;
    private int cancelView = R.drawable.ic_close_black_24dp;
    private String url;
    /**
     * Expected total bytes; download progress is computed against this value, not against the
     * total that Ion reports.
     */
    private long fileSize;
    private MediaPlayer mediaPlayer;
    private ImageView actionView;
    private TextView tvFileName;
    private TextView tvFileSize;
    /**
     * Mirrors the icon last set through setActionViewResource, and stays unchanged when actionView
     * is null.
     */
    private Action action;
    private CircleProgressbar progressView;
    private Timer timer;
    private Future<File> download;
    private Player.Listener listener;
    /**
     * Written by the Timer thread and read in the Runnable it posts to the main looper.
     */
    private int progress;

    public Player(Context mContext) {

        // context is static, so building any Player replaces the Context used by every instance,
        // including the one returned by getInstance.
        context = mContext;
    }

    public static Player getInstance(Context mContext) {
        // Later calls ignore mContext and return the first Player.
        if (player == null) player = new Player(mContext);
        return player;
    }

    public String getUrl() {
        return url;
    }

    public Player setListener(Player.Listener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Prepares synchronously on the calling thread. tvFileName and tvFileSize must be set first.
     * On an IOException the player is reset and the button returns to the download state.
     * setDataSource is legal only on an idle MediaPlayer, so call
     * this once per MediaPlayer.
     */
    public Player setUri(Uri uri) {

        try {
            getMediaPlayer().setDataSource(context, uri);
            getMediaPlayer().prepare();
        } catch (IOException e) {
            e.printStackTrace();
            getMediaPlayer().reset();
            setActionViewResource(downloadView);
            return this;
        }

        String dateFormatted;

        File file = new File(uri.getPath());
        Date date = new Date(getMediaPlayer().getDuration());
        DateFormat formatter;

        // Durations under 60 s format only the seconds field, e.g. 45000 ms gives "00:45"; longer
        // ones use minutes and zero-padded seconds, e.g. 125000 ms gives "2:05".
        if (getMediaPlayer().getDuration() / 1000 <= 59) {
            formatter = new SimpleDateFormat("ss", Locale.getDefault());
            dateFormatted = "00:" + formatter.format(date);
        } else {
            int seconds = getMediaPlayer().getDuration() / 1000;
            dateFormatted = String.format(Locale.getDefault(), "%d:%02d", seconds / 60, seconds % 60);
        }

        String fileName = file.getName();
        tvFileName.setText(fileName);

        tvFileSize.setText(dateFormatted);

        return this;
    }

    public MediaPlayer getMediaPlayer() {
        if (this.mediaPlayer == null) {
            this.mediaPlayer = new MediaPlayer();
        }

        return this.mediaPlayer;
    }

    public Player setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        return this;
    }

    public Player play() {
        getMediaPlayer().start();
        // On completion, stop() only swaps the icon back to play and cancels the timer.
        getMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                stop();
            }
        });

        setActionViewResource(R.drawable.ic_pause_black_24dp);

        // Each play() starts a new Timer; pause and stop cancel only the most recent one.
        progress();

        if (listener != null) listener.onPlay(this);

        return this;
    }

    public Player setUrl(String url) {
        this.url = url;
        return this;
    }

    public Player setFileSize(long fileSize) {
        this.fileSize = fileSize;
        return this;
    }

    private void setActionViewResource(int resource) {
        if (actionView != null) {
            actionView.setBackgroundResource(resource);
            // Matching is by drawable id, so any other resource leaves action unchanged.
            if (resource == playView) action = Action.PLAY;
            else if (resource == pauseView) action = Action.PAUSE;
            else if (resource == downloadView) action = Action.DOWNLOAD;
            else if (resource == cancelView) action = Action.CANCEL;

        }
    }

    public Player setTvFileName(TextView tvFileName) {
        this.tvFileName = tvFileName;
        return this;
    }

    public Player setTvFileSize(TextView tvFileSize) {
        this.tvFileSize = tvFileSize;
        return this;
    }

    public Player setActionView(ImageView actionView) {
        this.actionView = actionView;
        if (actionView != null)
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A button never set through setActionViewResource starts in the download
                    // state.
                    if (action == null) action = Action.DOWNLOAD;
                    if (action == Action.PLAY) play();
                    else if (action == Action.PAUSE) pause();
                    else if (action == Action.STOP) stop();
                    else if (action == Action.DOWNLOAD) download();
                    else if (action == Action.CANCEL) cancel();
                }
            });
        return this;
    }

    public Player setProgressView(CircleProgressbar progressView) {
        this.progressView = progressView;
        return this;
    }

    private Player progress() {
        if (progressView != null)
            progressView.setForegroundProgressColor(Color.RED);
        timer = new Timer();
        // First tick after 100 ms, then every 100 ms until the timer is cancelled.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                // Percentage of playback, e.g. position 30000 ms of 120000 ms gives 25; integer
                // division rounds down.
                Player.this.progress = getMediaPlayer().getCurrentPosition() * 100 / getMediaPlayer().getDuration();

                // Timer threads cannot touch views, so the update is posted to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressView != null) {
                            Log.i("PLAYER",  ""+ progress);
                            progressView.setProgress(progress);
                        }
                    }
                });
            }
        }, 100, 100);

        return this;
    }

    public void reset() {
        timer.cancel();
    }

    public void stop() {
        setActionViewResource(R.drawable.ic_play_arrow_black_24dp);
        timer.cancel();
    }

    /**
     * The icon returns to play, so the next click resumes through play(), which starts a fresh
     * timer.
     */
    public void pause() {
        setActionViewResource(R.drawable.ic_play_arrow_black_24dp);
        timer.cancel();
        getMediaPlayer().pause();
    }

    public void download() {
        if (progressView != null)
            progressView.setForegroundProgressColor(Color.GREEN);
        // While downloading, the button shows cancel, so a click goes to cancel().
        setActionViewResource(cancelView);
        download = Ion.with(context)
                .load(this.url)
                .progress(new ProgressCallback() {
                    @Override
                    public void onProgress(final long downloaded, long total) {
                        if (progressView != null) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // e.g. 512 bytes of 2048 gives 25; the ratio uses the fileSize
                                    // passed to setFileSize.
                                    progressView.setProgress(downloaded * 100 / fileSize);
                                }
                            });
                        }
                    }
                })
                .write(new File(context.getCacheDir() + Url.getFileName(this.url)))
                .setCallback(new FutureCallback<File>() {
                    @Override
                    public void onCompleted(Exception e, File file) {
                        // On an error the button keeps the cancel icon.
                        if (e != null) {
                            setActionViewResource(cancelView);
                            e.printStackTrace();
                        } else if (file != null) {
                            setActionViewResource(playView);
                            // setUri prepares the MediaPlayer from the saved file and fills the
                            // name and duration labels.
                            setUri(Uri.fromFile(file));
                        }
                    }
                });
    }

    public void cancel() {
        // download is null until the first download(), so cancel() before then only resets the
        // icon.
        if (download != null)
            download.cancel();
        setActionViewResource(downloadView);
    }

    public interface Listener {
        void onPlay(Player player);
    }
}
