/*
 * Plays a video file with a fixed name at the root of external storage in a full-screen VideoView
 * with standard media controls, and registers the activity with ExitApplication.
 */
package com.branelix.ReviewPro.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.MediaController;
import android.widget.VideoView;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.uitl.ExitApplication;

public class VideoDetailActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener{

    private VideoView videoView;
    private int savedPosition=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoView=new VideoView(this);
        setContentView(videoView);
        ExitApplication.getInstance().addActivity(this);

        // The path string is turned into a Uri directly, with no file scheme prefix.
        videoView.setVideoURI(Uri.parse(Environment.getExternalStorageDirectory()+"/ziranyouli.3gp"));
        MediaController controller=new MediaController(this);
        videoView.setMediaController(controller);
        // start() is called before the video is prepared; VideoView holds playback until
        // preparation finishes.
        videoView.start();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }
}
