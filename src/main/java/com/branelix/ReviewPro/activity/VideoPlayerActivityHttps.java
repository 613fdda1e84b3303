package com.branelix.ReviewPro.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.uitl.AppPrefs;
import com.branelix.ReviewPro.uitl.CrossFadeAnimator;
import com.branelix.ReviewPro.uitl.ExitApplication;

import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayerActivityHttps extends BaseActivity
{
    private SurfaceView surfaceView;

    /**
     * One player per screen. It is created in onCreate before the load task starts, so the cancel
     * button and onDestroy always have a player to use.
     */
    private MediaPlayer mediaPlayer;   //媒体播放器

    private SurfaceHolder surfaceHolder;  //SurfaceHolder

    private LinearLayout waitLayout;
    private RelativeLayout watermarkLayout;
    private TextView watermarkView;
    /**
     * Shared by setupWatermark and randomizeWatermarkPosition, which changes its margins in place.
     */
    private RelativeLayout.LayoutParams watermarkParams;

    private CrossFadeAnimator helper = null;

    // 定时刷新水印位置
    private HttpsPositionHandler positionHandler = new HttpsPositionHandler();
    private int screenWidth;
    /**
     * Set in setupWatermark and read by each random move, so moves may only start after it. On a
     * 1080x1920 screen min is 420 and max is 1500.
     */
    private int maxTopMargin;
    private int minTopMargin;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 加载布局
        setContentView(R.layout.activity_videoplayerhttps);
        ExitApplication.getInstance().addActivity(this);
        surfaceView=(SurfaceView)findViewById(R.id.surfaceView);
        waitLayout=(LinearLayout)findViewById(R.id.layout_wait) ;
        watermarkLayout=(RelativeLayout)findViewById(R.id.layout_shuiyin) ;
        mediaPlayer=new MediaPlayer();
        TextView cancelButton=(TextView)findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mediaPlayer.stop();
                finish();
            }
        });
        String videoPath = getIntent().getStringExtra("videoId");
        HttpsVideoLoadTask videoTask = new HttpsVideoLoadTask();
        videoTask.execute(new String[]{videoPath});
    }

    public class HttpsVideoLoadTask extends AsyncTask {

        @Override
        protected String doInBackground(Object[] params) {
            // The cast works because onCreate passes a String[] as the varargs array.
            return extractVideoId((String[])params);
        }

        @Override
        protected void onPostExecute(Object videoUrl) {
            // Runs on the UI thread with the address the background step returned.
            prepareAndPlay((String)videoUrl);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            waitLayout.setVisibility(View.VISIBLE);
        }

        /**
         * Returns the first element unchanged.
         */
        protected String extractVideoId(String... urls) {
            // 获取视频的地址ID
            return urls[0];
        }

        protected void prepareAndPlay(String videoUrl) {
            // A screen closed before the address arrived has released its player.
            if (isDestroyed()) {
                return;
            }

            try{
                //准备播放视频的Uri
                Uri videoUri=Uri.parse("https://" + videoUrl);
                // Throws IOException for a source it cannot open; the catch below then shows the
                // error dialog.
                mediaPlayer.setDataSource(VideoPlayerActivityHttps.this,videoUri);
                // prepareAsync() returns at once, so the UI thread stays free while the source
                // loads; onPrepared or onError follows.
                mediaPlayer.prepareAsync();
                //获取SurfaceHolder
                surfaceHolder=surfaceView.getHolder();
                // Frames reach the screen only once the surface exists, so the display is attached
                // in surfaceCreated, or below when the surface was created before this callback.
                surfaceHolder.addCallback(new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {
                        mediaPlayer.setDisplay(holder);
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {

                    }
                });
                if (surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
                    mediaPlayer.setDisplay(surfaceHolder);
                }

                //素材准备好后，自动播放
                //为MediaPlayer设置监听器，监听准备完成
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        waitLayout.setVisibility(View.GONE);
                        setupWatermark();
                        // Playback starts only once the source is ready and the watermark is in
                        // place.
                        mp.start();     //调用此方法开始播放
                    }
                });
                // A source that cannot be loaded shows the error dialog, which closes the screen.
                // The cancel button's stop while loading also reports an error; a closing screen
                // shows none.
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        if (!isFinishing()) {
                            errorHandler.sendMessage(new Message());
                        }
                        return false;
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                // Sent from the UI thread, so the dialog appears after this method returns. No
                // prepared or error listener is set on this path.
                errorHandler.sendMessage(new Message());
            }

            //设置SurfaceView自适应屏幕
            RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);       //对齐父组件左侧
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);      //对齐父组件右侧
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);        //在父组件内居中显示
            surfaceView.setLayoutParams(lp);
        }

    }

    /**
     *水印属性主线程中设置
     */
    private void setupWatermark(){
        //屏幕高度
        int screenHeight=((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        //屏幕宽度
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
        // The text view fills the layout, so only its margins place the text.
        watermarkLayout.addView(watermarkView,watermarkParams);

        //初始化定时器
        TimerTask task = new TimerTask(){
            // Runs on the timer thread and only posts a message.
            public void run() {
                Message message = new Message();
                message.what = 1;
                positionHandler.sendMessage(message);
            }
        };

        // Daemon thread; each tick is handed to positionHandler so the view moves on the main
        // thread. It is cancelled in onDestroy.
        timer = new Timer(true);
        //延时1000ms后执行,1000ms执行一次
        timer.schedule(task, 1000,1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the decoder and the stream, and stops the watermark timer.
        mediaPlayer.release();
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 错误对话框函数
     */
    private void showErrorDialog() {
        // Its positive button dismisses the dialog and closes the screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.video_erro));
        builder.setPositiveButton(getString(R.string.close),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        builder.create().show();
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
     * 修改水印位置
     */
    private void randomizeWatermarkPosition() {
        // Any x from 0 to screenWidth-1.
        watermarkParams.leftMargin = new Random().nextInt(screenWidth);
        // nextInt needs maxTopMargin above zero. On 1080x1920: 0..1499, then % 1081 gives 0..1080,
        // plus 420 gives 420..1500.
        watermarkParams.topMargin = new Random().nextInt(maxTopMargin)%(maxTopMargin - minTopMargin + 1) + minTopMargin;
        watermarkView.setLayoutParams(watermarkParams);
    }

    /**
     * 用来重置防截屏水印位置
     */
    class HttpsPositionHandler extends Handler {
        /**
         * Each message moves the text, whatever its what value.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            randomizeWatermarkPosition();
        }
    }
}
