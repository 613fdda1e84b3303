/*
 * Handles callbacks from the push SDK's intent service. When a client id arrives, it is saved in
 * preferences under "clientid" and copied into the static PushReceiver.channelIdString. When a
 * notification is tapped, it opens MainActivity if a saved token is non-empty, otherwise
 * NavigateActivity. The other callbacks shown have empty bodies.
 */
package com.branelix.ReviewPro;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.branelix.ReviewPro.activity.MainActivity;
import com.branelix.ReviewPro.activity.NavigateActivity;
import com.branelix.ReviewPro.broadcast.PushReceiver;
import com.branelix.ReviewPro.uitl.AppPrefs;

public class YPSIntentService extends GTIntentService {

    /**
     * Created lazily by whichever of the two callbacks runs first, then reused by both.
     */
    public AppPrefs prefs;

    @Override
    public void onReceiveServicePid(Context context, int pid) {

    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {

        Log.e("GTIntentService", "onReceiveClientId -> " + "clientid = " + clientId);

        if (prefs == null) {
            prefs = new AppPrefs(context);
        }
        // The id is kept in two places: persisted for later launches, and in a static field for
        // code reading it during this run.
        prefs.putString("clientid", clientId);
        PushReceiver.channelIdString = clientId;
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {

    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {
        if (prefs == null) {
            prefs = new AppPrefs(context);
        }
        String token = prefs.getString(context.getString(R.string.preference_token));
        // A null or empty token counts as not logged in and sends the user to NavigateActivity.
        if (token != null && !token.equals("") && !token.isEmpty()) {
            // 登录过
            // 进MainActivity
            Intent intent = new Intent(context,MainActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because the context here is the service, not an
            // Activity, so there is no task to start into.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            // 没登录过
            // 进NavigateActivity
            Intent intent = new Intent(context,NavigateActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
