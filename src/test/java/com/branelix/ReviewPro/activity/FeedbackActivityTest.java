/*
 * Sends feedback from a signed-in account through the feedback screen. Filled text is sent and the
 * screen closes with the server's reply as a toast, while blank text is refused on the field
 * without being sent.
 */
package com.branelix.ReviewPro.activity;

import android.content.Intent;
import android.widget.EditText;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class FeedbackActivityTest extends ServerTest {

    /** Started as MineFragment's feedback row does: no extras. */
    private FeedbackActivity open() {
        return Robolectric.buildActivity(FeedbackActivity.class, new Intent(app, FeedbackActivity.class)).setup().get();
    }

    @Test
    public void sendsTheFeedbackAndShowsTheServersAnswer() throws Exception {
        signIn("hr@branelix.test");
        final FeedbackActivity activity = open();
        ((EditText) activity.findViewById(R.id.et_feedback)).setText("  面试日历希望能按周显示  ");
        activity.findViewById(R.id.btn_feedback_send).performClick();
        // Sending is asynchronous, so the test waits for the screen to finish before reading the
        // toast.
        waitUntil(activity::isFinishing);
        assertEquals("感谢您的反馈, 我们会尽快处理", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blankFeedbackIsRefusedOnTheFieldAndNotSent() throws Exception {
        signIn("hr@branelix.test");
        FeedbackActivity activity = open();
        EditText field = (EditText) activity.findViewById(R.id.et_feedback);
        // Spaces alone count as blank: the field shows the required error, no dialog is opened and
        // the screen stays open.
        field.setText("   ");
        activity.findViewById(R.id.btn_feedback_send).performClick();
        assertEquals(activity.getString(R.string.error_field_required), String.valueOf(field.getError()));
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
    }
}
