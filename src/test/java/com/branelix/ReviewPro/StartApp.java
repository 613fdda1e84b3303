/*
 * Walks the app from its launcher Activity the way the platform would. Each Activity is built from
 * the intent the previous one started, and the walk ends when one starts nothing for five seconds.
 * Every screen reached is printed and saved as a PNG. The optional system properties are used in
 * the loop: email/password fill a login screen once, and tap names views to click on the screen
 * that is waiting. waitForNext drives the main looper while it waits, so replies from the
 * background threads get through.
 */
package com.branelix.ReviewPro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (README): starts the stand-in server, then the launcher Activity of the manifest, and each
 * Activity the app asks for, as Android would, until a screen waits for the user. Prints each screen's class and
 * visible texts and saves a screenshot under target/screens/. With -Demail=… -Dpassword=… it signs in on the
 * login screen and goes on; -Dtap=id,… taps those views (or turns a ViewPager to its last page) on a screen that
 * waits. Left out of the ordinary test run (profile "start").
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ServerTest {
    private int shots;

    @Test
    public void start() throws Exception {
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (next != null) {
            // The component class named by the intent is loaded and built with that intent, so its
            // extras reach the Activity.
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, next).setup().get();
            next = waitForNext(activity);
            // show runs after the wait, so the screenshot includes the replies that arrived in the
            // meantime.
            show(activity);
            // Only a screen with a username field is signed into. Clearing the email property
            // makes a later login screen get printed and left waiting instead of being signed into
            // again.
            if (next == null && System.getProperty("email") != null && activity.findViewById(R.id.username) != null) {
                ((EditText) activity.findViewById(R.id.username)).setText(System.getProperty("email"));
                ((EditText) activity.findViewById(R.id.password)).setText(System.getProperty("password"));
                System.clearProperty("email");
                activity.findViewById(R.id.sign_in_button).performClick();
                next = waitForNext(activity);
            }
            // An empty property splits into one empty string, which is skipped. Once a tap starts
            // an Activity, next is set and the remaining names resolve to null, so the loop goes
            // on to the new screen.
            for (String tap : System.getProperty("tap", "").split(",")) {
                View view = next != null || tap.isEmpty() ? null
                        : activity.findViewById(app.getResources().getIdentifier(tap, "id", app.getPackageName()));
                // A ViewPager is turned to its last page instead of being clicked, and no wait
                // follows.
                if (view instanceof ViewPager) {
                    ((ViewPager) view).setCurrentItem(((ViewPager) view).getAdapter().getCount() - 1);
                } else if (view != null && view.isShown()) {
                    view.performClick();
                    next = waitForNext(activity);
                }
            }
        }
    }

    /** The next Activity the app starts, or null once nothing new is started for five seconds. */
    private Intent waitForNext(Activity activity) throws Exception {
        // Polls for up to 5 s. Each round idles the main looper once through waitUntil(() ->
        // true), then takes a started Activity. Intents without a component are consumed and
        // ignored.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            waitUntil(() -> true);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + activity.getClass().getName() + texts);
        // The bitmap takes the laid-out decor view's size. NATIVE graphics mode makes the drawing
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // shots numbers the files in the order the screens were reached, e.g.
        // 1-SplashActivity.png.
        try (FileOutputStream out = new FileOutputStream(new File(dir, ++shots + "-" + activity.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View view, StringBuilder texts) {
        // Skips whole subtrees that are not shown. Non-empty texts are appended depth-first, each
        // on its own indented line.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n   ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
