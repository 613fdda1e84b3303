/*
 * Gives every Robolectric test a running server, the application, and helpers for building
 * endpoint URLs, signing in and waiting. The setup also clears FileProvider's static cache before
 * each test. The teardown drains the serial AsyncTask queue and the main looper, so work started
 * in one test cannot deliver into the next. waitUntil is the polling primitive that the other test
 * helpers build on.
 */
package com.branelix.ReviewPro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.branelix.ReviewPro.bean.ChangeCompanyJson;
import com.branelix.ReviewPro.uitl.ReviewApiClient;
import com.branelix.ReviewPro.uitl.UserSession;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.ReviewServer;

/**
 * Base of the tests that run the app's own screens against the stand-in server (stubs/server), started once in
 * this JVM. The server's seeded accounts all have the password 123456.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected Application app;

    /** Each test has a storage folder of its own, so the file provider forgets the one it saw last. */
    @Before
    public void startServer() throws Exception {
        ReviewServer.start();
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps its path strategies in the private static map sCache. Clearing it by
        // reflection makes the next lookup read this test's folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Lets the tasks a test started (AsyncTask.execute runs them one by one) end within it. */
    @After
    public void finishTasks() throws Exception {
        // Runs three rounds. Each round queues a marker on the serial executor and waits up to 20
        // s for it, so every task queued before the marker has ended. Idling the looper then runs
        // those tasks' main-thread completions, which may queue further tasks for the next round.
        for (int i = 0; i < 3; i++) {
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            done.await(20, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Joins the server base from sever_url with the endpoint string resource; both must be string
     * resources.
     */
    protected String url(int endpoint) {
        return app.getString(R.string.sever_url) + app.getString(endpoint);
    }

    /** Signs in as LoginActivity does on success: the reply is stored by UserSession. Returns the token. */
    protected String signIn(String email) {
        String reply = new ReviewApiClient(app).login(url(R.string.login_url), email, "123456", null, "zh-Hans");
        // A reply without Data makes the return line throw a NullPointerException, so a failed
        // sign-in fails the test there.
        ChangeCompanyJson json = new Gson().fromJson(reply, ChangeCompanyJson.class);
        new UserSession(app).saveCompany(json);
        return json.Data.token;
    }

    /** Runs the main looper until the condition holds: tasks and replies arrive on real background threads. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The limit is 15 s of wall-clock time. The condition is checked after every idle, so one
        // that already holds returns without sleeping.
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
