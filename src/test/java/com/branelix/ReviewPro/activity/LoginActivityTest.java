/*
 * Exercises the login screen, built with no intent, against the stub server. type() fills both
 * fields and presses sign-in, and signInOn waits for the screen to finish and returns the intent
 * it started. One test follows the register button into the registration web page, posts that
 * page's form directly, calls its JavaScript bridge, and then signs in with the new account.
 * Device language qualifiers decide which registration variant the langage extra asks for.
 */
package com.branelix.ReviewPro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.ServerTest;
import com.branelix.ReviewPro.uitl.AppPrefs;
import com.branelix.ReviewPro.uitl.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

/** J15-J17, J19, J20: the login screen, as NavigateActivity opens it (the guide and single sign-on: LoginScreensTest). */
public class LoginActivityTest extends ServerTest {

    private LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void type(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
    }

    private Intent signInOn(final LoginActivity login) throws Exception {
        type(login, "hr@branelix.test", "123456");
        waitUntil(login::isFinishing);
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void signInStoresTheSessionAndOpensTheGuideOnlyTheFirstTime() throws Exception {
        // The same account signs in twice: the first time opens the guide, the second goes
        // straight to the main screen. The email and user name are then kept in prefs and session.
        assertEquals(GuideActivity.class.getName(), signInOn(login()).getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), signInOn(login()).getComponent().getClassName());
        assertEquals("hr@branelix.test", new AppPrefs(app).getString("Email"));
        assertEquals("李明", new UserSession(app).getUserName());
    }

    @Test
    public void emptyFieldsOrAWrongPasswordKeepTheLoginScreen() throws Exception {
        final LoginActivity login = login();
        // Empty fields get the required error on both fields.
        type(login, "", "");
        assertEquals(app.getString(R.string.error_field_required), String.valueOf(((EditText) login.findViewById(R.id.username)).getError()));
        assertEquals(app.getString(R.string.error_field_required), String.valueOf(((EditText) login.findViewById(R.id.password)).getError()));

        // A wrong password shows the failure alert, keeps the screen open and stores no token.
        type(login, "hr@branelix.test", "654321");
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.error_login_failed), shadowOf(failed).getMessage().toString());
        assertFalse(login.isFinishing());
        assertNull(new UserSession(app).getToken());
    }

    @Test
    public void forgotAndRegisterOpenTheirScreens() throws Exception {
        LoginActivity login = login();
        login.findViewById(R.id.froget_button).performClick();
        assertEquals(ForgetPasswordActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        login.findViewById(R.id.register_in_button).performClick();
        Intent toRegister = shadowOf(login).getNextStartedActivity();
        // With the default qualifiers the langage extra is zh-Hans.
        assertEquals("zh-Hans", toRegister.getStringExtra("langage"));
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
        WebView web = (WebView) register.findViewById(R.id.webview);
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals(app.getString(R.string.sever_url) + "assets/reviewApp/register.html", page);
        // The loaded page URL must actually be served by the stub server.
        assertEquals(200, ((HttpsURLConnection) new URL(page).openConnection()).getResponseCode());

        // what the page's form posts; then the page calls the bridge, which Android runs on a thread of its own
        HttpsURLConnection form = (HttpsURLConnection) new URL(new URL(page), "/api/page/Register").openConnection();
        form.setDoOutput(true);
        form.getOutputStream().write("{\"email\":\"new@branelix.test\",\"password\":\"123456\",\"userName\":\"新用户\",\"companyName\":\"新公司\"}"
                .getBytes(StandardCharsets.UTF_8));
        // The reply must begin with a Code of 0 for the registration to count.
        assertTrue(new Scanner(form.getInputStream(), "UTF-8").useDelimiter("\\A").next().startsWith("{\"Code\":0,"));
        final RegisterActivity.RegisterJsBridge bridge = (RegisterActivity.RegisterJsBridge) shadowOf(web).getJavascriptInterface("jsInterface");
        Thread thread = new Thread(bridge::goBack);
        thread.start();
        // Joining the thread makes the screen's finish visible before the assertion.
        thread.join();
        assertTrue(register.isFinishing());
        // the new account signs in
        type(login, "new@branelix.test", "123456");
        // The freshly registered account can sign in and leave the login screen.
        waitUntil(login::isFinishing);
    }

    @Test
    public void taiwanOpensTheTraditionalRegistration() throws Exception {
        RuntimeEnvironment.setQualifiers("zh-rTW");   // the device's language, switched after the app started
        LoginActivity login = login();
        login.findViewById(R.id.register_in_button).performClick();
        // The zh-rTW qualifier yields the zh-Hant variant.
        assertEquals("zh-Hant", shadowOf(login).getNextStartedActivity().getStringExtra("langage"));
    }

    @Test
    public void registrationBridgeIsBackWhenTheScreenIs() throws Exception {
        ActivityController<RegisterActivity> register = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(app, RegisterActivity.class).putExtra("langage", "zh-Hans")).setup();
        // A full pause, stop, restart and resume cycle must leave the bridge registered on the web
        // view.
        register.pause().stop().restart().resume();
        assertNotNull(shadowOf((WebView) register.get().findViewById(R.id.webview)).getJavascriptInterface("jsInterface"));
    }
}
