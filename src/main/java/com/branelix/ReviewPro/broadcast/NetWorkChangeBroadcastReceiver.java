/*
 * Nothing is stored or sent. The answer lives only on the intent object passed in, and it is
 * computed from NetworkUtils at the moment the broadcast arrives.
 */
package com.branelix.ReviewPro.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.branelix.ReviewPro.uitl.NetworkUtils;

/**
 * 网络变化广播：在收到的 intent 上写入 extra "Network" = "ok"（有网）或 "no"（无网），
 * 子类调用 super.onReceive 之后读取它。
 */
public class NetWorkChangeBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.putExtra("Network", NetworkUtils.isNetworkAvailable(context) ? "ok" : "no");
    }
}
