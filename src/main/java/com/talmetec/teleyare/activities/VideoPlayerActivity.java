package com.talmetec.teleyare.activities;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.talmetec.teleyare.R;

/**
 * Plays the video at the URL in the "EXTRA_LINK_OF_VIDEO" extra (an expert's gallery video),
 * streamed, with the standard play/pause/seek controls.
 */
public class VideoPlayerActivity extends BaseActivity {

    private static final String EXTRA_LINK_OF_VIDEO = "EXTRA_LINK_OF_VIDEO";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra(EXTRA_LINK_OF_VIDEO)));
        videoView.start();
    }
}
