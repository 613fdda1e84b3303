/*
 * Drives the sign-in screens through Robolectric against the server that ServerTest provides. One
 * path is a password sign-in that hands over to the guide pages and then to the main screen. The
 * other is the single sign-on web screen, whose page signs in and reports back through a
 * JavaScript bridge. Each test follows the intent the previous activity started into the next one,
 * so every step relies on the one before having started the expected screen. Because the web view
 * runs no script here, the sign-on tests repeat the page's request with pageSignIn and then call
 * the bridge by hand.
 */
package com.branelix.ReviewPro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.ServerTest;
import com.branelix.ReviewPro.bean.ChangeCompanyJson;
import com.branelix.ReviewPro.uitl.AppPrefs;
import com.branelix.ReviewPro.uitl.ReviewApiClient;
import com.branelix.ReviewPro.uitl.UserSession;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * J139 and J141: the first-login guide and single sign-on, reached from LoginActivity.
 */
public class LoginScreensTest extends ServerTest {

    /**
     * Builds LoginActivity and runs it through create, start and resume, so its views exist and
     * can be clicked; each call gives a new instance.
     */
    private LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void firstLoginShowsTheGuideThenMain() throws Exception {
        final LoginActivity login = login();
        ((EditText) login.findViewById(R.id.username)).setText("lead@branelix.test");
        ((EditText) login.findViewById(R.id.password)).setText("123456");
        // The sign-in request is answered in the background and the activity finishes only
        // afterwards, so the started intent is read only once waitUntil sees it finishing.
        login.findViewById(R.id.sign_in_button).performClick();
        waitUntil(() -> login.isFinishing());
        Intent toGuide = shadowOf(login).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), toGuide.getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, toGuide).setup().get();
        View start = guide.findViewById(R.id.btn_guide_start);
        ViewPager pages = (ViewPager) guide.findViewById(R.id.vp_guide);
        // The start button stays hidden until the last page: with N pages, moving to item N - 1 is
        // what reveals it.
        assertEquals(View.GONE, start.getVisibility());
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        assertEquals(View.VISIBLE, start.getVisibility());
        // Tapping start must both open the main screen and close the guide, so Back cannot return
        // to it.
        start.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    /** Opens the single sign-on screen from the login screen; the page it loads is served. */
    private SSOActivity openSso() throws Exception {
        LoginActivity login = login();
        // Building SSOActivity from the very intent the button started keeps whatever extras the
        // login screen put there.
        login.findViewById(R.id.sso_in_button).performClick();
        SSOActivity sso = Robolectric.buildActivity(SSOActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        String page = shadowOf((WebView) sso.findViewById(R.id.wv_sso)).getLastLoadedUrl();
        // Opening a real HTTPS connection to the loaded address proves that the server serves the
        // page the web view was pointed at.
        assertEquals(200, ((HttpsURLConnection) new URL(page).openConnection()).getResponseCode());
        return sso;
    }

    /** What the page does with the form: signs in on the server; its answer, or null on an error (the page shows it). */
    private ChangeCompanyJson pageSignIn(String email, String password) {
        // Sends the same login request the page makes, with the last two arguments null, and
        // parses the raw reply as ChangeCompanyJson, whose Data holds the account and company
        // fields.
        return new Gson().fromJson(new ReviewApiClient(app).login(url(R.string.login_url), email, password, null, null), ChangeCompanyJson.class);
    }

    @Test
    public void singleSignOnStoresTheSessionAndOpensMain() throws Exception {
        final SSOActivity sso = openSso();
        ChangeCompanyJson.Company d = pageSignIn("boss@consult.test", "123456").Data;
        // Joins the fields the page hands to loginSuccess with semicolons: token, user name, user
        // id, language code, company name, admin flag, company code, then the e-mail; the checks
        // below on token, name, company and code depend on this order.
        final String session = String.join(";", d.token, d.userName, d.userId, d.languageCode, d.companyName, d.isAdmin, d.companyCode, "boss@consult.test");
        // the page calls the bridge, which Android runs on a thread of its own
        final SSOActivity.SSOJsBridge bridge = (SSOActivity.SSOJsBridge) shadowOf((WebView) sso.findViewById(R.id.wv_sso)).getJavascriptInterface("jsInterface");
        Thread page = new Thread(() -> bridge.loginSuccess(session));
        page.start();
        // Joining makes sure the bridge call has returned before polling starts, while the
        // activity finishes only once the work it posted has run, which is why the wait follows.
        page.join();
        waitUntil(() -> sso.isFinishing());

        // A fresh UserSession reads what the bridge stored, so these checks go through the
        // persisted values rather than the activity's fields.
        UserSession stored = new UserSession(app);
        assertEquals(d.token, stored.getToken());
        assertEquals("Grace Chen", stored.getUserName());
        assertEquals(d.companyName, stored.getCompanyName());
        // what a password sign-in keeps too: the company code and the account, for changing the password
        assertEquals("C002", stored.getCompanyCode());
        assertEquals("boss@consult.test", new AppPrefs(app).getString("Email"));
        Intent main = shadowOf(sso).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The clear-task flag keeps the login and sign-on screens from staying behind the main
        // screen.
        assertNotEquals(0, main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // an admin: the positions tab's menu opens people management
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // The manager item is reached only through the positions tab's pop-up menu, and it must
        // start ManagerPeopleActivity for a result.
        home.positionFragment.getView().findViewById(R.id.iv_position_share).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_popmenu_manager).performClick();
        assertEquals(ManagerPeopleActivity.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordLeavesTheSignOnPageOpen() throws Exception {
        SSOActivity sso = openSso();
        ChangeCompanyJson answer = pageSignIn("boss@consult.test", "654321");
        // On a wrong password the server answers with a non-zero Code and an error text, and
        // nothing calls the bridge. As a result no token is stored, and the sign-on screen neither
        // finishes nor starts another activity.
        assertNotEquals(0, answer.Code);
        assertEquals("账号或密码错误", answer.Error);
        assertNull(new UserSession(app).getToken());
        assertFalse(sso.isFinishing());
        assertNull(shadowOf(sso).getNextStartedActivity());
    }
}
