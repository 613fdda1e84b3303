/*
 * Drives the custom-report screen for application a20 against the stub review server. open() signs
 * in, starts the screen and waits for its two category tabs; the tests then tap rows, select-all
 * buttons and the submit and pay popup. Every row or button lookup goes through page(), which
 * idles the main looper and then finds the shown pager fragment by its switcher tag. The selection
 * set on CustomizeReportActivity is static and is cleared after each test. Purchase tests grant
 * points to C004 or cut server endpoints, and any cut endpoint is restored in a finally block.
 */
package com.branelix.ReviewPro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.ServerTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.ReviewServer;

/**
 * J127-J130: a person report for a20 (C004, 0 points) built from the seed's person interfaces: tab 能力 (逻辑推理 5,
 * 语言理解 5) and tab 性格 (性格特质 8). Started as the applicant detail's "person" choice does.
 */
public class CustomizeReportActivityTest extends ServerTest {

    private CustomizeReportActivity open() throws Exception {
        signIn("olivia@northwind.test");
        // The extras are the ones the applicant detail sends. setup() runs create, start and
        // resume.
        CustomizeReportActivity screen = Robolectric.buildActivity(CustomizeReportActivity.class,
                new Intent(app, CustomizeReportActivity.class).putExtra("applcantionId", "a20").putExtra("reportType", "0")).setup().get();
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        // The categories come from the server asynchronously, so open() returns only after both
        // tabs exist.
        waitUntil(() -> tabs.getTabCount() == 2);
        return screen;
    }

    @After
    public void clearSelection() {
        // selectedInterfaces is static, so without this a selection from one test would still
        // count in the next and change its totals and tab counts.
        CustomizeReportActivity.selectedInterfaces.clear();
    }

    /** The shown page of the pager (pages are rebuilt after every change). */
    private static View page(CustomizeReportActivity screen) {
        // Idling 100 ms lets the pager finish rebuilding its fragments after a change. Without it
        // the lookup could reach a fragment whose view is gone or not yet created.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The tag has the form "android:switcher:<pager id>:<position>", as a FragmentPagerAdapter
        // names its fragments. selectedPage supplies the position, so the page returned follows
        // the screen's own current tab.
        return screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPage + ":" + screen.selectedPage).getView();
    }

    /**
     * getChildAt counts only the laid-out children, so row must be a visible row of the current
     * page.
     */
    private static void tapItem(CustomizeReportActivity screen, int row) {
        ((RecyclerView) page(screen).findViewById(R.id.recyclerView)).getChildAt(row).findViewById(R.id.rel_item_custom).performClick();
    }

    private static String text(CustomizeReportActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String tab(CustomizeReportActivity screen, int i) {
        return ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(i).getText().toString();
    }

    @Test
    public void categoriesOfTheReportTypeBecomeTabs() throws Exception {
        CustomizeReportActivity screen = open();
        // With nothing selected, each tab label ends in (0), and the first page lists its two
        // interfaces.
        assertEquals("能力(0)", tab(screen, 0));
        assertEquals("性格(0)", tab(screen, 1));
        assertEquals(2, ((RecyclerView) page(screen).findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void itemsAndWholeTabsAreSelectedWithTotals() throws Exception {
        CustomizeReportActivity screen = open();
        // Selecting one 5-point row of the 能力 tab makes the totals 1 item and 5 points, and that
        // tab's label becomes 能力(1).
        tapItem(screen, 1);
        assertEquals("1", text(screen, R.id.tv_toatel));
        assertEquals("5", text(screen, R.id.tv_nums));
        assertEquals("能力(1)", tab(screen, 0));
        ((ViewPager) screen.findViewById(R.id.viewPage)).setCurrentItem(1);
        // Select-all on the 性格 page adds its only interface, worth 8 points. That gives 2 items
        // and 5 + 8 = 13 points.
        page(screen).findViewById(R.id.ibtn_selectAll).performClick();
        assertEquals("2", text(screen, R.id.tv_toatel));
        assertEquals("13", text(screen, R.id.tv_nums));
        assertEquals("性格(1)", tab(screen, 1));
        // A second press takes the whole tab off again, leaving only the earlier 能力 row as 1 item.
        page(screen).findViewById(R.id.ibtn_selectAll).performClick();
        assertEquals("1", text(screen, R.id.tv_toatel));
        assertEquals("性格(0)", tab(screen, 1));
    }

    @Test
    public void reportIsRenamed() throws Exception {
        CustomizeReportActivity screen = open();
        screen.findViewById(R.id.iv_custum).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edt_name)).setText("  Leo fit  ");
        dialog.findViewById(R.id.tv_ok).performClick();
        assertEquals("Leo fit", text(screen, R.id.tv_title));
    }

    /** Selects the first item, names the report, and pays in the buy dialog. */
    private PopupWindow buy(CustomizeReportActivity screen, String name) {
        // Row 0 is 逻辑推理 at 5 points. The popup must echo the title, that content and that price
        // before pay is pressed.
        tapItem(screen, 0);
        ((TextView) screen.findViewById(R.id.tv_title)).setText(name);
        screen.findViewById(R.id.rel_submit).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View dialog = popup.getContentView();
        assertEquals(name, ((TextView) dialog.findViewById(R.id.tv_payreport_name)).getText().toString());
        assertEquals("逻辑推理", ((TextView) dialog.findViewById(R.id.tv_payreport_content)).getText().toString());
        assertEquals("5", ((TextView) dialog.findViewById(R.id.tv_pay)).getText().toString());
        dialog.findViewById(R.id.tv_pay_submit).performClick();
        return popup;
    }

    @Test
    public void boughtReportOpensAndItsReturnAsksTheDetailToReload() throws Exception {
        CustomizeReportActivity screen = open();
        // Grants exactly the 5 points the selected row costs, so the points check passes.
        ReviewServer.grantPoints("C004", 5);
        buy(screen, "Leo reasoning");
        // The report screen is started only after the server calls return, so the test polls for a
        // started-for-result intent.
        waitUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("a20", started.intent.getStringExtra("applicationId"));
        assertEquals("0", started.intent.getStringExtra("type"));
        // The default is true, so this passes only if isUpdate is present and false.
        assertFalse(started.intent.getBooleanExtra("isUpdate", true));

        // The started intent is fed to a real ReportActivity, so the HTML it loads can be checked
        // for the bought interface's name.
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, started.intent).setup().get();
        WebView page = report.findViewById(R.id.wv_report);
        waitUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("逻辑推理"));
        report.findViewById(R.id.iv_back).performClick();
        // Hands the report's result back to the custom screen, as the framework would on return.
        // The screen then sets result code 1011 and finishes.
        shadowOf(screen).receiveResult(started.intent, shadowOf(report).getResultCode(), shadowOf(report).getResultIntent());
        assertEquals(1011, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutPointsNoReportOpens() throws Exception {
        CustomizeReportActivity screen = open();
        // No points were granted, so the purchase fails. The screen finishes with the shortage
        // toast, starts nothing, and its first broadcast is applicantDetail_refersh.
        buy(screen, "Leo unpaid");
        waitUntil(screen::isFinishing);
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("报告点数不足", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("applicantDetail_refersh", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void cutOffSubmitOrPointsCheckClosesTheLoadingAndSaysSo() throws Exception {
        CustomizeReportActivity screen = open();
        tapItem(screen, 0);
        // Each endpoint is cut in turn: first the submit call, then the points check.
        for (String endpoint : new String[]{"InsertCustomReport", "IsEnoughReportPoints"}) {
            // Clearing toasts makes the wait below see only this round's toast.
            ShadowToast.reset();
            ReviewServer.cut(endpoint, true);
            try {
                screen.findViewById(R.id.rel_submit).performClick();
                shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_pay_submit).performClick();
                waitUntil(() -> ShadowToast.getLatestToast() != null);
            } finally {
                // Restores the endpoint even if the wait fails, so later rounds and tests see a
                // working server.
                ReviewServer.cut(endpoint, false);
            }
            assertEquals(app.getString(R.string.internet_error), ShadowToast.getTextOfLatestToast());
            // After either failure the loading dialog must no longer be showing.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void nothingSelectedIsNotBought() throws Exception {
        CustomizeReportActivity screen = open();
        // With nothing selected, submit only toasts and never opens the pay popup.
        screen.findViewById(R.id.rel_submit).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getLatestPopupWindow());
    }
}
