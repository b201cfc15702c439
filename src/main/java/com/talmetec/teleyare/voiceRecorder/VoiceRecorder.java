/*
 * Records microphone audio to one fixed file on external storage and reports start, stop, failure
 * and cancel to a listener. record() must come before stop() or cancel() for them to act on a
 * recorder. Each of those releases the MediaRecorder and sets it to null, so a second call skips
 * that part. Because the path never changes, each recording replaces the last.
 */
package com.talmetec.teleyare.voiceRecorder;

import android.media.MediaRecorder;
import android.os.Environment;

import com.talmetec.teleyare.core.BaseClass;

import java.io.File;
import java.io.IOException;
import java.util.Random;

public class VoiceRecorder  extends BaseClass {

    interface Listener
    {
        void onStartRecord();
        void onStopRecord(String filePath);
        void onFailRecord(Exception e);
        void onCancelRecord();
    }

    private Listener listener;
    private MediaRecorder mediaRecorder;
    private Random random;
    private String audioSavePathInDevice = null;
    private String RandomAudioFileName = "ABCDEFGHIJKLMNOP";
    private String postfix=".wav";

    public VoiceRecorder() {
        random = new Random();
        this.log.setLogPrefix(this.getClass().getName());
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void record()
    {
        // The path is the same every time, so the old file is deleted before the new recording.
        audioSavePathInDevice = getFilePath();
        deleteFile(audioSavePathInDevice);
        mediaRecorder = new MediaRecorder();
        // MediaRecorder needs this order: source, then output format, then encoder and output
        // file, then prepare and start. The file holds AAC in a 3GPP container whatever its
        // suffix.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(audioSavePathInDevice);


        try {
            mediaRecorder.prepare();

            mediaRecorder.start();
            log.info("Start Recording File Path = ".concat(audioSavePathInDevice));
            if(listener!=null)listener.onStartRecord();
        } catch (IllegalStateException | IOException e) {
            // On failure the recorder is released and nulled, so a later stop() skips it and
            // reports no stop.
            mediaRecorder.release();
            mediaRecorder = null;
            if(listener!=null)listener.onFailRecord(e);
            e.printStackTrace();
        }

    }

    private void deleteFile(String path)
    {
        File file = new File(path);
        if(file.exists()) {
            file.delete();
        }
    }

    public String stop()
    {
        if (mediaRecorder != null) {
            try {
                // stop() can throw, for example when called too soon after start; the failure is
                // reported, yet the recorder is still released and onStopRecord still follows with
                // the path.
                mediaRecorder.stop();

                log.info("Stop Recording File Path = ".concat(audioSavePathInDevice));

            } catch (Exception e) {
                if(listener!=null)listener.onFailRecord(e);
                e.printStackTrace();
            }
            mediaRecorder.release();
            mediaRecorder = null;



            if(listener!=null)listener.onStopRecord(audioSavePathInDevice);
        }
        // Returns the last path even when no recorder was running.
        return audioSavePathInDevice;
    }

    public void cancel()
    {
        if (mediaRecorder != null) {

            try {
                mediaRecorder.stop();
            } catch (Exception e)
            {
                e.printStackTrace();
                if(listener!=null)listener.onFailRecord(e);
            }
            mediaRecorder.release();
            mediaRecorder = null;



        }
        // The file is deleted and onCancelRecord is sent even when no recorder was running.
        deleteFile(audioSavePathInDevice);
        log.info("Cancel Recording...");
        if(listener!=null)listener.onCancelRecord();
    }


    public String getFilePath()
    {
        // The result is always the external storage root followed by teleVoice.wav.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/teleVoice"+postfix;
        return path;
    }

    // Builds a random string of the given length from the characters of RandomAudioFileName.
    public String CreateRandomAudioFileName(int string){

        // Capacity is preset to the requested length; 0 gives an empty string, and a negative
        // count makes this constructor throw.
        StringBuilder stringBuilder = new StringBuilder( string );

        int i = 0 ;
        while(i < string ) {

            // nextInt(16) yields 0 to 15, so each index is valid; a count of 5 gives five letters
            // drawn from A to P.
            stringBuilder.append(RandomAudioFileName.
                    charAt(random.nextInt(RandomAudioFileName.length())));

            i++ ;
        }
        return stringBuilder.toString();

    }
}
