// Stand-in for the audio-wave library (not in the tree): progress of an AudioWaveView, 0..100.
package rm.com.audiowave;

public interface OnProgressListener {
    void onStartTracking(float progress);

    void onStopTracking(float progress);

    void onProgressChanged(float progress, boolean fromUser);
}
