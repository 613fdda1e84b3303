/*
 * Tests the interview edit screen on an applicant seeded on the server. openChange signs in and
 * opens a12's detail, then waits for its interview title to fill. It then clicks edit and builds
 * ChangeInterviewActivity from the intent given to startActivityForResult, keeping the detail and
 * that intent in fields. One test saves a remark and hands the result back to the detail. The
 * other enters a past time and expects an error toast with the screen still open.
 */
package com.branelix.ReviewPro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J145 / J97: the scheduled interview of a12 (C002, "First round" in five days) changed from the detail's edit button. */
public class ChangeInterviewActivityTest extends ServerTest {

    private ApplicantDetailActivity detail;
    /**
     * The started intent is kept so receiveResult can match the returned result to the request the
     * detail made.
     */
    private Intent started;

    private ChangeInterviewActivity openChange() throws Exception {
        signIn("boss@consult.test");
        detail = Robolectric.buildActivity(ApplicantDetailActivity.class,
                new Intent(app, ApplicantDetailActivity.class).putExtra("applicantId", "a12")).setup().get();
        TextView title = detail.findViewById(R.id.tv_interviewdetail_title);
        // A non-empty title shows the detail's data has arrived before the edit button is clicked.
        waitUntil(() -> title.getText().length() > 0);
        detail.findViewById(R.id.modify_interview).performClick();
        started = shadowOf(detail).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ChangeInterviewActivity.class, started).setup().get();
    }

    @Test
    public void changedInterviewIsSavedAndShownInTheDetail() throws Exception {
        ChangeInterviewActivity change = openChange();
        assertEquals("First round", ((EditText) change.findViewById(R.id.tv_interview_who)).getText().toString());
        assertEquals("Grace Chen", ((TextView) change.findViewById(R.id.tv_interviewer)).getText().toString());
        ((EditText) change.findViewById(R.id.et_remark)).setText("Bring a laptop");
        change.findViewById(R.id.iv_btn_ok).performClick();
        waitUntil(change::isFinishing);
        assertEquals(1006, shadowOf(change).getResultCode());

        // The detail receives the same code and result intent that the edit screen set, and must
        // then show the new remark.
        shadowOf(detail).receiveResult(started, 1006, shadowOf(change).getResultIntent());
        assertEquals("Bring a laptop", ((TextView) detail.findViewById(R.id.tv_interviewdetail_remark)).getText().toString());
    }

    @Test
    public void pastTimeIsNotSaved() throws Exception {
        ChangeInterviewActivity change = openChange();
        ((TextView) change.findViewById(R.id.tv_time)).setText("2000-01-01 10:00");
        change.findViewById(R.id.iv_btn_ok).performClick();
        // No wait is used, so the past time must be rejected at once by the click itself.
        assertEquals(change.getString(R.string.timeerror), ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());
    }
}
