/*
 * Follows one rating of rule r13 on application a13. The detail screen opens RateDetailActivity
 * for a result, and its web view loads the served page. Once the page has finished, the activity
 * is handed a loadPage call with the session token, the ids and the language. The page's save is
 * repeated with a direct post, and its GoBack bridge call is made on a thread of its own. Result
 * 1007 is then fed back to the detail screen, which reloads. A second test covers the confirmation
 * asked when leaving before rating.
 */
package com.branelix.ReviewPro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.ServerTest;
import com.branelix.ReviewPro.uitl.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/** J90, J116, J117: a13's rule "技术面试" rated on the served web page, opened from the detail's rule row. */
public class RateDetailActivityTest extends ServerTest {

    @Test
    public void ruleIsRatedOnThePageAndTheDetailReloaded() throws Exception {
        signIn(ApplicantDetailActivityTest.ADMIN);
        ApplicantDetailActivity detail = ApplicantDetailActivityTest.open("a13");
        ViewGroup rules = detail.findViewById(R.id.linear_pingfen_new);
        // The first rule row's detail area opens the rate screen for a result, passing the rule id
        // and the application id.
        rules.getChildAt(0).findViewById(R.id.rel_godetail).performClick();
        Intent open = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals("r13", open.getStringExtra("ruleId"));
        assertEquals("a13", open.getStringExtra("applicationId"));

        RateDetailActivity rate = Robolectric.buildActivity(RateDetailActivity.class, open).setup().get();
        assertEquals("技术面试", ApplicantDetailActivityTest.text(rate, R.id.tv_positionDesription));
        WebView web = rate.findViewById(R.id.iv_statement);
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals(200, ((HttpsURLConnection) new URL(page).openConnection()).getResponseCode());
        // Robolectric never finishes loading a page, so onPageFinished is called by hand; that is
        // the point where the activity loads its loadPage call.
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        assertEquals("javascript:loadPage('" + new UserSession(app).getToken() + "','a13','r13','zh-Hans')", shadowOf(web).getLastLoadedUrl());

        // the page saves the score, then calls the bridge on a thread of its own
        ApplicantDetailActivityTest.post("page/RateRule", "{\"applicationId\":\"a13\",\"ruleId\":\"r13\",\"score\":\"9\"}");
        Object bridge = shadowOf(web).getJavascriptInterface("jsInterface");
        Thread call = new Thread(() -> ((RateDetailActivity.RateDetailJsBridge) bridge).GoBack());
        call.start();
        call.join();
        // The title turns into 评论成功 once GoBack's work reaches the main thread, and only then does
        // tv_ok finish the screen with 1007.
        waitUntil(() -> "评论成功".equals(ApplicantDetailActivityTest.text(rate, R.id.tv_positionDesription)));
        rate.findViewById(R.id.tv_ok).performClick();
        assertTrue(rate.isFinishing());
        assertEquals(1007, shadowOf(rate).getResultCode());

        // Handing the rate screen's result to the detail screen makes it reload; the wait ends
        // when its single rule row shows 9. The tag and process counts confirm the rest of the
        // detail survived the reload.
        shadowOf(detail).receiveResult(open, 1007, shadowOf(rate).getResultIntent());
        waitUntil(() -> rules.getChildCount() == 1
                && "9".equals(((TextView) rules.getChildAt(0).findViewById(R.id.tv_rate_new_myScore02)).getText().toString()));
        assertEquals(1, ApplicantDetailActivityTest.children(detail, R.id.layout_tags));
        assertEquals(2, ApplicantDetailActivityTest.children(detail, R.id.linear_applicantdetail_process01));
    }

    @Test
    public void leavingBeforeRatingAsksFirst() throws Exception {
        signIn(ApplicantDetailActivityTest.ADMIN);
        RateDetailActivity rate = Robolectric.buildActivity(RateDetailActivity.class, new Intent(app, RateDetailActivity.class)
                .putExtra("ruleId", "r13").putExtra("applicationId", "a13").putExtra("title", "技术面试")).setup().get();
        // Back and the back icon both ask before leaving: no keeps the screen open, while ok
        // finishes it with RESULT_CANCELED because nothing was rated.
        rate.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(rate.getString(R.string.ratenofition), ((TextView) ask.findViewById(R.id.tv_unfollownotice)).getText().toString());
        ask.findViewById(R.id.layout_no).performClick();
        assertFalse(rate.isFinishing());

        rate.findViewById(R.id.iv_back).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.layout_ok).performClick();
        assertTrue(rate.isFinishing());
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(rate).getResultCode());
    }
}
