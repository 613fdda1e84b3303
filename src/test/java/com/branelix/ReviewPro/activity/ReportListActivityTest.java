/*
 * Drives the person-report list against the test server. A signed-in account opens applicant a12's
 * detail and taps the "more" row, and the test builds the report list from the intent that tap
 * queued. Every purchase goes through buyRow, which taps a row and then confirms the dialog that
 * tap raises. The test buys first with no points and expects a refusal toast and no new screen. It
 * then grants points on the server, buys the same row again and expects the report screen with its
 * extras.
 */
package com.branelix.ReviewPro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReviewServer;

/** J144: all person reports of a12 (C002, four in the seed), opened from the detail's "more"; buying one needs points. */
public class ReportListActivityTest extends ServerTest {

    /**
     * The list must be measured and laid out first: findViewHolderForAdapterPosition returns null
     * for rows with no bound view, so an earlier call throws NullPointerException.
     */
    private static void buyRow(RecyclerView list, int row) {
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.rel_report_item).performClick();
        // Confirms the most recent dialog, which the row click has just shown; the positive button
        // sends the purchase.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void reportIsBoughtWithPointsThenOpened() throws Exception {
        signIn("boss@consult.test");
        ApplicantDetailActivity detail = Robolectric.buildActivity(ApplicantDetailActivity.class,
                new Intent(app, ApplicantDetailActivity.class).putExtra("applicantId", "a12")).setup().get();
        View more = detail.findViewById(R.id.ll_more_person);
        // The row turns visible only after the detail has loaded from the server, so a click made
        // before then would hit a hidden view.
        waitUntil(() -> more.getVisibility() == View.VISIBLE);
        more.performClick();
        ReportListActivity reports = Robolectric.buildActivity(ReportListActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        RecyclerView list = reports.findViewById(R.id.rv_reportlist);
        waitUntil(() -> list.getAdapter() != null);
        // Robolectric does not lay out views on its own. Measuring at exactly 480 by 1600 and
        // laying out binds view holders for all four rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        assertEquals(4, list.getAdapter().getItemCount());

        // 0 points: the server refuses and the report does not open
        buyRow(list, 1);
        // The refusal arrives later as a toast, so the test polls for that exact text instead of
        // reading the toast right after the click.
        waitUntil(() -> "报告点数不足".equals(ShadowToast.getTextOfLatestToast()));
        // getNextStartedActivity takes the intent off the queue. Null shows the refused purchase
        // started nothing, and the queue stays empty for the check after the grant.
        assertNull(shadowOf(reports).getNextStartedActivity());

        // Points are set on the server for company C002. The second tap on the same row is
        // expected to succeed only because of this grant.
        ReviewServer.grantPoints("C002", 30);
        buyRow(list, 1);
        // peek leaves the intent queued, so the next line can still take it and inspect it.
        waitUntil(() -> shadowOf(reports).peekNextStartedActivity() != null);
        Intent report = shadowOf(reports).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("rp12-2", report.getStringExtra("reportId"));
        assertEquals("a12", report.getStringExtra("applicationId"));
        // The type extra is the string "0", not an int, so getStringExtra is the call that reads
        // it.
        assertEquals("0", report.getStringExtra("type"));
        // With true as the default, the assertion fails if the extra is missing, so it proves
        // isUpdate was set to false explicitly.
        assertFalse(report.getBooleanExtra("isUpdate", true));

        reports.findViewById(R.id.iv_back).performClick();
        // Tapping back sets result code 1012 for the screen that started the list.
        assertEquals(1012, shadowOf(reports).getResultCode());
    }
}
