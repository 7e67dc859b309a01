package com.fenvero.acrophone.ui.message;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import com.fenvero.acrophone.R;

public class VideoPlayActivity extends AppCompatActivity {

    /**
     * Intent extra key; the caller must put the file path under it.
     */
    public static final String VIDEO_PATH = "VideoPlayActivity.video_path";

    private VideoView myVideoView;
    private int position = 0;
    private MediaController mediaControls;
    private String mVideoPath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller supplies the on-screen play and seek buttons for myVideoView.
        mediaControls = new MediaController(this);

        setContentView(R.layout.activity_video_play);

        myVideoView = (VideoView) findViewById(R.id.view_video_play);
        //set the media controller buttons
        myVideoView.setMediaController(mediaControls);

        //视频路径
        mVideoPath = getIntent().getStringExtra(VIDEO_PATH);

        //set the uri of the video to be played
        myVideoView.setVideoPath(mVideoPath);

        myVideoView.requestFocus();

        // Playback starts only once the player is prepared. Looping makes the video restart on
        // completion instead of stopping.
        myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                //we also set an setOnPreparedListener in order to know when the video file is ready for playback
                mp.start();
                //循环播放
                mp.setLooping(true);
            }
        });
    }

}
