/*
 * Downloads the file at the intent's url into files/new.apk on the service's worker thread and
 * reports progress through the intent's ResultReceiver. A percentage is sent only when it changes,
 * and it is capped at 99 while bytes are still arriving. On any exception the failure is only
 * logged and no 100 is sent, so the receiver is never told to install a partial file.
 */
package com.branelix.ReviewPro.broadcast;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 下载新版 APK 到应用自己的 files/new.apk，进度（0-100）通过 receiver 以 UPDATE_PROGRESS 回报。
 * 100 只在文件写完并关闭后发送一次，收到 100 的一方随即安装该文件。
 */
public class DownloadService extends IntentService {
    public static final int UPDATE_PROGRESS = 8344;

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("url");
        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        File file = new File(getFilesDir(), "new.apk");
        try {
            URLConnection connection = new URL(url).openConnection();
            connection.connect();
            // getContentLength is -1 when the server sends no length. In that case no intermediate
            // progress goes out, only the final 100.
            long length = connection.getContentLength();
            file.getParentFile().mkdirs();
            InputStream input = connection.getInputStream();
            OutputStream output = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long total = 0;
                int last = -1;
                int count;
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                    total += count;
                    if (length > 0) {
                        // For example, 4096 of 8192 bytes gives 4096*100/8192 = 50. total is a
                        // long, so the multiplication does not overflow, and the cap at 99 keeps a
                        // body longer than announced from reporting 100 early.
                        int progress = (int) Math.min(99, total * 100 / length);
                        if (progress != last) {
                            last = progress;
                            sendProgress(receiver, progress);
                        }
                    }
                }
            } finally {
                output.close();
                input.close();
            }
            sendProgress(receiver, 100);
        } catch (Exception e) {
            Log.e("DownloadService", "download failed: " + url, e);
        }
    }

    private void sendProgress(ResultReceiver receiver, int progress) {
        Bundle resultData = new Bundle();
        resultData.putInt("progress", progress);
        receiver.send(UPDATE_PROGRESS, resultData);
    }
}
