/*
 * Tests the people pickers against the server. open builds each picker with positionId p6 and
 * waits for its list, and tapAndOk taps rows and presses OK. The tests then check the result code
 * and extras each picker finishes with: 1005 for the mention picker and 1500 for the two
 * interviewer pickers. Further tests cover OK with nobody chosen, leaving before the list request
 * is answered, a refused list when an earlier choice was passed in, and the adapters' handling of
 * a recycled row for someone without a user id.
 */
package com.branelix.ReviewPro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.ScreenTest;
import com.branelix.ReviewPro.ServerTest;
import com.branelix.ReviewPro.adapter.ChooseInterviewAdapter;
import com.branelix.ReviewPro.adapter.ChooseInterviewAdapter2;
import com.branelix.ReviewPro.adapter.InterviewAdapter;
import com.branelix.ReviewPro.bean.AtDetails;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * J118-J120: the people pickers, started with their callers' extras. Seed: position p6 of C004 with Olivia Park (u8,
 * signed in), Ivan Petrov (u9) and Mia Rossi (u10).
 */
public class PickersTest extends ServerTest {
    /**
     * An earlier choice of one interviewer, u9, in the shape the choosedJson extra carries.
     */
    private static final String IVAN = "[{\"interviewerId\":\"u9\",\"interviewerName\":\"Ivan Petrov\",\"email\":\"ivan@northwind.test\"}]";

    /** Starts a picker for position p6 and waits for its list. */
    static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        // positionId is added to whatever extras the caller set, so every picker lists the people
        // of p6; the method returns once the list has an adapter.
        T picker = Robolectric.buildActivity(type, intent.putExtra("positionId", "p6")).setup().get();
        ListView list = picker.findViewById(R.id.lv_choose);
        waitUntil(() -> list.getAdapter() != null);
        return picker;
    }

    /** Taps the rows of the picker's list, then OK. */
    static void tapAndOk(Activity picker, int... rows) {
        ListView list = picker.findViewById(R.id.lv_choose);
        // Advances the main looper 100 ms so the list lays out its rows, because getChildAt
        // returns only rows that have been laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int row : rows) {
            // The row index is used as both position and id, and rows are tapped in the order
            // given.
            list.performItemClick(list.getChildAt(row), row, row);
        }
        picker.findViewById(R.id.iv_btn_ok).performClick();
    }

    @Test
    public void mentionPickerOffersOthersAndReturnsThemInTapOrder() throws Exception {
        signIn("olivia@northwind.test");
        ChooseAterActivity picker = open(ChooseAterActivity.class, new Intent(app, ChooseAterActivity.class));
        // The list holds two of the three people at p6, leaving out the signed-in user, so row 0
        // and row 1 are u9 and u10.
        assertEquals(2, ((ListView) picker.findViewById(R.id.lv_choose)).getCount());
        // Tapping row 1 and then row 0 gives u10 before u9, both in the @-joined names and in the
        // AtJson array, each entry with isChoose false.
        tapAndOk(picker, 1, 0);
        assertEquals(1005, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("Mia Rossi@Ivan Petrov", result.getStringExtra("AtStr"));
        assertEquals("[{\"userId\":\"u10\",\"userName\":\"Mia Rossi\",\"isChoose\":false},"
                + "{\"userId\":\"u9\",\"userName\":\"Ivan Petrov\",\"isChoose\":false}]", result.getStringExtra("AtJson"));
    }

    @Test
    public void organiserPickerReturnsChoiceAndRowToTheList() throws Exception {
        signIn("olivia@northwind.test");
        ChooseInterviewerOrganizer picker = open(ChooseInterviewerOrganizer.class,
                new Intent(app, ChooseInterviewerOrganizer.class).putExtra("posetion", 3));
        // This picker offers the signed-in user too: rows 2 and 0 yield u8 and u10, each name
        // followed by a semicolon, and the JSON carries name, id and email.
        tapAndOk(picker, 2, 0);
        assertEquals(1500, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(3, result.getIntExtra("posetion", 0));
        assertEquals("Olivia Park;Mia Rossi;", result.getStringExtra("interviewerStr"));
        assertEquals("[{\"interviewerName\":\"Olivia Park\",\"interviewerId\":\"u8\",\"email\":\"olivia@northwind.test\"},"
                + "{\"interviewerName\":\"Mia Rossi\",\"interviewerId\":\"u10\",\"email\":\"mia@northwind.test\"}]",
                result.getStringExtra("interviewDetailJson"));
    }

    @Test
    public void interviewerPickerKeepsTheEarlierChoice() throws Exception {
        signIn("olivia@northwind.test");
        // The earlier choice of u9 arrives through choosedJson, and tapping row 2 adds a second
        // person. The names are joined by semicolons with no trailing one, unlike in the organiser
        // picker.
        ChooseInterviewer picker = open(ChooseInterviewer.class, new Intent(app, ChooseInterviewer.class).putExtra("choosedJson", IVAN));
        tapAndOk(picker, 2);
        assertEquals(1500, shadowOf(picker).getResultCode());
        assertEquals("Ivan Petrov;Mia Rossi", shadowOf(picker).getResultIntent().getStringExtra("interviewerStr"));
    }

    @Test
    public void okWithNobodyPickedIsRefused() throws Exception {
        signIn("olivia@northwind.test");
        // Toasts are reset for each picker, so a toast left by an earlier picker cannot satisfy
        // the check; OK with nothing tapped must keep every picker open.
        for (Class<? extends Activity> type : new Class[]{ChooseAterActivity.class, ChooseInterviewerOrganizer.class, ChooseInterviewer.class}) {
            Activity picker = open(type, new Intent(app, type));
            ShadowToast.reset();
            tapAndOk(picker);
            assertEquals(picker.getString(R.string.select_more_intervview), ShadowToast.getTextOfLatestToast());
            assertFalse(picker.isFinishing());
        }
    }

    @Test
    public void leavingBeforeTheListCameEndsQuietly() throws Exception {
        signIn("olivia@northwind.test");
        for (Class<? extends Activity> type : new Class[]{AllInterviewerActivity.class, ChooseAterActivity.class,
                ChooseInterviewerOrganizer.class, ChooseInterviewer.class}) {
            CountDownLatch left = new CountDownLatch(1);
            // Holds the serial executor as in the main screen test, once per picker, so the list
            // request runs only after destroy. The test passes when finishTasks completes without
            // an exception.
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    left.await();   // the list's request waits until the screen is gone
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            });
            Robolectric.buildActivity(type, new Intent(app, type).putExtra("positionId", "p6")).setup().destroy();
            left.countDown();
            finishTasks();
        }
    }

    @Test
    public void refusedListWithAnEarlierChoiceShowsTheError() throws Exception {
        signIn("olivia@northwind.test");
        // The server refuses position p1 with 职位不存在, and even with an earlier choice passed in,
        // that error is shown as a toast.
        Robolectric.buildActivity(ChooseInterviewer.class, new Intent(app, ChooseInterviewer.class)
                .putExtra("positionId", "p1").putExtra("choosedJson", IVAN)).setup();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("职位不存在", ShadowToast.getTextOfLatestToast());
    }

    /** The pickers' rows and the participants list: a row reused for someone without a user id. */
    @Test
    public void aRowReusedForSomeoneWithoutAnIdShowsTheInitialsNotTheEarlierPicture() throws Exception {
        signIn("olivia@northwind.test");
        AtDetails ivan = new AtDetails();
        ivan.userId = "u9";
        ivan.userName = "Ivan Petrov";
        AtDetails guest = new AtDetails();
        guest.userName = "New Guest";
        List<AtDetails> people = Arrays.asList(ivan, guest);
        // Each adapter gets the same two people: row 0 is built for the one with an id and then
        // reused for the one without.
        for (BaseAdapter adapter : new BaseAdapter[]{new ChooseInterviewAdapter(app, people), new ChooseInterviewAdapter2(app, people), new InterviewAdapter(app, people)}) {
            View row = adapter.getView(0, null, null);
            TextView initials = row.findViewById(R.id.tv_pic_username);
            // Row 0 must finish loading its picture first; otherwise the checks below could pass
            // before any picture had been set.
            ScreenTest.waitWithClock(() -> initials.getVisibility() == View.GONE); // Ivan's picture came
            adapter.getView(1, row, null);
            // The initials come from the first letters of the two words of the name, so New Guest
            // gives NG, and the head image falls back to the haed_gray resource.
            assertEquals("NG", initials.getText().toString());
            assertEquals(View.VISIBLE, initials.getVisibility());
            ImageView head = row.findViewById(R.id.iv_userhead);
            assertEquals(R.drawable.haed_gray, shadowOf(((BitmapDrawable) head.getDrawable()).getBitmap()).getCreatedFromResId());
        }
    }
}
