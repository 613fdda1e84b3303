/*
 * Opens the interviews tab through ScreenTest for a signed-in account. It checks the paged list,
 * the refresh marker for newly scheduled interviews, the month calendar and the calendar-app
 * insert intents. Tests that move the calendar away from this month move it back in a finally
 * block, so the calendar is left showing this month. The server's seeded interview for the first
 * account must sit exactly at firstRound(), because several assertions compare that time to the
 * millisecond.
 */
package com.branelix.ReviewPro.fragment;

import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.ScreenTest;
import com.branelix.ReviewPro.activity.ApplicantDetailActivity;
import com.branelix.ReviewPro.bean.ChangeCompanyJson;
import com.branelix.ReviewPro.calendar.CalendarGridAdapter;
import com.branelix.ReviewPro.uitl.ReviewApiClient;
import com.branelix.ReviewPro.uitl.TimeFormatter;
import com.google.gson.Gson;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J39-J46: the interviews tab, its list and its month calendar. */
public class InterviewFragmentTest extends ScreenTest {

    private InterviewFragment tab;
    private RecyclerView list;

    /**
     * Opens the tab behind the txt_interview button and waits until the RecyclerView has an
     * adapter before any test reads it.
     */
    private void open(String email) throws Exception {
        tab = openTab(email, R.id.txt_interview);
        list = (RecyclerView) view(R.id.rl_interviewView);
        waitUntil(() -> list.getAdapter() != null);
    }

    private View view(int id) {
        return tab.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** C002's one interview, "First round" with applicant a12: in five days at 9:00. */
    private static Calendar firstRound() {
        Calendar c = Calendar.getInstance();
        // Hour, minute, second and millisecond are all set so the value matches the seeded
        // interview in the millisecond equality checks.
        c.set(Calendar.HOUR_OF_DAY, 9);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, 5);
        return c;
    }

    /** How many times "next month" leads from this month's calendar to the first round's. */
    private static int monthsToFirstRound() {
        Calendar interview = firstRound();
        Calendar now = Calendar.getInstance();
        // Zero-based month difference plus twelve per year apart: 28 December to 2 January gives 0
        // - 11 + 12 = 1.
        return interview.get(Calendar.MONTH) - now.get(Calendar.MONTH) + 12 * (interview.get(Calendar.YEAR) - now.get(Calendar.YEAR));
    }

    private static String month(Calendar c) {
        // The tab's month label ends in a tab character, so the expected text carries one too.
        return c.get(Calendar.YEAR) + "." + (c.get(Calendar.MONTH) + 1) + "\t";
    }

    private Intent next() {
        // Each call takes the next started activity off the shadow's queue, so two calls in one
        // test return two different intents.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void listShowsTheUpcomingInterviewsAndACardOpensItsApplicant() throws Exception {
        open("boss@consult.test");
        View card = row(list, "First round");
        assertEquals("Consultant", ((TextView) card.findViewById(R.id.tv_jobName)).getText().toString());
        assertEquals("广州市天河区体育西路1号 Room 2", ((TextView) card.findViewById(R.id.tv_address)).getText().toString());
        assertEquals(TimeFormatter.formatDateTime(firstRound().getTimeInMillis()), ((TextView) card.findViewById(R.id.tv_time)).getText().toString());
        card.performClick();
        Intent detail = next();
        assertEquals(ApplicantDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("a12", detail.getStringExtra("applicantId"));
        // Opened from a list card, the detail screen gets typeFlag "1"; opened from the calendar's
        // day list, it gets none.
        assertEquals("1", detail.getStringExtra("typeFlag"));
    }

    @Test
    public void scrollingToTheEndAppendsThePagesAndKeepsTheListAtTheLast() throws Exception {
        open("many@bulk.test"); // 25 interviews to come, 10 a page
        // The first page holds 10 of the 25 interviews.
        assertEquals(10, list.getAdapter().getItemCount());
        dragToEnd(list); // each page appended scrolls to its end, which asks for the next one
        waitUntil(() -> list.getAdapter().getItemCount() == 25);
        // About a second of idling gives the request for the empty page after the last one time to
        // return and be handled before the checks.
        for (int i = 0; i < 50; i++) { // the last, empty, page
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // An empty last page must neither hide the list nor show the no-interview placeholder.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, view(R.id.rel_nointerview).getVisibility());
    }

    @Test
    public void refreshMarksAnInterviewScheduledSinceTheLastLoad() throws Exception {
        open("many@bulk.test");
        assertEquals(View.GONE, view(R.id.tv_newInterview).getVisibility());
        Thread.sleep(1100); // the list's startDate is in whole seconds
        // a colleague schedules an interview meanwhile
        String token = new Gson().fromJson(new ReviewApiClient(app).login(url(R.string.login_url), "writer@bulk.test", "123456", null, "zh-Hans"),
                ChangeCompanyJson.class).Data.token;
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_MONTH, 3);
        // The schedule call takes the time in whole seconds, hence the division by 1000.
        ReviewApiClient.postInterviewSchedule(url(R.string.ChangeState_url), "bulk3", String.valueOf(at.getTimeInMillis() / 1000), "1", "", "2", "", "1", "", token);

        tab.onRefresh(); // the swipe layout's pull
        // The marker appears only after the refresh's load completes, so the test waits for it.
        waitUntil(() -> view(R.id.tv_newInterview).getVisibility() == View.VISIBLE);
    }

    @Test
    public void calendarIconShowsTheMonthWhoseButtonsChangeIt() throws Exception {
        open("boss@consult.test");
        // The view-type icon toggles between list and calendar and switches the title with them.
        view(R.id.iv_viewType).performClick();
        assertEquals(View.VISIBLE, view(R.id.layout_calendar).getVisibility());
        assertEquals(View.GONE, view(R.id.rlayout_interviewList).getVisibility());
        assertEquals(app.getString(R.string.calendar), text(R.id.tv_title));
        Calendar shown = Calendar.getInstance();
        // The month label is filled asynchronously, so the test waits for this month's label
        // before pressing any button.
        waitUntil(() -> month(shown).equals(text(R.id.tv_month)));
        view(R.id.btn_next_month).performClick();
        shown.add(Calendar.MONTH, 1);
        assertEquals(month(shown), text(R.id.tv_month));
        view(R.id.btn_prev_month).performClick();
        view(R.id.btn_prev_month).performClick();
        shown.add(Calendar.MONTH, -2);
        assertEquals(month(shown), text(R.id.tv_month));
        // One month forward from last month brings the calendar back to this month before the list
        // is shown again.
        view(R.id.btn_next_month).performClick();

        view(R.id.iv_viewType).performClick();
        assertEquals(View.VISIBLE, view(R.id.rlayout_interviewList).getVisibility());
        assertEquals(app.getString(R.string.interviewSchedule), text(R.id.tv_title));
    }

    @Test
    public void tappingADayListsItsInterviewsWhichOpenTheApplicantOrGoToTheCalendarApp() throws Exception {
        open("boss@consult.test");
        view(R.id.iv_viewType).performClick();
        // The calendar opens on this month, so monthsAhead clicks reach the interview's month.
        int monthsAhead = monthsToFirstRound();
        for (int i = 0; i < monthsAhead; i++) {
            view(R.id.btn_next_month).performClick();
        }
        try {
            final GridView grid = (GridView) view(R.id.gridview);
            final int day = firstRound().get(Calendar.DAY_OF_MONTH);
            // The adapter may not exist yet, and the day's count loads in the background, so both
            // are waited for.
            waitUntil(() -> {
                CalendarGridAdapter adapter = (CalendarGridAdapter) grid.getAdapter();
                // startPosition - 7 is the cell of the 1st, and day - 1 cells further on is the
                // interview's day.
                return adapter != null && adapter.getDayText(adapter.getStartPosition() - 7 + day - 1).equals(day + ".1");
            });
            // Laying out the whole window creates the grid's cells, so getChildAt returns the
            // tapped cell's view.
            layout(main.getWindow().getDecorView());
            int cell = ((CalendarGridAdapter) grid.getAdapter()).getStartPosition() - 7 + day - 1;
            grid.performItemClick(grid.getChildAt(cell), cell, cell);

            ListView dayList = (ListView) view(R.id.main_lv);
            assertEquals(View.VISIBLE, dayList.getVisibility());
            // A second layout pass makes the now visible day list create its row views.
            layout(main.getWindow().getDecorView());
            assertEquals(1, dayList.getChildCount());
            View row = dayList.getChildAt(0);
            assertEquals("First round", ((TextView) row.findViewById(R.id.tv_userName)).getText().toString());
            assertEquals("09:00", ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
            row.performClick();
            Intent detail = next();
            assertEquals(ApplicantDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals("a12", detail.getStringExtra("applicantId"));
            assertNull(detail.getStringExtra("typeFlag"));
            row.findViewById(R.id.iv_addcalendar).performClick();
            // The day row's icon hands over the same start time as the list card's icon does.
            assertEquals(firstRound().getTimeInMillis(), next().getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        } finally {
            for (int i = 0; i < monthsAhead; i++) {
                view(R.id.btn_prev_month).performClick();
            }
        }
    }

    @Test
    public void calendarIconOfACardHandsTheInterviewToTheCalendarApp() throws Exception {
        open("boss@consult.test");
        row(list, "First round").findViewById(R.id.iv_addcalendar).performClick();
        Intent insert = next();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
        assertEquals(firstRound().getTimeInMillis(), insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        // Begin and end are both the interview's start; no duration is added.
        assertEquals(firstRound().getTimeInMillis(), insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        assertEquals("First round", insert.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("广州市天河区体育西路1号 Room 2", insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        assertTrue(insert.hasExtra(CalendarContract.Events.DESCRIPTION));
    }

    @Test
    public void calendarEventOfACardNamesItsPositionAndInvitesNobody() throws Exception {
        open("boss@consult.test");
        View card = row(list, "First round");
        card.findViewById(R.id.iv_addcalendar).performClick();
        Intent insert = next();
        // The description must equal the position name shown on the card.
        assertEquals(((TextView) card.findViewById(R.id.tv_jobName)).getText().toString(), insert.getStringExtra(CalendarContract.Events.DESCRIPTION));
        assertFalse(insert.hasExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void pullToRefreshReloadsTheMonthTheCalendarShows() throws Exception {
        open("boss@consult.test");
        view(R.id.iv_viewType).performClick();
        int monthsAhead = monthsToFirstRound();
        // another month than this one; of the two, only the one with "First round" has an interview
        int shown = monthsAhead == 0 ? -1 : monthsAhead;
        int button = shown > 0 ? R.id.btn_next_month : R.id.btn_prev_month;
        int back = shown > 0 ? R.id.btn_prev_month : R.id.btn_next_month;
        try {
            for (int i = 0; i < Math.abs(shown); i++) {
                view(button).performClick();
            }
            finishTasks();
            // finishTasks lets the shown month's load finish, after which interviewsByDay holds,
            // keyed by day, the days of that month that have interviews.
            assertEquals(shown == monthsAhead ? 1 : 0, InterviewFragment.interviewsByDay.size());
            tab.onRefresh(); // the swipe layout's pull
            finishTasks();
            // The count after the pull must match the count before it. If the refresh reloaded the
            // current month instead of the shown one, either case would flip between 0 and 1.
            assertEquals(shown == monthsAhead ? 1 : 0, InterviewFragment.interviewsByDay.size());
        } finally {
            for (int i = 0; i < Math.abs(shown); i++) {
                view(back).performClick();
            }
        }
    }
}
