/*
 * Runs a one-to-one video call through the Agora RtcEngine for an interview identified by the
 * intent extras. onCreate asks for RECORD_AUDIO and then CAMERA. Once both are granted, directly
 * or through onRequestPermissionsResult, startCall creates the engine, enables video, attaches the
 * local preview and joins the channel with the passed key. Engine callbacks arrive off the UI
 * thread and are reposted with runOnUiThread to add, resize, hide or remove views. onDestroy
 * reports the end time to the server, leaves the channel and destroys the engine.
 */
package com.branelix.ReviewPro.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.uitl.BitmapUtils;
import com.branelix.ReviewPro.uitl.ReviewApiClient;
import com.branelix.ReviewPro.uitl.UserSession;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

public class VideoChatViewActivity extends AppCompatActivity{

    private static final String TAG = VideoChatViewActivity.class.getSimpleName();
    private FrameLayout localVideoContainer;
    private Bitmap cameraBitmap;
    private String detailsId;//面试结束时调用添加结束时间的接口
    private String channelName;
    private ReviewApiClient apiClient;
    private String logId;
    private String dynamicKey;
    private RtcEngine rtcEngine;
    private TextView waitingText;
    private TextView userClosedText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video_chat_view);

        // The log and details ids are used only by UpdateEndTimeTask; dynamicKey and the "ecHANEL"
        // channel name are used by joinChannel.
        logId=this.getIntent().getStringExtra("logId");
        detailsId=this.getIntent().getStringExtra("detailsId");
        dynamicKey=this.getIntent().getStringExtra("dynamicKey");
        channelName=this.getIntent().getStringExtra("ecHANEL");

        waitingText=(TextView)this.findViewById(R.id.tv_waitingfor);
        userClosedText=(TextView)this.findViewById(R.id.tv_usercolse);
        // A constructor failure is only printed, leaving apiClient null for the end-time request
        // made in onDestroy.
        try
        {
            apiClient=new ReviewApiClient(this);
        }
        catch ( Exception e)
        {
            e.printStackTrace();
        }


        // Each check either passes or starts an asynchronous request and returns; the call then
        // resumes from onRequestPermissionsResult, with 22 for audio and 23 for camera.
        if (!checkPermission(Manifest.permission.RECORD_AUDIO, 22)) {
            return;
        }
        if (!checkPermission(Manifest.permission.CAMERA, 23)) {
            return;
        }
        startCall();
    }

    /**
     * The engine must exist before video is configured, and the local view is attached before
     * joining, so the preview is in place when the call starts.
     */
    private void startCall()
    {
        createEngine();
        configureVideo();
        setupLocalVideo();
        joinChannel();
    }


    /**
     * Returns true only when the permission is already granted; otherwise it requests it and
     * returns false, so callers must stop and wait for the result callback.
     */
    public boolean checkPermission(String permission, int requestCode) {
        Log.i(TAG, "checkSelfPermission " + permission + " " + requestCode);
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission},requestCode);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult " + java.util.Arrays.toString(grantResults) + " " + requestCode);
        switch (requestCode) {
            case 22: {
                // An empty grantResults, as when the request is interrupted, counts as a denial:
                // the activity toasts and finishes.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A camera already granted is not asked for again, so the call starts here.
                    if (checkPermission(Manifest.permission.CAMERA, 23)) {
                        startCall();
                    }
                } else {
                    showToast("No permission for " + Manifest.permission.RECORD_AUDIO);
                    finish();
                }
                break;
            }
            case 23: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCall();
                } else {
                    showToast("No permission for " + Manifest.permission.CAMERA);
                    finish();
                }
                break;
            }
        }
    }

    /**
     * Posts to the UI thread so it can be called from engine callback threads as well as the main
     * thread.
     */
    public final void showToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
            }
        });
    }
    @Override
    protected void onDestroy() {
        // The end-time update starts before the engine is torn down, and it runs even when the
        // call never began because a permission was denied.
        super.onDestroy();
        //更新面试结束时间
        new UpdateEndTimeTask().execute();
        leaveChannel();
        RtcEngine.destroy();
        rtcEngine = null;

        if (cameraBitmap != null) {
            cameraBitmap.recycle();
        }
    }

    /**
     * The image view's selected state is the mute flag: selected means local video is muted.
     * Muting stops sending the stream, hides the local SurfaceView and drops its media-overlay
     * z-order, and unmuting restores both. The SurfaceView is the child added by setupLocalVideo.
     */
    public void onLocalVideoMuteClicked(View view) {
        ImageView iv = (ImageView) view;
        if (iv.isSelected()) {
            iv.setSelected(false);
            cameraBitmap= BitmapUtils.readBitmap(getApplicationContext(), R.drawable.camera_on);
            iv.setImageBitmap(cameraBitmap);
        } else {
            iv.setSelected(true);
            cameraBitmap= BitmapUtils.readBitmap(getApplicationContext(), R.drawable.camera_off);
            iv.setImageBitmap(cameraBitmap);
        }

        rtcEngine.muteLocalVideoStream(iv.isSelected());

        FrameLayout container = (FrameLayout) findViewById(R.id.local_video_view_container);
        SurfaceView surfaceView = (SurfaceView) container.getChildAt(0);
        surfaceView.setZOrderMediaOverlay(!iv.isSelected());
        surfaceView.setVisibility(iv.isSelected() ? View.GONE : View.VISIBLE);
    }

    /**
     * Same toggle pattern for audio: selected means muted, and besides the engine call only the
     * icon changes.
     */
    public void onLocalAudioMuteClicked(View view) {
        ImageView iv = (ImageView) view;
        if (iv.isSelected()) {
            iv.setSelected(false);
            iv.setImageResource(R.drawable.btn_mute);
        } else {
            iv.setSelected(true);
            iv.setImageResource(R.drawable.icon_muted);
        }

        rtcEngine.muteLocalAudioStream(iv.isSelected());
    }

    public void onSwitchCameraClicked(View view) {
        rtcEngine.switchCamera();
    }


    public void onEncCallClicked(View view) {
        finish();
    }

    /**
     * All three callbacks only hop to the UI thread, since they touch views.
     */
    private final IRtcEngineEventHandler eventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setupRemoteVideo(uid);
                    // Once remote video appears, the local preview container is shrunk to a 400 by
                    // 600 pixel window with 50-pixel left and bottom margins, and the remote view
                    // stays behind it.
                    RelativeLayout.LayoutParams  localLayoutParams=(RelativeLayout.LayoutParams)localVideoContainer.getLayoutParams();
                    localLayoutParams.width=400;
                    localLayoutParams.height=600;
                    localLayoutParams.leftMargin=50;
                    localLayoutParams.bottomMargin=50;
                    localVideoContainer.setLayoutParams(localLayoutParams);

                    waitingText.setVisibility(View.GONE);
                }
            });
        }



        @Override
        public void onUserOffline(int uid, int reason) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    removeRemoteView();
                }
            });
        }


        @Override
        public void onUserMuteVideo(final int uid, final boolean muted) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateRemoteMuteState(uid,muted);
                }
            });
        }

    };

    /**
     * Any creation failure is logged and rethrown as an unchecked exception, which propagates out
     * of startCall instead of continuing without an engine.
     */
    private void createEngine()
    {
        try {
            rtcEngine = RtcEngine.create(getBaseContext(), getString(R.string.private_app_id), eventHandler);
        }catch (Exception e)
        {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }

    private void configureVideo() {
        rtcEngine.enableVideo();
        rtcEngine.setVideoProfile(50, false);
    }

    private  void setupLocalVideo()
    {

        localVideoContainer = (FrameLayout) findViewById(R.id.local_video_view_container);
        SurfaceView surfaceV = RtcEngine.CreateRendererView(getBaseContext());
        surfaceV.setZOrderMediaOverlay(true);//此处确保本地SurfaceView郎远端SurfaceView上面显示
        localVideoContainer.addView(surfaceV);

        rtcEngine.setupLocalVideo(new VideoCanvas(surfaceV, 1, 0));//远程配置本地视频
    }

    private void joinChannel()
    {
        // The dynamic key is passed as the channel token, and a uid of 0 lets the engine assign
        // one.
        rtcEngine.joinChannel(dynamicKey, channelName, "Extra Optional Data", 0);
    }

    private void setupRemoteVideo(int uid)
    {
        FrameLayout container = (FrameLayout) findViewById(R.id.remote_video_view_container);
        // Only one remote view is kept: later first-frame events are ignored while a view exists,
        // and removeRemoteView empties the container so the next remote user can be shown.
        if (container.getChildCount() >= 1) {
            return;
        }

        SurfaceView surfaceV = RtcEngine.CreateRendererView(getBaseContext());
        container.addView(surfaceV);
        rtcEngine.setupRemoteVideo(new VideoCanvas(surfaceV, 1, uid));//远程配置远程视频

        // The uid tag lets updateRemoteMuteState act only on mute events from the user currently
        // shown.
        surfaceV.setTag(uid);
    }

    private void leaveChannel()
    {
        // the engine is not created when a permission was denied
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
        }
    }
    private void removeRemoteView()
    {
        // Clears every child, whichever uid went offline.
        FrameLayout container = (FrameLayout) findViewById(R.id.remote_video_view_container);
        container.removeAllViews();
    }

    private void updateRemoteMuteState(int uid, boolean muted) {
        FrameLayout container = (FrameLayout) findViewById(R.id.remote_video_view_container);
        SurfaceView surfaceView = (SurfaceView) container.getChildAt(0);
        // No view is shown before the first remote frame or after the remote user left.
        Object tag = surfaceView == null ? null : surfaceView.getTag();
        // Mute events for any other uid are ignored; the cast unboxes the tag set in
        // setupRemoteVideo.
        if (tag != null && (Integer) tag == uid) {
            surfaceView.setVisibility(muted ? View.GONE : View.VISIBLE);
            userClosedText.setVisibility(muted?View.VISIBLE:View.GONE);
        }
    }

    /**
     * Sends the call's end-time update; the reply is passed to onPostExecute and not examined
     * further.
     */
    class UpdateEndTimeTask extends AsyncTask<String,Integer,String>
    {
        @Override
        protected String doInBackground(String... strings) {

            return requestUpdateEndTime(strings);
        }

        @Override
        protected void onPostExecute(String s) {

            onUpdateEndTimeResult(s);
        }

        protected String requestUpdateEndTime(String... strings)
        {
            String url=getString(R.string.sever_url)+getString(R.string.UpdateEndTime);

            // The token is read from a new UserSession on the background thread, since this
            // activity keeps no session field.
            UserSession userSession=new UserSession(getApplication());
            String token=userSession.getToken();

            return apiClient.postLogDetails(url,token,logId,detailsId);
        }

        protected void onUpdateEndTimeResult(String s)
        {
            super.onPostExecute(s);
        }
    }
}
