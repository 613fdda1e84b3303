/*
 * Submits emails on the forgotten-password screen without signing in. open() builds the screen
 * with no extras, and submit() types an email and presses the button. A known address makes the
 * screen finish with the sent toast. A blank address is rejected on the field, and an unknown one
 * gets the server's message while the screen stays open and its loading dialog closes.
 */
package com.branelix.ReviewPro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * J140: the forgotten-password screen, started as LoginActivity's forgot button does (no extras).
 */
public class ForgetPasswordActivityTest extends ServerTest {

    private ForgetPasswordActivity open() {
        return Robolectric.buildActivity(ForgetPasswordActivity.class, new Intent(app, ForgetPasswordActivity.class)).setup().get();
    }

    private void submit(ForgetPasswordActivity screen, String email) {
        ((EditText) screen.findViewById(R.id.et_forget_email)).setText(email);
        screen.findViewById(R.id.btn_forget_submit).performClick();
    }

    @Test
    public void knownEmailGetsTheResetMailAndReturnsToLogin() throws Exception {
        final ForgetPasswordActivity screen = open();
        // The padded address must still be accepted.
        submit(screen, " hr@branelix.test ");
        waitUntil(() -> screen.isFinishing());
        assertEquals(app.getString(R.string.forget_password_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyOrUnknownEmailStaysWithTheReason() throws Exception {
        final ForgetPasswordActivity screen = open();
        EditText email = (EditText) screen.findViewById(R.id.et_forget_email);
        submit(screen, "  ");
        assertEquals(app.getString(R.string.error_field_required), String.valueOf(email.getError()));
        // The blank address produces no toast, only the field error.
        assertNull(ShadowToast.getTextOfLatestToast());

        submit(screen, "nobody@branelix.test");
        // The earlier field error must be cleared by the next submit.
        assertNull(email.getError());
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The server's own message for an unregistered address is shown as the toast.
        assertEquals("该邮箱尚未注册", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // After the server's refusal the loading dialog must be dismissed.
        assertFalse(screen.loadingDialog.dialog.isShowing());
    }
}
