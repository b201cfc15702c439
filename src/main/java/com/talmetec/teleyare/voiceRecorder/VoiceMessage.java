/*
 * Ties a hold-to-record button to the recorder and player: holding starts recording and the
 * elapsed timer, sliding cancels, and releasing stops the recording and plays it back. It receives
 * button events from HoldingButtonLayout, recorder events from VoiceRecorder and player events
 * from SamoPlayer. It passes finished recordings, playback starts and cancel requests on to its
 * own Listener. Each view setter also hands the view to the player, so views should be set before
 * the first press. The isRecording flag makes the stop happen once, whether it comes from
 * releasing the button or from the timer's 60-second limit.
 */
package com.talmetec.teleyare.voiceRecorder;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talvonex.holdinglibrary.HoldingButtonLayout;
import com.talvonex.holdinglibrary.HoldingButtonLayoutListener;
import com.talmetec.teleyare.core.BaseClass;

import rm.com.audiowave.AudioWaveView;

public class VoiceMessage extends BaseClass implements
        HoldingButtonLayoutListener,
        VoiceRecorder.Listener,
        SamoPlayer.Listener {
    private Context context;

    /**
     * Registers itself as the listener of both the recorder and the player it creates, so their
     * callbacks land in the methods below; context is later used for permission checks and toasts.
     */
    public VoiceMessage(Context context) {
        this.context = context;
        this.voiceRecorder = new VoiceRecorder();
        this.voiceRecorder.setListener(this);
        this.samoPlayer = new SamoPlayer();
        this.samoPlayer.setListener(this);

    }

    private TextView durationView;
    private HoldingButtonLayout holdingButtonLayout;
    private View slideToCancel;
    private VoiceRecorder voiceRecorder;
    private SamoPlayer samoPlayer;
    private Listener listener;
    /**
     * True from onExpand until the first onCollapse that follows, so a second collapse does
     * nothing.
     */
    private boolean isRecording;


    private View lyRecord;
    private Button play;
    private Button stop;
    private ImageView btnRemoveAudio;
    private int animationDuration;
    private ViewPropertyAnimator mSlideToCancelAnimator;
    private ViewPropertyAnimator mTimeAnimator;

    private AudioWaveView wave;
    private ProgressBar progressbar;


    public void setListener(Listener listener) {
        this.listener = listener;

    }

    /**
     * Makes the hint fade faster than it slides: it is fully transparent at offset 0.4.
     */
    private static final float SLIDE_TO_CANCEL_ALPHA_MULTIPLIER = 2.5f;


    public VoiceMessage setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
        return this;
    }


    public VoiceMessage setHoldingButtonLayout(HoldingButtonLayout holdingButtonLayout) {
        this.holdingButtonLayout = holdingButtonLayout;
        // Adds this as a listener, so the button's expand and collapse events drive recording.
        this.holdingButtonLayout.addListener(this);
        return this;
    }

    public VoiceMessage setSlideToCancel(View slideToCancel) {
        this.slideToCancel = slideToCancel;
        return this;
    }

    public VoiceMessage setPlay(Button play) {
        this.play = play;
        samoPlayer.setPlay(this.play);
        return this;
    }

    public VoiceMessage setStop(Button stop) {
        this.stop = stop;
        samoPlayer.setStop(this.stop);
        return this;
    }


    public VoiceMessage setWave(AudioWaveView wave) {
        this.wave = wave;
        samoPlayer.setWave(this.wave);
        return this;
    }


    public VoiceMessage setDurationView(TextView durationView) {
        this.durationView = durationView;
        samoPlayer.setDurationView(this.durationView);
        return this;
    }

    public VoiceMessage setRecordLayout(View recordLayout) {
        this.lyRecord = recordLayout;
        samoPlayer.setRecordLayout(this.lyRecord);
        return this;
    }


    public VoiceMessage setRemoveButton(ImageView btnRemoveAudio) {
        this.btnRemoveAudio = btnRemoveAudio;
        samoPlayer.setRemoveButton(this.btnRemoveAudio);
        return this;
    }


    public VoiceMessage setProgressLayout(ProgressBar progressLayout) {
        this.progressbar = progressLayout;
        samoPlayer.setProgressLayout(this.progressbar);
        return this;
    }


    @Override
    public void onBeforeExpand() {
        // Every button callback checks all three permissions first; without them it only shows a
        // short toast and records nothing.
        if (!hasPermissions()) {
            if(context!=null)
                Toast.makeText(context, "PERMISSION_DENIED", Toast.LENGTH_SHORT).show();
        } else {
            // Cancelling first stops a running fade-out so it does not fight this fade-in.
            cancelAllAnimations();

            // Resets the position and transparency left by an earlier slide before fading in.
            slideToCancel.setTranslationX(0f);
            slideToCancel.setAlpha(0f);
            slideToCancel.setVisibility(View.VISIBLE);

            mSlideToCancelAnimator = slideToCancel.animate()
                    .alpha(1.0f)
                    .setDuration(animationDuration);
            mSlideToCancelAnimator.start();
        }

    }

    @Override
    public void onExpand() {
        if (!hasPermissions()) {
            if(context!=null)
                Toast.makeText(context, "PERMISSION_DENIED", Toast.LENGTH_SHORT).show();
        } else {

            // The timer starts before recording, with the current time as its zero.
            samoPlayer.startTimer(System.currentTimeMillis());
            isRecording = true;
            voiceRecorder.record();
        }
    }

    @Override
    public void onBeforeCollapse() {
        if (!hasPermissions()) {
            if(context!=null)
                Toast.makeText(context, "PERMISSION_DENIED", Toast.LENGTH_SHORT).show();
        } else {
            cancelAllAnimations();
            mSlideToCancelAnimator =
                    slideToCancel.animate().alpha(0f).setDuration(animationDuration);
            // Hides the hint only after the fade ends; the listener then removes itself because
            // slideToCancel.animate() returns the same animator, and a kept listener would hide
            // the hint at the end of the next fade-in.
            mSlideToCancelAnimator.setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    slideToCancel.setVisibility(View.INVISIBLE);
                    mSlideToCancelAnimator.setListener(null);
                }
            });
            mSlideToCancelAnimator.start();
        }
    }

    @Override
    public void onCollapse(boolean isCancel) {
        if (!hasPermissions()) {
            if(context!=null)
                Toast.makeText(context, "PERMISSION_DENIED", Toast.LENGTH_SHORT).show();
        } else if (isRecording) {
            isRecording = false;
            samoPlayer.stopTimer();
            // Cancel deletes the file and clears the player UI; a normal stop makes the recorder
            // call onStopRecord, which starts playback.
            if (isCancel) {
                voiceRecorder.cancel();
                samoPlayer.clear();
            } else {
                voiceRecorder.stop();
            }
        }
    }

    @Override
    public void onOffsetChanged(float offset, boolean isCancel) {
        if (!hasPermissions()) {
            if(context!=null)
                Toast.makeText(context, "PERMISSION_DENIED", Toast.LENGTH_SHORT).show();
        } else {

            // Moves the hint left by that fraction of the button layout's width: a width of 1000
            // and an offset of 0.2 give -200.
            slideToCancel.setTranslationX(-holdingButtonLayout.getWidth() * offset);
            // An offset of 0.2 gives alpha 0.5, and from 0.4 on the value is zero or negative.
            float alpha = 1 - SLIDE_TO_CANCEL_ALPHA_MULTIPLIER * offset;
            slideToCancel.setAlpha(alpha);
        }
    }

    private void cancelAllAnimations() {
        if (mSlideToCancelAnimator != null) {
            mSlideToCancelAnimator.cancel();
        }
        if (mTimeAnimator != null) {
            mTimeAnimator.cancel();
        }
    }
    /*
     *******************************************************************************
     *******************************************************************************
     ********************   Recorder Event       ***********************************
     *******************************************************************************
     *******************************************************************************
     * */


    @Override
    public void onStartRecord() {
    }

    @Override
    public void onStopRecord(String filePath) {
        // Playback of the new file starts right away, then the listener learns the path.
        samoPlayer.setFilePath(filePath).play();
        if (listener != null) {
            listener.onFinishRecord(filePath);
        }

    }

    @Override
    public void onFailRecord(Exception e) {
    }


    @Override
    public void onCancelRecord() {
    }


    /*
     *******************************************************************************
     *******************************************************************************
     ********************   Player Event         ***********************************
     *******************************************************************************
     *******************************************************************************
     * */

    @Override
    public void onStartPlayer(String filePath, SamoPlayer samoPlayer) {

        if (listener != null) {
            listener.onPlay(samoPlayer);
        }
    }

    @Override
    public void onStopPlayer(String filePath) {
    }

    @Override
    public void onCancleRequest() {
        // Raised when the user taps the player's remove button, after clear() has reset the
        // player.
        if (listener != null) {
            listener.onUploadCancle();
        }
    }

    @Override
    public void onFail(Exception e) {
    }


    @Override
    public void onMaxRecordDuration(long millis) {
        // Reuses the release path with isCancel false, so the recording is kept and played back;
        // setPressed(false) then updates the button's pressed state.
        onCollapse(false);//it have to call VoiceMessage's onCollapse
        holdingButtonLayout.setPressed(false);

    }


    /**
     * Checks whether the given permission has been granted.
     *
     * @return true if permission has granted
     */
    public boolean checkPermission(String permission) {

        // Uses the context given to the constructor; this check runs on every button callback.
        int result = ContextCompat.checkSelfPermission(context, permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasPermissions() {

        // All three must be granted, and the && stops at the first one missing.
        return checkPermission(Manifest.permission.RECORD_AUDIO) &&
                checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE) &&
                checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Events for the screen using this class: the finished file path, the player that started, and
     * a cancel from the remove button.
     */
    public interface Listener {
        void onFinishRecord(String Path);

        void onPlay(SamoPlayer samoPlayer);

        void onUploadCancle();
    }
}
