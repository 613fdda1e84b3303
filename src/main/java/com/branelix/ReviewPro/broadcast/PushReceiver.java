/*
 * Keeps the last client id in a process-wide static field. A broadcast without the clientid extra
 * leaves the previous value in place, and the field is null until one arrives.
 */
package com.branelix.ReviewPro.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 推送广播接收器：记下推送服务下发的 client id（YPSIntentService.onReceiveClientId 或广播 extra "clientid"），
 * 登录时存为 "channelId"，退出登录时上传。
 */
public class PushReceiver extends BroadcastReceiver {
    public static String channelIdString;

    @Override
    public void onReceive(Context context, Intent intent) {
        String clientId = intent.getStringExtra("clientid");
        if (clientId != null) {
            channelIdString = clientId;
        }
    }
}
