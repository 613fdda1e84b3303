/*
 * Drives CalendarTestActivity and InterviewAdapter against the test server that ServerTest
 * supplies. The first test signs in and steps the month buttons. It waits for the background load
 * to mark the interview's day, then taps that cell and reads the day list. The second test builds
 * an InterviewAdapter row directly and checks the calendar insert intent its icon starts.
 */
package com.branelix.ReviewPro.calendar;

import android.app.Activity;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.ServerTest;
import com.branelix.ReviewPro.bean.CalendarDataBases;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class CalendarTestActivityTest extends ServerTest {

    /**
     * Formats a month as year, dot, 1-based month, matching the activity's label.
     */
    private static String title(Calendar month) {
        return month.get(Calendar.YEAR) + "." + (month.get(Calendar.MONTH) + 1);
    }

    @Test
    public void monthSwitchAndTapOnADayListThatDaysInterviews() throws Exception {
        signIn("boss@consult.test"); // C002: one interview, "First round", in five days at 9:00
        Calendar now = Calendar.getInstance();
        final Calendar interview = Calendar.getInstance();
        interview.add(Calendar.DAY_OF_MONTH, 5);
        // Months from now to the interview, counting a change of year: today 28 December and the
        // interview on 2 January give 0 - 11 + 12 = 1.
        int monthsAhead = interview.get(Calendar.MONTH) - now.get(Calendar.MONTH) + 12 * (interview.get(Calendar.YEAR) - now.get(Calendar.YEAR));

        // as MineFragment's calendar row does: no extras
        CalendarTestActivity activity = Robolectric.buildActivity(CalendarTestActivity.class,
                new Intent(app, CalendarTestActivity.class)).setup().get();
        TextView month = (TextView) activity.findViewById(R.id.tv_month);
        assertEquals(title(now), month.getText().toString());
        activity.findViewById(R.id.btn_prev_month).performClick();
        now.add(Calendar.MONTH, -1);
        assertEquals(title(now), month.getText().toString());
        // The view was first moved back a month, so the loop runs monthsAhead + 1 times.
        for (int i = 0; i <= monthsAhead; i++) {
            activity.findViewById(R.id.btn_next_month).performClick();
        }
        assertEquals(title(interview), month.getText().toString());

        final GridView grid = (GridView) activity.findViewById(R.id.gridview);
        final int day = interview.get(Calendar.DAY_OF_MONTH);
        // The month's interviews load in the background, so the test waits until the interview's
        // cell reads "day.1" instead of checking at once.
        waitUntil(() -> {
            CalendarGridAdapter adapter = (CalendarGridAdapter) grid.getAdapter();
            // startPosition - 7 is the cell of the 1st, so day - 1 cells further on is the
            // interview's day.
            return adapter.getDayText(adapter.getStartPosition() - 7 + day - 1).equals(day + ".1");
        });
        // Measuring and laying out the grid makes it create its child views; without them
        // getChildAt would return null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        int cell = ((CalendarGridAdapter) grid.getAdapter()).getStartPosition() - 7 + day - 1;
        grid.performItemClick(grid.getChildAt(cell), cell, cell);

        ListView dayList = (ListView) activity.findViewById(R.id.main_lv);
        assertEquals(View.VISIBLE, dayList.getVisibility());
        assertEquals(1, dayList.getAdapter().getCount());
        View row = dayList.getAdapter().getView(0, null, dayList);
        assertEquals("First round", ((TextView) row.findViewById(R.id.tv_userName)).getText().toString());
        assertEquals("09:00", ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
        // Tapping the cell also stores the day, as a string, in CalendarState.
        assertEquals(String.valueOf(day), CalendarState.selectedDay);
    }

    @Test
    public void calendarEventOfADayRowNamesItsPositionAndInvitesNobody() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CalendarDataBases.DataBases interview = new CalendarDataBases.DataBases();
        interview.title = "First round";
        // The start time is a seconds string; only the description and invitee extras are checked
        // here.
        interview.fullTime = "1500000000";
        interview.positionName = "数据分析师";
        new InterviewAdapter(Collections.singletonList(interview), activity).getView(0, null, null)
                .findViewById(R.id.iv_addcalendar).performClick();
        // The shadow records the activity the icon started instead of launching it.
        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals("数据分析师", insert.getStringExtra(CalendarContract.Events.DESCRIPTION));
        assertFalse(insert.hasExtra(Intent.EXTRA_EMAIL));
    }
}
