/*
 * Builds CalendarGridAdapter month grids directly and checks cell positions, day texts, row
 * counts, year wrap-around and the selected-day highlight. Day texts read "day.count", where count
 * is the size of the interview list stored under that day in InterviewFragment.interviewsByDay.
 * That map and CalendarState are static, so clearState resets them before each test.
 */
package com.branelix.ReviewPro.calendar;

import android.content.Context;
import android.widget.GridView;

import com.branelix.ReviewPro.bean.CalendarDataBases;
import com.branelix.ReviewPro.fragment.InterviewFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CalendarGridAdapterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void clearState() {
        InterviewFragment.interviewsByDay.clear();
        CalendarState.selectedYear = null;
        CalendarState.selectedMonth = null;
        CalendarState.selectedDay = null;
    }

    /**
     * Builds the grid for the given year and 1-based month, moved by monthOffset months; the other
     * constructor arguments stay fixed at 0 and 1.
     */
    private CalendarGridAdapter month(int year, int month, int monthOffset) {
        return new CalendarGridAdapter(context, context.getResources(), monthOffset, 0, year, month, 1);
    }

    /** The days InterviewFragment's tap check lets through: startPosition <= p + 7 && p <= endPosition - 7. */
    private static List<String> tappableDays(CalendarGridAdapter adapter) {
        List<String> days = new ArrayList<>();
        for (int p = 0; p < adapter.getCount(); p++) {
            // For March 2024 the 1st sits at cell 5 and the 31st at cell 35. This filter passes
            // exactly those cells when getStartPosition() is 12 and getEndPosition() is 42.
            if (adapter.getStartPosition() <= p + 7 && p <= adapter.getEndPosition() - 7) {
                // Keeps only the day number before the dot.
                days.add(adapter.getDayText(p).split("\\.")[0]);
            }
        }
        return days;
    }

    private static List<String> daysUpTo(int last) {
        List<String> days = new ArrayList<>();
        for (int day = 1; day <= last; day++) {
            days.add(String.valueOf(day));
        }
        return days;
    }

    // --- the month grid: positions, day texts, rows ---

    @Test
    public void tapCheckLetsThroughExactlyTheDaysOfTheMonth() {
        CalendarGridAdapter march = month(2024, 3, 0); // 1 March 2024 is a Friday
        assertEquals(daysUpTo(31), tappableDays(march));
        // The grid starts on Sunday, so a Friday 1st leaves cells 0 to 4 for the end of the
        // previous month.
        assertEquals("1.0", march.getDayText(5));
        assertEquals("25.0", march.getDayText(0));   // February 2024 ends on the 29th
        assertEquals("29.0", march.getDayText(4));
        // 5 leading cells plus 31 days put the next month's 1st at cell 36.
        assertEquals("1.0", march.getDayText(36));   // April begins after the 31st
    }

    @Test
    public void monthTakesFiveRowsWhenItFitsElseSix() {
        // Five rows hold 35 cells, so six rows are needed once leading cells plus days exceed 35.
        // Sunday's 0 plus 28 days still gives 35, so a grid never shrinks below five rows.
        assertEquals(42, month(2024, 3, 0).getCount()); // Friday + 31 days = 36 cells
        assertEquals(35, month(2024, 9, 0).getCount()); // Sunday + 30 days = 30 cells
        assertEquals(35, month(2015, 2, 0).getCount()); // Sunday + 28 days = 4 full rows
        assertEquals(42, month(2026, 8, 0).getCount()); // Saturday + 31 days
    }

    @Test
    public void februaryHas29DaysInLeapYearsOnly() {
        // 2100 is not a leap year and 2000 is, so both century exceptions of the Gregorian rule
        // are covered.
        assertEquals(daysUpTo(29), tappableDays(month(2024, 2, 0)));
        assertEquals(daysUpTo(28), tappableDays(month(2023, 2, 0)));
        assertEquals(daysUpTo(28), tappableDays(month(2100, 2, 0)));
        assertEquals(daysUpTo(29), tappableDays(month(2000, 2, 0)));
    }

    @Test
    public void monthOffsetCrossesTheYearBoundary() {
        CalendarGridAdapter next = month(2024, 12, 1);
        assertEquals("2025", next.getYear());
        assertEquals("1", next.getMonth());
        CalendarGridAdapter previous = month(2024, 1, -1);
        assertEquals("2023", previous.getYear());
        assertEquals("12", previous.getMonth());
        assertEquals(daysUpTo(31), tappableDays(previous));
        // May is month 4 counted from zero, and 4 - 17 = -13, which lands two years back at month
        // 11: December 2022.
        CalendarGridAdapter far = month(2024, 5, -17);
        assertEquals("2022", far.getYear());
        assertEquals("12", far.getMonth());
    }

    // --- the day state: interview marks and the selected day ---

    @Test
    public void dayTextCountsTheInterviewsOfTheShownMonthOnly() {
        InterviewFragment.interviewsByDay.put(5, Arrays.asList(new CalendarDataBases.DataBases(), new CalendarDataBases.DataBases()));
        InterviewFragment.interviewsByDay.put(28, Arrays.asList(new CalendarDataBases.DataBases()));
        CalendarGridAdapter march = month(2024, 3, 0);
        // Cell 5 is 1 March, so cell 5 + 4 is the 5th, whose list holds two interviews.
        assertEquals("5.2", march.getDayText(5 + 4));
        assertEquals("6.0", march.getDayText(5 + 5));
        assertEquals("28.1", march.getDayText(5 + 27));
        // Day 28 has an interview, yet the leading February cell shows 0, so counts apply only to
        // cells of the shown month.
        assertEquals("28.0", march.getDayText(3)); // 28 February
    }

    @Test
    public void onlyTheSelectedDayOfTheSelectedMonthIsHighlighted() {
        CalendarState.selectedYear = "2024";
        CalendarState.selectedMonth = "3";
        CalendarState.selectedDay = "3";
        GridView grid = new GridView(context);
        CalendarGridAdapter march = month(2024, 3, 0);
        for (int p = 0; p < march.getCount(); p++) {
            // Cell 5 + 2 is 3 March; every other cell must stay unselected.
            assertEquals("cell " + p, p == 5 + 2, march.getView(p, null, grid).isSelected());
        }
        // April 2024 starts on a Monday, so one leading cell puts the 3rd at cell 3. It stays
        // unselected until selectedMonth names April as well.
        assertFalse(month(2024, 4, 0).getView(1 + 2, null, grid).isSelected()); // 3 April
        CalendarState.selectedMonth = "4";
        assertTrue(month(2024, 4, 0).getView(1 + 2, null, grid).isSelected());
    }
}
