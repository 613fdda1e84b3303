/*
 * Exercises the settings screen, opened with no extras as its caller opens it. One test taps each
 * navigation row in turn and checks which activity it starts, taking the queued intent each time.
 * Both logout tests confirm the same dialog and differ only in the server's answer. With a live
 * session, logout ends the session on the server, clears the stored token and the push channel,
 * and returns to login. With a session already ended on the server, the refusal appears as a toast
 * and nothing stored locally changes.
 */
package com.branelix.ReviewPro.activity;

import android.content.Intent;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.ScreenTest;
import com.branelix.ReviewPro.uitl.AppPrefs;
import com.branelix.ReviewPro.uitl.ReviewApiClient;
import com.branelix.ReviewPro.uitl.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J57-J60: the settings screen, started as the Me tab's settings row does (no extras). */
public class SettingsActivityTest extends ScreenTest {

    /**
     * Builds a new activity on every call, so each test starts with an empty started-activity
     * queue.
     */
    private SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
    }

    @Test
    public void rowsOpenTheirScreens() {
        signIn("hr@branelix.test");
        SettingsActivity settings = open();
        // rows and screens are parallel arrays: the row at index i must open the screen at the
        // same index.
        int[] rows = {R.id.rel_setting_changepassword, R.id.rel_setting_langage, R.id.rel_setting_about};
        Class<?>[] screens = {ChangepasswordActivity.class, ChangeLanguage.class, AboutUsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass checks only the
            // row just tapped.
            assertEquals(screens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void logoutEndsTheSessionAtTheServerAndHereAndGoesToLogin() throws Exception {
        String token = signIn("hr@branelix.test");
        // A channel id is stored first so that its removal can be checked after logout.
        new AppPrefs(app).putString("channelId", "channel-42"); // as LoginActivity stores the push id
        final SettingsActivity settings = open();
        settings.findViewById(R.id.rel_setting_logout).performClick();
        // Logout asks for confirmation first, and the button is found by the platform's OK label.
        tapInDialog(app.getString(android.R.string.ok));
        // The lambda can capture only effectively final locals, so a one-element array carries the
        // intent out of it.
        final Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the intent the poll took; calling
        // getNextStartedActivity again afterwards would return null.
        waitUntil(() -> (next[0] = shadowOf(settings).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        // With FLAG_ACTIVITY_CLEAR_TOP, login replaces the screens above it in the task instead of
        // stacking on top of them.
        assertTrue((next[0].getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertNull(new UserSession(app).getToken());
        assertNull(new AppPrefs(app).getString("channelId"));
        // Checks the server side of logout: the old token is sent to another endpoint, and its
        // reply is expected to carry Code 2.
        assertTrue(new ReviewApiClient(app).postEmptyBody(url(R.string.getCompanyList), token).contains("\"Code\":2"));
    }

    @Test
    public void logoutTheServerRefusesKeepsTheSessionAndSaysWhy() throws Exception {
        String token = signIn("hr@branelix.test");
        // Logging out through the API client first makes the screen's own logout request fail,
        // which gives this test its refusal. Null is passed as the device id.
        new ReviewApiClient(app).sendDeviceId(url(R.string.LogOut_url), token, null); // the session ended elsewhere
        final SettingsActivity settings = open();
        settings.findViewById(R.id.rel_setting_logout).performClick();
        tapInDialog(app.getString(android.R.string.ok));
        // The toast appears only once the server's reply is handled, so the test waits for any
        // toast and then checks its text.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("登录已失效, 请重新登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());
        // On refusal the token stays stored, the screen stays open and login is not started.
        assertNotNull(new UserSession(app).getToken());
        assertFalse(settings.isFinishing());
    }
}
