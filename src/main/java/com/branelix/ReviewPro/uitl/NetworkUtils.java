/*
 * Tells whether the device has a connected active network; a missing service and no active network
 * both count as offline.
 */
package com.branelix.ReviewPro.uitl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * 是否有已连接的网络（需要 ACCESS_NETWORK_STATE 权限）
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no default network, which also returns
        // false.
        return info != null && info.isConnected();
    }
}
