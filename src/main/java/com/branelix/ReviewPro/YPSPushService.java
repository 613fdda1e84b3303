/*
 * Does no work of its own: every start is accepted and nothing can bind to it.
 */
package com.branelix.ReviewPro;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service class handed to PushManager.initialize (beside YPSIntentService, which gets the
 * push callbacks); a plain started Service.
 */
public class YPSPushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY has Android recreate the service if its process is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
