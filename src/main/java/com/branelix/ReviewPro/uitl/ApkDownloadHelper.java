/*
 * Keeps a download-complete broadcast receiver registered and deletes a previously downloaded APK
 * once that APK is no longer newer than the installed app. register creates an ApkInstallReceiver
 * for DownloadManager.ACTION_DOWNLOAD_COMPLETE and stores it in a static field, so unregister can
 * remove the same object later. deleteStaleApk reads the stored APK path from HobbeesPrefs and
 * parses the archive. It keeps the file only when the archive is this app's package with a higher
 * versionCode.
 */
package com.branelix.ReviewPro.uitl;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.branelix.ReviewPro.broadcast.ApkInstallReceiver;

import java.io.File;

public class ApkDownloadHelper {
    /**
     * Shared by register and unregister; unregister does nothing until register has run at least
     * once.
     */
    private static ApkInstallReceiver receiver;

    public static void register(Context context) {
        receiver = new ApkInstallReceiver();
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        context.registerReceiver(receiver, intentFilter);
    }

    public static void unregister(Context context) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }


    /**
     * 获取APK的Info
     *
     * @param archiveFilePath apk的路径
     * @return packageInfo or null
     */
    private static PackageInfo getApkPackageInfo(Context context, String archiveFilePath) {
        PackageManager pm = context.getPackageManager();
        // Returns null when the file cannot be parsed as a package, and isNewerVersion treats null
        // as not newer.
        return pm.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES);
    }


    /**
     * 是否更新版本
     */
    private static boolean isNewerVersion(PackageInfo info, Context context) {
        if (info == null) {
            return false;
        }

        String packageName = context.getPackageName();
        if (packageName.equals(info.packageName)) {
            PackageInfo localpkg;
            try {
                localpkg = context.getPackageManager().getPackageInfo(packageName, 0);
                // Example: an archive versionCode of 12 against an installed 11 gives true and the
                // file is kept; 11 against 11 gives false and the file is deleted.
                if (info.versionCode > localpkg.versionCode) {
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 删除旧版APK
     */
    public static void deleteStaleApk(Context context) {
        // Reads HobbeesPrefs' static preferences, so HobbeesPrefs.init must have run before this
        // call.
        String path = HobbeesPrefs.getInstance().getString("downloadApk", null);
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                PackageInfo packageInfo = getApkPackageInfo(context, path);

                if (!isNewerVersion(packageInfo, context)) {
                    file.delete();
                    Log.e("----", "已删除");
                }
            }
        }
    }
}
