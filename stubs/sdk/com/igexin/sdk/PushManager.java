// Stand-in for the Getui push SDK's PushManager: starts the app's push service and its callback service.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

public class PushManager {

    private static final PushManager instance = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return instance;
    }

    /** Starts the app's own push service. */
    public void initialize(Context context, Class<?> userPushService) {
        // Only starts the service; the Getui SDK also connects to its push servers here.
        context.startService(new Intent(context, userPushService));
    }

    /** Starts the app's GTIntentService subclass, which then receives the client id and online state. */
    public void registerPushIntentService(Context context, Class<? extends GTIntentService> userIntentService) {
        context.startService(new Intent(context, userIntentService));
    }
}
