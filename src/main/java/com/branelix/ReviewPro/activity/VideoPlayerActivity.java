package com.branelix.ReviewPro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.uitl.AppPrefs;
import com.branelix.ReviewPro.uitl.CrossFadeAnimator;
import com.branelix.ReviewPro.view.HttpsVideoView;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayerActivity extends Activity
{
    private HttpsVideoView videoView;	// 视频显示组件
    private LinearLayout waitLayout;
    private RelativeLayout watermarkLayout;
    private TextView watermarkView;
    /**
     * Shared by setupWatermark and randomizeWatermarkPosition; the random move changes its margins
     * in place and applies them again.
     */
    private RelativeLayout.LayoutParams watermarkParams;

    private CrossFadeAnimator helper = null;

    // 定时刷新水印位置
    private PositionHandler positionHandler = new PositionHandler();
    private int screenWidth;
    /**
     * Set in setupWatermark and read by each random move, so a move may only run after
     * setupWatermark. They bound a band as tall as the screen is wide, centred vertically: on a
     * 1080x1920 screen min is 420 and max is 1500.
     */
    private int maxTopMargin;
    private int minTopMargin;
    /**
     * At most one live timer; setupWatermark cancels the earlier one and onDestroy cancels the
     * last.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
       // 加载布局
        setContentView(R.layout.activity_videoplayer);
        videoView=(HttpsVideoView)findViewById(R.id.video);
        waitLayout=(LinearLayout)findViewById(R.id.layout_wait) ;
        watermarkLayout=(RelativeLayout)findViewById(R.id.layout_shuiyin) ;
        TextView cancelButton=(TextView)findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The view exists once onCreate has run, so the check passes; playback is stopped
                // before the screen closes.
                if (videoView != null) {
                    videoView.stopPlayback();
                }
                finish();
            }
        });
        // The extra holds a host and path only; playVideo adds the scheme.
        String videoPath = getIntent().getStringExtra("videoId");
        VideoLoadTask videoTask = new VideoLoadTask();
        videoTask.execute(new String[]{videoPath});
    }

    /**
     * Raw AsyncTask: the execute argument and the result travel as Object and are cast back to
     * String on each side.
     */
    public class VideoLoadTask extends AsyncTask {

        @Override
        protected String doInBackground(Object[] params) {
            // The cast works because onCreate passes a String[] as the varargs array itself, so
            // params is that array.
            return extractVideoId((String[])params);
        }

        @Override
        protected void onPostExecute(Object videoUrl) {
            // Runs on the UI thread. A null address skips playback, and the waiting layout then
            // stays visible.
            playVideo((String)videoUrl);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            waitLayout.setVisibility(View.VISIBLE);
        }

        /**
         * Returns the first element unchanged; no lookup happens here.
         */
        protected String extractVideoId(String... urls) {
            // 获取视频的地址ID
            return urls[0];
        }

        protected void playVideo(String videoUrl) {
            if (videoUrl != null) {
                //设置视频地址
                videoView.setVideoURI(Uri.parse("https://" + videoUrl));
                // 调整视频显示控件大小
                adjustVideoLayout();
                // 播放视频
                videoView.start();
                // 设置媒体控制器
                videoView.setMediaController(new MediaController(
                        VideoPlayerActivity.this));
                // 播放器获取视频播放的百分比：0~100
                if (videoView.isPlaying()) {
                    int duration = videoView.getDuration();
                    int currentPosition = videoView.getCurrentPosition();
                    int percent = currentPosition / duration * 100;
                    // 视频播放到百分多少,对应的做事情
                    videoView.seekTo(percent);
                }
            /*
             * 视频加载完成的响应函数
             */
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // 提示：加载完成
                        waitLayout.setVisibility(View.GONE);
                        // The watermark is built only after preparation, so the waiting layout is
                        // gone first. Each call adds another text view, and its timer replaces the
                        // one before.
                        setupWatermark();
                        Log.i("TAG", "加载完成");

                    }
                });
            /*
             * 播放已经完成
             */
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Log.i("TAG", "完成");
                        // Calling start on a player that has finished plays it again from the
                        // beginning, so the video loops.
                        mp.start();
                        //视频重播

                    }
                });
            /*
             * 播放错误
             */
                videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                    @Override
                    public boolean onError(MediaPlayer mp, int what,
                                           int extra) {
                        // errorHandler was created on the main thread, so the dialog is shown
                        // there, whichever thread reports the error.
                        errorHandler.sendMessage(new Message());
                        return false;
                    }
                });
            }
        }
    }

    /**
     *水印属性主线程中设置
     */
    private void setupWatermark(){

        // Display sizes in pixels for the current orientation, read when the video is prepared.
        int screenHeight=((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();

        screenWidth = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();

        // Example: on 1080x1920, (1920-1080)/2 = 420 for min and 1920-420 = 1500 for max.
        minTopMargin=(screenHeight-screenWidth)/2;
        maxTopMargin=screenHeight-(screenHeight-screenWidth)/2;

        //初始化水印布局
        watermarkParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

        //初始化文本水印
        watermarkView=new TextView(this);
        watermarkView.setText(new AppPrefs(this).getString("Email"));
        watermarkView.setTextColor(this.getResources().getColor(R.color.colorbackgroud));

        //初始化位置
        randomizeWatermarkPosition();
        watermarkLayout.addView(watermarkView,watermarkParams);

        //初始化定时器
        TimerTask task = new TimerTask(){
            // Runs on the timer thread, so it only posts a message and leaves the view alone.
            public void run() {
                Message message = new Message();
                message.what = 1;
                positionHandler.sendMessage(message);
            }
        };

        // A daemon timer runs on its own thread, so each tick is posted to positionHandler and the
        // view is moved on the main thread. A timer from an earlier preparation is cancelled
        // first; the last one is cancelled in onDestroy.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer(true);
        // First move after 1 s, then one every 1 s.
        timer.schedule(task, 1000,1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the timer would go on posting moves after the screen is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 当配置改变时，重新调整视频显示控件大小
     */
    @Override
    public void onConfigurationChanged(Configuration configuration){
        super.onConfigurationChanged(configuration);
        adjustVideoLayout();
    }

    /**
     * 调整视频显示控件大小
     */
    public void adjustVideoLayout() {
        RelativeLayout.LayoutParams params;
        // Portrait makes the video as wide as the screen, with its height following; landscape
        // makes it as tall as the screen. Both keep it centred.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            //视频宽度模式和观看器宽度一样,居中显示
            params=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            videoView.setLayoutParams(params);
        }else{
            params=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            videoView.setLayoutParams(params);
        }
    }

    // 处理错误信息,主要是视频url出错
    private Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //弹出对话框提醒用户
            showErrorDialog();
        }
    };

    /**
     * 错误对话框函数
     */
    private void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.video_erro));
        builder.setPositiveButton(getString(R.string.close),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Closing the dialog also closes the player screen.
                        finish();
                    }
                });
        builder.create().show();
    }

    /**
     * 修改水印位置
     */
    private void randomizeWatermarkPosition() {
        // Any x from 0 up to screenWidth-1; nextInt needs screenWidth to be above zero.
        watermarkParams.leftMargin = new Random().nextInt(screenWidth);
        // nextInt needs maxTopMargin above zero. Example on 1080x1920: nextInt(1500) gives
        // 0..1499, then % 1081 gives 0..1080, and adding 420 gives 420..1500.
        watermarkParams.topMargin = new Random().nextInt(maxTopMargin)%(maxTopMargin - minTopMargin + 1) + minTopMargin;
        watermarkView.setLayoutParams(watermarkParams);
    }

    /**
     * 用来重置防截屏水印位置
     */
    class PositionHandler extends Handler {
        /**
         * Every message moves the text, whatever its what value.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            randomizeWatermarkPosition();
        }
    }
}
