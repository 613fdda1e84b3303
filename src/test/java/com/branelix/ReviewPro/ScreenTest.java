/*
 * Helpers shared by screen tests that run on top of the server test base. openTab signs in, builds
 * MainActivity and returns the fragment of the tapped tab. The remaining static methods lay views
 * out at a fixed size, feed touch events, poll the main looper and click inside dialogs. Most
 * helpers call layout first, because rows are only bound after a measure and layout pass.
 */
package com.branelix.ReviewPro;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.branelix.ReviewPro.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests of the messages, interviews and Me tabs and the screens they open: the main screen as
 * NavigateActivity starts it, list and dialog helpers.
 */
public abstract class ScreenTest extends ServerTest {
    protected MainActivity main;

    /** Signs in, starts MainActivity (all four tabs are made at once) and taps the tab whose text has the given id. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T openTab(String email, int tabText) {
        signIn(email);
        // setup takes the activity through create, start and resume, so its views and pager
        // adapter exist before the tap.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tabText).performClick();
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
        // The fragment is chosen by the pager's current item, so the tab's click must switch the
        // page synchronously.
        return (T) ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    /** As waitUntil, letting the clock run too: Picasso hands its pictures over after a delay. */
    public static void waitWithClock(Callable<Boolean> condition) throws Exception {
        waitUntil(() -> {
            // Each poll moves the main looper's clock forward by 50 ms and runs whatever became
            // due, so delayed posts fire. waitUntil's 15 s wall-clock limit still bounds the wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.call();
        });
    }

    /** Lays a view out on a phone-sized screen so that lists bind their rows. */
    public static void layout(View view) {
        // EXACTLY specs force a 480×800 size whatever the view's own layout params ask for.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /** Scrolls the list to its last row and lets go there, as a user's slow drag does (no fling). */
    public static void dragToEnd(RecyclerView list) {
        // The scroll to the last position only takes effect on the layout that follows, which also
        // binds the rows. The touch then moves from y 600 to 300 over 1000 ms and lifts 1000 ms
        // later without moving, so the release velocity is about zero.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        layout(list);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 600, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 200, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 200, 300, 0));
    }

    /** Taps the button with the text in the dialog last shown. */
    public static void tapInDialog(String text) {
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            // findViewsWithText matches by case-insensitive containment, so the button's full text
            // is compared exactly. This picks the right button when several views contain the
            // text.
            if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** The row of a list that shows the text. */
    public static View row(RecyclerView list, String text) {
        layout(list);
        ArrayList<View> found = new ArrayList<>();
        list.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Throws IndexOutOfBoundsException when no bound row shows the text.
        // findContainingItemView climbs from the match up to the list's direct child.
        return list.findContainingItemView(found.get(0));
    }
}
