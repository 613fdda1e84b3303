/*
 * Drives the interview scheduling screen for application a20, started with the extras the
 * applicant detail sends. pickTomorrow opens the time dialog, finds its DateTimePicker, turns the
 * three wheels and returns the text the screen should show. The address and interviewer tests
 * build the picker activities from the intents the screen starts, then feed their results back
 * through receiveResult. The last tests check the URL-encoded JSON the screen returns and the
 * order in which it refuses invalid input.
 */
package com.branelix.ReviewPro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.ServerTest;
import com.branelix.ReviewPro.bean.InterviewResultDatabases;
import com.branelix.ReviewPro.uitl.DateTimePicker;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import stubserver.ReviewServer;

/**
 * J121-J126: an interview scheduled for a20 (Leo Martin, position p6 of C004), started with the extras the applicant
 * detail sends; the address and interviewer pickers run from the intents this screen starts.
 */
public class InterviewActivityTest extends ServerTest {

    private InterviewActivity open() {
        signIn("olivia@northwind.test");
        return Robolectric.buildActivity(InterviewActivity.class, new Intent(app, InterviewActivity.class)
                .putExtra("interview_id", "a20").putExtra("interviewWho", "Leo Martin").putExtra("currentState", "1")
                .putExtra("positionId", "p6")).setup().get();
    }

    /** Picks tomorrow 10:30 in the time dialog; returns the text the screen should show. */
    private String pickTomorrow(InterviewActivity screen) {
        screen.findViewById(R.id.rel_interview_time).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The DateTimePicker's first child holds the wheels in the order date, hour, minute.
        ViewGroup wheels = (ViewGroup) find(dialog.getWindow().getDecorView(), DateTimePicker.class).getChildAt(0);
        turn((NumberPicker) wheels.getChildAt(0), 1);
        turn((NumberPicker) wheels.getChildAt(1), 10);
        turn((NumberPicker) wheels.getChildAt(2), 30);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the confirmed time reaches tv_time before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
        // The expected text is built independently: today plus one day as yyyy-MM-dd, then the
        // picked 10:30.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " 10:30";
    }

    /** Moves a wheel to a value (the date wheel: by that many days), as a fling would. */
    private static void turn(NumberPicker wheel, int value) {
        int old = wheel.getValue();
        // A maximum above 60 marks the date wheel, where the value is an offset: at old value 100,
        // turn(wheel, 1) sets 101. Hour and minute wheels take the value as is.
        if (wheel.getMaxValue() > 60) {
            value += old;
        }
        wheel.setValue(value);
        // NumberPicker.setValue does not notify the change listener, so the listener is called by
        // hand with the old and new values.
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, value);
    }

    /**
     * Depth-first search that checks the view itself, then each child in order. It returns the
     * first view of the type, or null if none is found.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The instanceof test in the condition also stops the loop at leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Picks interviewers (rows of p6: Olivia, Ivan, Mia) in the picker the interviewer label opens. */
    private void pickInterviewers(InterviewActivity screen, int... rows) throws Exception {
        // The label starts the picker for a result. The picker is built from that intent, the rows
        // are tapped with OK, and its result is delivered back as the framework would.
        screen.findViewById(R.id.tv_interviewer).performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        ChooseInterviewer picker = PickersTest.open(ChooseInterviewer.class, started.intent);
        PickersTest.tapAndOk(picker, rows);
        shadowOf(screen).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void timeIsPickedInTheDialog() {
        InterviewActivity screen = open();
        String expected = pickTomorrow(screen);
        assertEquals(expected, ((TextView) screen.findViewById(R.id.tv_time)).getText().toString());
    }

    @Test
    public void savedAddressIsListedRefreshedAndPicked() throws Exception {
        InterviewActivity screen = open();
        screen.findViewById(R.id.iv_select_address).performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        // The address picker is started with request code 1001, and its choice comes back with
        // result code 1001 as well.
        assertEquals(1001, started.requestCode);
        AddressActivity addresses = Robolectric.buildActivity(AddressActivity.class, started.intent).setup().get();
        RecyclerView list = addresses.findViewById(R.id.rlview_address);
        waitUntil(() -> list.getAdapter() != null);
        RecyclerView.Adapter first = list.getAdapter();
        // A refresh replaces the adapter, and the new instance marks the reload as done.
        addresses.onRefresh();
        waitUntil(() -> list.getAdapter() != first);
        assertEquals(2, list.getAdapter().getItemCount());
        // Lets the list lay out its rows before row 1 is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.getChildAt(1).performClick();
        assertEquals(1001, shadowOf(addresses).getResultCode());
        shadowOf(screen).receiveResult(started.intent, 1001, shadowOf(addresses).getResultIntent());
        // The address from row 1 lands in the first location field.
        assertEquals("Berlin, Friedrichstraße 50", ((EditText) screen.findViewById(R.id.et_first_location)).getText().toString());
    }

    @Test
    public void cutOffAddressesCloseTheLoading() throws Exception {
        InterviewActivity screen = open();
        screen.findViewById(R.id.iv_select_address).performClick();
        // Cut after the click but before the address screen is built, so its first load fails. The
        // loading dialog must still close.
        ReviewServer.cut("getAddress", true);
        try {
            Robolectric.buildActivity(AddressActivity.class, shadowOf(screen).getNextStartedActivityForResult().intent).setup();
            waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            ReviewServer.cut("getAddress", false);
        }
    }

    @Test
    public void videoInterviewIsScheduledAndReturnedAsTheDetailReadsIt() throws Exception {
        InterviewActivity screen = open();
        String time = pickTomorrow(screen);
        pickInterviewers(screen, 1);
        assertEquals("Ivan Petrov", ((TextView) screen.findViewById(R.id.tv_interviewer)).getText().toString());
        // Turns video interview on.
        screen.findViewById(R.id.iv_video_interview_on_off).performClick();
        ((EditText) screen.findViewById(R.id.et_remark)).setText("Camera on");
        screen.findViewById(R.id.iv_btn_ok).performClick();
        waitUntil(screen::isFinishing);
        // The screen finishes with result code 1003 and the scheduled interview in extra "s".
        assertEquals(1003, shadowOf(screen).getResultCode());

        String reply = shadowOf(screen).getResultIntent().getStringExtra("s");
        // The extra is URL-encoded JSON, decoded and parsed here as InterviewResultDatabases.
        InterviewResultDatabases result = new Gson().fromJson(URLDecoder.decode(reply, "UTF-8"), InterviewResultDatabases.class);
        assertEquals("a20", result.Data.applicationId);
        assertEquals(screen.getString(R.string.interview) + " Leo Martin", result.Data.interviewDetails.title);
        // With video on, the interview type is "1", and the first interviewer is the picked row's
        // u9.
        assertEquals("1", result.Data.interviewDetails.interviewType);
        assertEquals("Camera on", result.Data.interviewDetails.remark);
        assertEquals(time, result.Data.interviewDetails.interviewTime);
        assertEquals("u9", result.Data.interviewDetails.interviewer.get(0).interviewerId);
    }

    @Test
    public void pastTimeMissingInterviewerAndCrowdedVideoCallAreRefused() throws Exception {
        InterviewActivity screen = open();
        View ok = screen.findViewById(R.id.iv_btn_ok);
        // The checks run in order. With no time picked, the time error comes first; with a time
        // but no interviewer, the interviewer message; with two interviewers on a video call, the
        // one-interviewer message.
        ok.performClick();
        assertEquals(screen.getString(R.string.timeerror), ShadowToast.getTextOfLatestToast());
        pickTomorrow(screen);
        ok.performClick();
        assertEquals(screen.getString(R.string.select_more_intervview), ShadowToast.getTextOfLatestToast());
        pickInterviewers(screen, 1, 2);
        screen.findViewById(R.id.iv_video_interview_on_off).performClick();
        ok.performClick();
        assertEquals(screen.getString(R.string.only_can_one_interviewer), ShadowToast.getTextOfLatestToast());
        // None of the refusals closes the screen.
        assertFalse(screen.isFinishing());
    }
}
