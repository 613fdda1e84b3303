package com.branelix.ReviewPro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.branelix.ReviewPro.bean.ChangeCompanyJson;
import com.branelix.ReviewPro.uitl.ReviewApiClient;
import com.branelix.ReviewPro.uitl.UserSession;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubserver.ReviewServer;

/**
 * Base of the tests that run the app's own screens against the stand-in server (stubs/server), started once in
 * this JVM. The server's seeded accounts all have the password 123456.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected Application app;

    @Before
    public void startServer() throws Exception {
        ReviewServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    protected String url(int endpoint) {
        return app.getString(R.string.sever_url) + app.getString(endpoint);
    }

    /** Signs in as LoginActivity does on success: the reply is stored by UserSession. Returns the token. */
    protected String signIn(String email) {
        String reply = new ReviewApiClient(app).login(url(R.string.login_url), email, "123456", null, "zh-Hans");
        ChangeCompanyJson json = new Gson().fromJson(reply, ChangeCompanyJson.class);
        new UserSession(app).saveCompany(json);
        return json.Data.token;
    }

    /** Runs the main looper until the condition holds: tasks and replies arrive on real background threads. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
