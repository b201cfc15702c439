/*
 * Plays back a recorded audio file while drawing its waveform, swaps the play and stop buttons,
 * and runs an elapsed-time display used during recording. The setters store the views and wire the
 * play, stop and wave callbacks. They must be called before play(), stop() or clear(), which use
 * those views without null checks except for the remove button and progress bar. play() loads the
 * file into a fresh MediaPlayer and starts an ObjectAnimator that moves the wave's progress from 0
 * to 100 over the track's length; reaching 100 calls stop(), guarded by the shared mStop flag. The
 * timer reposts itself every 50 ms on the duration view until stopTimer() is called or the
 * 60-second limit is reached.
 */
package com.talmetec.teleyare.voiceRecorder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talmetec.teleyare.core.BaseClass;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import rm.com.audiowave.AudioWaveView;
import rm.com.audiowave.OnProgressListener;

public class SamoPlayer extends BaseClass {
    /**
     * Delay in milliseconds between timer ticks, so the duration text refreshes about 20 times a
     * second.
     */
    private static final long TIME_INVALIDATION_FREQUENCY = 50;
    /**
     * Prints seconds then milliseconds and never minutes, so 65000 ms would read as 05:00.
     */
    private static final DateFormat mFormatter = new SimpleDateFormat("ss:SS");
    private Listener listener;
    private Button play;
    private Button stop;
    private ImageView btnRemoveAudio;
    private View lyRecord;
    private AudioWaveView wave;

    private String filePath;
    private ObjectAnimator objectAnimator;
    private TextView durationView;

    /**
     * Limit in whole seconds checked by the timer; at 60 the timer stops rescheduling itself and
     * reports onMaxRecordDuration.
     */
    private int MAX_RECORD_TIME = 60;
    private int CUREENT_RECORD_TIME = 0;

    private long mStartTime;
    private ViewPropertyAnimator mTimeAnimator;
    private int mAnimationDuration;
    private Runnable mTimerRunnable;
    private ProgressBar progressbar;
    private MediaPlayer player;
    /**
     * Set once stop() has handled a playback end, so the wave listener's progress-100 check calls
     * stop() at most once per play(); play() clears it again.
     */
    private boolean mStop = false;

    /**
     * Package-private, so instances are created from this package; the log prefix tags this
     * class's log lines with its class name.
     */
    SamoPlayer() {
        this.log.setLogPrefix(this.getClass().getName());
    }

    public SamoPlayer setPlay(Button play) {
        this.play = play;
        this.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads filePath at click time, so a later setFilePath changes what this button
                // plays.
                play(filePath);
            }
        });
        return this;
    }

    public SamoPlayer setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public SamoPlayer setStop(Button stop) {
        this.stop = stop;
        this.stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stop();
            }
        });
        return this;
    }

    public SamoPlayer setDurationView(TextView durationView) {
        this.durationView = durationView;
        return this;
    }

    public SamoPlayer setRecordLayout(View recordLayout) {
        this.lyRecord = recordLayout;
        return this;
    }


    public SamoPlayer setRemoveButton(ImageView btnRemoveAudio) {
        this.btnRemoveAudio = btnRemoveAudio;
        return this;
    }


    public SamoPlayer setProgressLayout(ProgressBar progressLayout) {
        this.progressbar = progressLayout;
        return this;
    }

    public SamoPlayer setWave(AudioWaveView wave) {
        this.wave = wave;
        this.wave.setOnProgressListener(new OnProgressListener() {
            @Override
            public void onStartTracking(float progress) {
            }

            @Override
            public void onStopTracking(float progress) {

            }

            @Override
            public void onProgressChanged(float progress, boolean fromUser) {
                // Only animator-driven progress counts, so a user dragging the wave to 100 does
                // not end playback.
                if (!fromUser && ((int) progress) == 100) {
                    if (!mStop) {
                        mStop = true;
                        stop();
                    }
                }
            }
        });
        return this;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private String getFormattedTime(long milliseconds) {
        // Treats the milliseconds as an instant after the epoch; 12345 formats as 12:345.
        return mFormatter.format(new Date(milliseconds));
    }

    /**
     * Each call creates a new MediaPlayer. A blank path sets no data source and gives the wave the
     * path's own bytes, which is empty for "". A real path starts playback, then reads the whole
     * file into memory for the waveform. A playback IOException releases the player and propagates
     * to the caller, as does a failure while reading the file.
     */
    private void inflateWave(String audioPath) throws IOException {
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        if (audioPath != null) {
            byte[] audioByte = null;
            if (audioPath.trim().isEmpty()) {
                audioByte = audioPath.getBytes();
            } else {
                try {
                    player.setDataSource(audioPath);
                    player.prepare();
                    player.start();
                } catch (IOException e) {
                    e.printStackTrace();
                    player.release();
                    player = null;
                    throw e;
                }
                //create a byte array
                RandomAccessFile raf = new RandomAccessFile(audioPath, "r");
                try {
                    audioByte = new byte[(int) raf.length()];
                    raf.readFully(audioByte);
                } finally {
                    raf.close();
                }
            }

            wave.setRawData(audioByte);
            // The animator runs only for a positive duration and targets the wave's progress
            // property, so a 3000 ms track fills the wave to 100 in 3000 ms, and that 100 then
            // reaches the listener set in setWave.
            if ((int) player.getDuration() > 0) {
                objectAnimator = ObjectAnimator.ofFloat(wave, "progress", new float[]{0.0F, 100.0F}).setDuration((long) player.getDuration());
                objectAnimator.getTarget();
                objectAnimator.start();
            }
        }
    }

    public void stop() {
        // Buttons are swapped even when nothing is playing, so stop() also resets the UI after a
        // failed start.
        play.setVisibility(View.VISIBLE);
        stop.setVisibility(View.GONE);
        if (player != null) {
            // Set before the animator is ended, so if ending it pushes the wave to 100, the
            // listener in setWave sees mStop and does not call stop() again.
            mStop = true;
            player.stop();
            if (listener != null) {
                listener.onStopPlayer(filePath);
            }
            if (objectAnimator != null) {
                objectAnimator.end();
            }
        }
    }

    public void play(String audioPath) {
        // Earlier playback is stopped first so its listener call and animator end happen before
        // the player is replaced.
        if (player != null) {
            stop();
        }
        // Cleared so the new playback can be stopped once by the wave reaching 100.
        mStop = false;
        try {
            inflateWave(audioPath);
            if(listener!=null) {
                listener.onStartPlayer(audioPath , this);
            }
            log.info("start samo player = " + audioPath);
        } catch (IOException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onFail(e);
            }
        }
        // Reached on success and on failure alike, so the stop button shows even after an
        // IOException.
        play.setVisibility(View.GONE);
        stop.setVisibility(View.VISIBLE);
    }

    public void play() {
        // Each call sets a new click handler on the remove button, replacing any earlier one;
        // clicking it clears the player and then asks the listener to cancel.
        lyRecord.setVisibility(View.VISIBLE);
        if (btnRemoveAudio != null) {
            btnRemoveAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clear();
                    if (listener != null) {
                        listener.onCancleRequest();
                    }
                }
            });
        }
        play(filePath);

    }

    public void clear() {
        // Stops only active playback; a finished or never-started player is left as is until
        // inflateWave replaces it.
        if (player != null && player.isPlaying()) {
            stop();
        }
        lyRecord.setVisibility(View.GONE);
        play.setVisibility(View.GONE);
        stop.setVisibility(View.GONE);
        if (progressbar != null) {
            progressbar.setVisibility(View.GONE);
        }
        try {
            // A blank path sets no data source and gives the wave empty data, blanking the
            // waveform; clearing filePath means the play button then plays an empty path.
            inflateWave("");
            setFilePath("");
        } catch (IOException e) {

            if (listener != null) {
                listener.onFail(e);
            }

            e.printStackTrace();
        }

    }


    public void startTimer(final long startTime) {
        // Each tick comes back here, so the slide-in from below with fade-in is set up again every
        // 50 ms using mAnimationDuration.
        durationView.setTranslationY(durationView.getHeight());
        durationView.setAlpha(0f);
        durationView.setVisibility(View.VISIBLE);

        mTimeAnimator = durationView.animate()
                .translationY(0f).alpha(1.0f).setDuration(mAnimationDuration);
        mTimeAnimator.start();
        mStartTime = startTime;

        mTimerRunnable = new Runnable() {
            @Override
            public void run() {
                // Elapsed time is measured from the original start on every tick, so posting
                // delays do not add up; 60020 ms gives 60 seconds and ends the timer.
                long millis = System.currentTimeMillis() - mStartTime;
                int seconds = (int) (millis / 1000);

                if (seconds >= MAX_RECORD_TIME) {

                    if (listener != null) {
                        listener.onMaxRecordDuration(millis);
                    }

                } else {

                    durationView.setText(getFormattedTime(millis));
                    // Rescheduling goes through startTimer, which stores a new runnable in
                    // mTimerRunnable; stopTimer can remove the pending tick because that field
                    // always holds the last one posted.
                    startTimer(mStartTime);

                }

            }
        };


        durationView.postDelayed(mTimerRunnable, TIME_INVALIDATION_FREQUENCY);

    }

    public void stopTimer() {

        if (mTimerRunnable != null) {
            // Slides the view back down and fades it out; the view is hidden only when that
            // animation ends.
            mTimeAnimator = durationView.animate()
                    .translationY(durationView.getHeight())
                    .alpha(0f)
                    .setDuration(mAnimationDuration);
            mTimeAnimator.setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    durationView.setVisibility(View.INVISIBLE);
                    // The listener is cleared because View.animate() returns the same animator
                    // each time, and a kept listener would also hide the view after the next
                    // slide-in.
                    mTimeAnimator.setListener(null);
                }
            });
            mTimeAnimator.start();

            durationView.getHandler().removeCallbacks(mTimerRunnable);

        }


    }


    /**
     * Callbacks from the player: start, stop and failure of playback, a cancel from the remove
     * button, and the timer's maximum duration.
     */
    public interface Listener {

        void onCancleRequest();

        void onStopPlayer(String filePath);
        void onStartPlayer(String filePath, SamoPlayer samoPlayer);

        void onFail(Exception e);

        void onMaxRecordDuration(long millis);


    }
}
