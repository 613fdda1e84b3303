/*
 * Covers push registration and notification taps. runNextService takes the services the login
 * screen started, in order, and runs only YPSIntentService, so the test can check the order.
 * clickNotification runs that service with a notification-click action and returns the Activity it
 * starts. Registration must leave a client id in AppPrefs, which a successful login copies under
 * channelId.
 */
package com.branelix.ReviewPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.branelix.ReviewPro.activity.LoginActivity;
import com.branelix.ReviewPro.activity.MainActivity;
import com.branelix.ReviewPro.activity.NavigateActivity;
import com.branelix.ReviewPro.uitl.AppPrefs;
import com.igexin.sdk.GTIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J2 push registration and client id, J3 opening the app from a push notification. */
public class YPSIntentServiceTest extends ServerTest {

    /** Runs the next service the app started, as Android would. */
    private Class<?> runNextService() throws Exception {
        Intent intent = shadowOf(app).getNextStartedService();
        Class<?> service = Class.forName(intent.getComponent().getClassName());
        if (service == YPSIntentService.class) {
            // create then startCommand with flags 0 and start id 1, as the platform's first start
            // would.
            Robolectric.buildService(YPSIntentService.class, intent).create().startCommand(0, 1);
        }
        return service;
    }

    @Test
    public void loginScreenRegistersForPushAndKeepsTheClientIdForLogout() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The push service must be started before the intent service.
        assertEquals(YPSPushService.class, runNextService());
        assertEquals(YPSIntentService.class, runNextService());
        String clientId = new AppPrefs(app).getString("clientid");
        assertNotNull(clientId);

        ((EditText) login.findViewById(R.id.username)).setText("hr@branelix.test");
        ((EditText) login.findViewById(R.id.password)).setText("123456");
        login.findViewById(R.id.sign_in_button).performClick();
        // The login screen finishing marks a successful sign-in. Only then is channelId compared.
        waitUntil(login::isFinishing);
        // the id sent with the logout request
        assertEquals(clientId, new AppPrefs(app).getString("channelId"));
    }

    private Intent clickNotification() {
        // Built fresh on each call, so what it starts reflects the session stored at that moment.
        Robolectric.buildService(YPSIntentService.class, new Intent(GTIntentService.ACTION_NOTIFICATION_CLICKED)).create().startCommand(0, 1);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void notificationOpensMainWhenSignedInElseNavigate() {
        assertEquals(NavigateActivity.class.getName(), clickNotification().getComponent().getClassName());
        signIn("lead@branelix.test");
        Intent main = clickNotification();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The start comes from a service context, so the intent must carry FLAG_ACTIVITY_NEW_TASK.
        assertNotEquals(0, main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
