/*
 * Records microphone audio to an AMR file named after the sender, in the app's "audio" directory,
 * while the dialog is shown. A successful start launches two threads: one samples the amplitude
 * every 100 ms and sends a level to volumeHandler, which picks one of eight images; the other
 * counts seconds and sends them to timerHandler, which shows the seconds left once ten or fewer
 * remain. Dismissing the dialog stops the sampler, stops and releases the recorder, then ends the
 * counter. The title shows the reply name when one is given.
 */
package com.branelix.ReviewPro.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.uitl.BitmapUtils;

import java.io.File;

// 录音组件
public class VoiceRecordDialog extends android.support.v7.app.AppCompatDialog {
    /**
     * Starts recording from the microphone when shown and stops on dismiss. The recorder is
     * released there, or at once when it fails to start, and is not recreated.
     */
    private MediaRecorder recorder = new MediaRecorder(); // 录音器
    /**
     * Used to load the volume images.
     */
    private Context context;
    /**
     * The sender argument; the file is audio/<sender>.amr under getFilesDir.
     */
    private String fileName;
    /**
     * The title is changed only when this is non-empty; it must not be null, because onCreate
     * calls equals on it.
     */
    private String replyTo;
    /**
     * Volatile so the worker loops see the flags cleared on the main thread.
     */
    private volatile boolean sampling;
    private volatile boolean recording;

    private TextView durationView;
    private ImageView volumeView;

    public VoiceRecordDialog(Context context,final String sender,final String name) {
        super(context);
        this.context=context;
        this.replyTo=name;
        // mkdir creates a single level, which is enough because getFilesDir already exists.
        final File audioDir=new File(context.getFilesDir(),
                "audio");
        if (!audioDir.exists()) {
            audioDir.mkdir(); // 建立录音文件目录
        }
        this.fileName=sender;
        // 当录音机显示时，开始录音
        setOnShowListener(new DialogInterface.OnShowListener() {
            // MediaRecorder needs the source, then the format, then the encoder and file, before
            // prepare and start. On a failure the recorder is released and no thread starts.
            @Override
            public void onShow(DialogInterface dialog) {
                // 开始录音
                try {
                    //设置从麦克风采集声音
                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    //设置保存文件格式
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                    //设置声音编码格式
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                    //设置录音后文件存放的位置
                    recorder.setOutputFile(audioDir.getPath() + "/" + fileName + ".amr");
                    recorder.prepare(); //准备录音
                    recorder.start();   //开始录音

                } catch (Exception e) {
                    e.printStackTrace();
                    recorder.release();
                    // A null recorder tells the dismiss listener there is nothing to stop.
                    recorder = null;
                    return;
                }

                // 开启显示麦克风音量的线程
                sampling = true;
                // Both threads are created along with the dialog and can be started only once, so
                // the recording part of this path may succeed only once for each dialog.
                amplitudeThread.start();
                // 开启录音计时线程
                recording = true;
                timerThread.start();
            }
        });

        // 当录音机隐藏的时候，停止录音
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Null only after a failed start, when no thread was started.
                if (recorder != null) {
                    // 停止线程
                    sampling = false;
                    // The sampling thread ends (within 100 ms) before the recorder is released, so
                    // it never reads a released recorder.
                    try {
                        amplitudeThread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    try {
                        recorder.stop(); // 停止录音
                    } catch (RuntimeException e) {
                        // stop() throws when no audio has arrived yet, as on a release right after
                        // the long press.
                        e.printStackTrace();
                    }
                    recorder.release(); // 释放MediaRecorder，方便其它应用使用录音功能。

                    // Clearing the flag ends the timer loop at its next check, within 1 s.
                    recording = false;
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voicedialog);

        final ImageView recordView = (ImageView) findViewById(R.id.record);
        volumeView = (ImageView) findViewById(R.id.volume);
        durationView = (TextView) findViewById(R.id.duration);
        TextView title=(TextView)findViewById(R.id.title);
        if(!replyTo.equals("")){
            title.setText(getContext().getString(R.string.huifu)+" "+replyTo);
        }
    }

    /**
     * 响应函数
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 获取剩余时间
            int second = 60 - msg.what;
            // 把录音进度显示到界面
            String timeMessage;
            if (second <= 10) {
                timeMessage = String.valueOf(second);
            } else {
                timeMessage = "";
            }

            durationView.setText(timeMessage);
        }
    };

    /**
     * 录音时间计时器
     */
    Thread timerThread = new Thread(new Runnable() {
        @Override
        public void run() {
            // It goes back to 0 after 60 ticks, so the countdown repeats every minute.
            int count = 0;
            while (recording) {
                // 计数到60后重新开始
                if (count == 60) {
                    count = 0;
                }
                // The value is sent before it is incremented, so the first message carries 0.
                timerHandler.sendEmptyMessage(count++);

                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    });

    /**
     * Maps the level from the sampler to an image: 0 or 1 gives volume1, 7 gives volume7, and 8 or
     * more gives volume8. Each message reads a new bitmap.
     */
    @SuppressLint("HandlerLeak")
    private Handler volumeHandler =
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // 显示音量图像
                    if (msg.what <= 1) {
                        volumeView.setImageBitmap(BitmapUtils.readBitmap(context, R.drawable.volume1));
                    } else if (msg.what > 1 && msg.what <= 2) {
                        volumeView.setImageBitmap(BitmapUtils.readBitmap(context, R.drawable.volume2));
                    } else if (msg.what > 2 && msg.what <= 3) {
                        volumeView.setImageBitmap(BitmapUtils.readBitmap(context, R.drawable.volume3));
                    } else if (msg.what > 3 && msg.what <= 4) {
                        volumeView.setImageBitmap(BitmapUtils.readBitmap(context, R.drawable.volume4));
                    } else if (msg.what > 4 && msg.what <= 5) {
                        volumeView.setImageBitmap(BitmapUtils.readBitmap(context, R.drawable.volume5));
                    } else if (msg.what > 5 && msg.what <= 6) {
                        volumeView.setImageBitmap(BitmapUtils.readBitmap(context, R.drawable.volume6));
                    } else if (msg.what > 6 && msg.what <= 7) {
                        volumeView.setImageBitmap(BitmapUtils.readBitmap(context, R.drawable.volume7));
                    } else {
                        volumeView.setImageBitmap(BitmapUtils.readBitmap(context, R.drawable.volume8));
                    }
                }
            };

    /**
     * 显示麦克风音量线程
     */
    Thread amplitudeThread = new Thread(new Runnable() {

        @Override
        public void run() {
            int volume = 0;

            while (sampling) {

                // 把麦克风最大振幅换算为音量等级
                        volume = recorder.getMaxAmplitude() * 10 / 32768;
                volumeHandler.sendEmptyMessage(volume);

                try {
                    // This pause bounds how long the join in onDismiss waits.
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    });
}
