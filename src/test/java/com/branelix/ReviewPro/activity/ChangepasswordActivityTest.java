/*
 * Tests the password change screen against the server. open signs in, stores the account under
 * "Email" in AppPrefs and builds the screen. submit fills the three fields and clicks submit.
 * signsInWith logs in through ReviewApiClient and looks for Code 0 in the raw reply. The success
 * test restores the seeded password in finally so later sign-ins still work. The other test walks
 * three local mistakes and then a server-refused original password, and checks the old password
 * still signs in.
 */
package com.branelix.ReviewPro.activity;

import android.content.Intent;
import android.widget.EditText;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.ScreenTest;
import com.branelix.ReviewPro.uitl.AppPrefs;
import com.branelix.ReviewPro.uitl.ReviewApiClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J61: change password, started as the settings and Me rows do (no extras); writer@bulk.test's password is put back. */
public class ChangepasswordActivityTest extends ScreenTest {

    private ChangepasswordActivity screen;

    private String open() {
        // The token is kept because the finally block needs it to change the password back.
        String token = signIn("writer@bulk.test");
        new AppPrefs(app).putString("Email", "writer@bulk.test"); // as LoginActivity stores the account
        screen = Robolectric.buildActivity(ChangepasswordActivity.class, new Intent(app, ChangepasswordActivity.class)).setup().get();
        return token;
    }

    private void submit(String original, String fresh, String confirm) {
        ((EditText) screen.findViewById(R.id.et_Original_Password)).setText(original);
        ((EditText) screen.findViewById(R.id.et_New_Password)).setText(fresh);
        ((EditText) screen.findViewById(R.id.et_Confirm_New_Password)).setText(confirm);
        screen.findViewById(R.id.btn_changepsw_submit).performClick();
    }

    private boolean signsInWith(String password) {
        // The reply is searched as plain text for a zero Code instead of being parsed.
        return new ReviewApiClient(app).login(url(R.string.login_url), "writer@bulk.test", password, null, "zh-Hans").contains("\"Code\":0");
    }

    @Test
    public void newPasswordIsSetAtTheServer() throws Exception {
        String token = open();
        // The new password has spaces around it while the confirmation has none, and sign-in with
        // the bare value must then work, so the screen has to trim before comparing and sending.
        submit("123456", " abcdef ", "abcdef");
        try {
            waitUntil(screen::isFinishing);
            assertEquals(app.getString(R.string.success), ShadowToast.getTextOfLatestToast());
            assertTrue(signsInWith("abcdef"));
            assertFalse(signsInWith("123456"));
        } finally { // the seeded password back
            new ReviewApiClient(app).changePassword(url(R.string.ChangePassword_url), "writer@bulk.test", "abcdef", "123456", token);
        }
    }

    @Test
    public void mistakesAreNamedAndNothingChanges() throws Exception {
        open();
        // A new password of only spaces must count as empty.
        submit("123456", "  ", "");
        assertEquals(app.getString(R.string.Password_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        // These mistakes are caught on the screen, so each toast is read right after the click
        // with no wait.
        submit("123456", "123456", "123456");
        assertEquals(app.getString(R.string.cannot_be_the_same), ShadowToast.getTextOfLatestToast());
        submit("123456", "abcdef", "abcdeg");
        assertEquals(app.getString(R.string.Two_different_passwords), ShadowToast.getTextOfLatestToast());
        submit("654321", "abcdef", "abcdef"); // wrong original password: the server says so
        // This mistake is only found by the server, so the test polls until the server's message
        // shows as a toast.
        waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // The seeded password must still work after all the refused attempts.
        assertTrue(signsInWith("123456"));
    }
}
