/*
 * Checks the report screen for application a12. A bought report opens from the detail's personal
 * report grid and shows the served HTML, while one that was not bought shows only the server's
 * refusal. The content is read from the web view's last loadDataWithBaseURL call, which
 * Robolectric records instead of rendering.
 */
package com.branelix.ReviewPro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J143: a report shown from the server; only a bought one is shown. Seed: a12 of C002, rp12-1 bought, rp12-3 not. */
public class ReportActivityTest extends ServerTest {

    @Test
    public void boughtReportOpensFromTheDetailAndReturns1010() throws Exception {
        signIn("boss@consult.test");
        ApplicantDetailActivity detail = Robolectric.buildActivity(ApplicantDetailActivity.class,
                new Intent(app, ApplicantDetailActivity.class).putExtra("applicantId", "a12")).setup().get();
        GridView personReports = detail.findViewById(R.id.GV_geren);
        waitUntil(() -> personReports.getAdapter() != null);
        // Grid item 0 is the bought report, and no view is needed for the click, so null is
        // passed.
        personReports.performItemClick(null, 0, 0);
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        WebView page = report.findViewById(R.id.wv_report);
        // The page text arrives only after a request, so the test waits until data has been loaded
        // into the web view.
        waitUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Ability report"));
        report.findViewById(R.id.iv_back).performClick();
        assertTrue(report.isFinishing());
        assertEquals(1010, shadowOf(report).getResultCode());
    }

    @Test
    public void reportNotBoughtIsRefused() throws Exception {
        signIn("boss@consult.test");
        // These are the extras the detail screen would send. The server refuses rp12-3 with
        // 报告尚未购买, so nothing is ever loaded into the web view.
        Intent intent = new Intent(app, ReportActivity.class).putExtra("applicationId", "a12").putExtra("reportId", "rp12-3")
                .putExtra("type", "0").putExtra("isUpdate", false);
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("报告尚未购买", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf((WebView) report.findViewById(R.id.wv_report)).getLastLoadDataWithBaseURL());
    }
}
