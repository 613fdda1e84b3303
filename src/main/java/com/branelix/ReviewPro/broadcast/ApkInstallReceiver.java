/*
 * Reacts to a finished DownloadManager download by looking it up by id. Only when the status is
 * successful and the local file ends in .apk does it record the path and start the package
 * installer for it. Any other download, a failed one or a missing id returns without doing
 * anything.
 */
package com.branelix.ReviewPro.broadcast;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.branelix.ReviewPro.uitl.HobbeesPrefs;

import java.io.File;

/**
 * DownloadManager 下载完成：若下载成功且是 APK，把路径存到 HobbeesPrefs "downloadApk"
 * （ApkDownloadHelper.deleteStaleApk 据此清理旧包）并打开安装界面。
 */
public class ApkInstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 is the default when the extra is absent, so such broadcasts stop at the check below.
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (id == -1 || manager == null) {
            return;
        }
        String path = null;
        Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id));
        if (cursor != null) {
            // A query filtered by one id yields at most one row. An empty cursor or any status
            // other than successful leaves path null.
            if (cursor.moveToFirst()
                    && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                if (localUri != null) {
                    path = Uri.parse(localUri).getPath();
                }
            }
            cursor.close();
        }
        if (path == null || !path.endsWith(".apk")) {
            return;
        }
        HobbeesPrefs.getInstance().putString("downloadApk", path);

        File file = new File(path);
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        context.startActivity(install);
    }
}
