/*
 * Checks the start-up path against the real manifest and application class. It covers the
 * application's set-up, the launcher splash leading through navigate to login when no session is
 * stored, and navigate going straight to the main screen after a sign-in. next() polls the main
 * looper, since each screen starts the next one asynchronously.
 */
package com.branelix.ReviewPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.branelix.ReviewPro.activity.LoginActivity;
import com.branelix.ReviewPro.activity.MainActivity;
import com.branelix.ReviewPro.activity.NavigateActivity;
import com.branelix.ReviewPro.activity.SplashActivity;
import com.branelix.ReviewPro.app.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Locale;

/** J1 start-up, J13 splash, J14 navigate: the start path through the app's own classes. */
public class StartPathTest extends ServerTest {

    private Intent next() throws Exception {
        // A one-element array lets the lambda store the intent it took. The first queued start is
        // returned, so the order of starts matters.
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void startUpPreparesSocketAndChineseLocale() {
        assertTrue(app instanceof MyApplication);
        // The application's start-up must have set the static socket, the default locale and the
        // resource configuration to simplified Chinese.
        assertNotNull(MyApplication.socket);
        assertEquals("zh", Locale.getDefault().getLanguage());
        assertEquals(Locale.SIMPLIFIED_CHINESE, app.getResources().getConfiguration().locale);
    }

    @Test
    public void withoutSessionSplashLeadsThroughNavigateToLogin() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        // The launcher intent itself is passed, as the platform would start the splash.
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        Intent navigate = next();
        assertEquals(NavigateActivity.class.getName(), navigate.getComponent().getClassName());
        Robolectric.buildActivity(NavigateActivity.class, navigate).setup();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void storedSessionGoesStraightToMain() throws Exception {
        // signIn stores the session, so NavigateActivity, built without an intent, must choose the
        // main screen.
        signIn("hr@branelix.test");
        Robolectric.buildActivity(NavigateActivity.class).setup();
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }
}
