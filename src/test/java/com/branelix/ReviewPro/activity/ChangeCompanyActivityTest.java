/*
 * Checks the company switcher against the test server. The first test signs in an account with two
 * companies and clicks the row with one company's name. It waits for the screen to finish, then
 * checks result code 1003, the returned name, the name kept in UserSession and a broadcast with
 * action "MainActity" and msg "change". The second test runs the adapter's ChangeCompanyTask
 * directly for a company the account is refused. It checks that the latest dialog is closed and
 * the screen stays open.
 */
package com.branelix.ReviewPro.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.ServerTest;
import com.branelix.ReviewPro.adapter.CompanyAdapter;
import com.branelix.ReviewPro.uitl.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChangeCompanyActivityTest extends ServerTest {

    @Test
    public void tappingACompanySwitchesToItAndReturnsItsName() throws Exception {
        signIn("admin@branelix.test"); // admin of C001, member of C002
        // as MineFragment does: startActivityForResult(ChangeCompanyActivity, 10000), no extras
        final ChangeCompanyActivity activity = Robolectric.buildActivity(ChangeCompanyActivity.class,
                new Intent(app, ChangeCompanyActivity.class)).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.rlview_company);
        // The adapter is set only once the company list has loaded, so its presence marks the end
        // of the load.
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        // The list gets a fixed 480 by 800 size and is laid out, so its rows exist as views that
        // findViewsWithText can search.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        ArrayList<View> rows = new ArrayList<>();
        // Views whose text contains the name are collected, and the first match is clicked.
        list.findViewsWithText(rows, "示例咨询", View.FIND_VIEWS_WITH_TEXT);
        rows.get(0).performClick();

        waitUntil(activity::isFinishing);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(1003, shadow.getResultCode());
        assertEquals("示例咨询", shadow.getResultIntent().getStringExtra("name"));
        assertEquals("示例咨询", new UserSession(app).getCompanyName());
        boolean broadcast = false;
        // Every broadcast sent is scanned, and the or-assignment keeps the flag true once one
        // matches.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            broadcast |= "MainActity".equals(sent.getAction()) && "change".equals(sent.getStringExtra("msg"));
        }
        assertTrue(broadcast);
    }

    @Test
    public void aRefusedSwitchClosesTheLoadingDialog() throws Exception {
        signIn("hr@branelix.test"); // C001 only: a company she no longer belongs to is refused
        ChangeCompanyActivity activity = Robolectric.buildActivity(ChangeCompanyActivity.class,
                new Intent(app, ChangeCompanyActivity.class)).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rlview_company);
        waitUntil(() -> list.getAdapter() != null);
        // The inner task needs an outer adapter, so it is made from the live one, skipping the row
        // click.
        CompanyAdapter.ChangeCompanyTask task = ((CompanyAdapter) list.getAdapter()).new ChangeCompanyTask();
        task.execute("C002");
        // The task status is polled instead of the screen, because a refused switch must not
        // finish the activity.
        waitUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }
}
