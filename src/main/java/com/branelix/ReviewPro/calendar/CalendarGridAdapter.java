/*
 * Builds all cell texts once, in the constructor, and renders them in getView. The constructor
 * turns the offsets into an absolute month count, then gets that month's length and the index of
 * its 1st from CalendarHelper. It fills dayTexts from the previous month's tail, the month itself
 * and the next month's head. Only in-month days read interview counts from the shared map, so the
 * map must be filled before construction for dots to appear. getView splits each text back into
 * day and count and compares it with CalendarState to style the cell.
 */
package com.branelix.ReviewPro.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branelix.ReviewPro.bean.CalendarDataBases;
import com.branelix.ReviewPro.fragment.InterviewFragment;

import java.util.List;

/**
 * Month grid of the interview calendar, a week a row starting on Sunday: the last days of the
 * previous month, the days of the shown month and the first days of the next one, in 35 cells
 * when the month fits in five rows, else 42. Every cell has the text "day.interviews", where
 * interviews counts the day's entries in InterviewFragment.interviewsByDay (always 0 outside the
 * shown month). Days with interviews get a dot, today is blue, and the day held in
 * CalendarState.selected* sits on a blue square.
 */
public class CalendarGridAdapter extends BaseAdapter {

    private static final int BLUE = 0xFF3A8EE6;
    private static final int DOT = 0xFFFF8A00;

    private Context context;
    private float density;
    private int showYear;
    private int showMonth;
    private int firstIndex;   // 本月1号所在的格子
    private int daysInMonth;
    private int todayIndex;   // 今天所在的格子，今天不在本月时为 -1
    /**
     * Entries look like "14.2", meaning day 14 with two interviews. getView and callers split them
     * on the dot.
     */
    private String[] dayTexts;

    /**
     * Shows the month monthOffset months (and yearOffset years) after currentMonth (1-12) of
     * currentYear; currentDay marks today.
     */
    public CalendarGridAdapter(Context context, Resources resources, int monthOffset, int yearOffset,
                               int currentYear, int currentMonth, int currentDay) {
        this.context = context;
        density = resources.getDisplayMetrics().density;
        // Counting months from year zero makes offsets of any size and sign work. For example,
        // currentMonth 1 with monthOffset -1 and yearOffset 0 gives months = currentYear*12 - 1.
        // floorDiv then yields currentYear - 1 and floorMod yields 11, which is month 12.
        int months = (currentYear + yearOffset) * 12 + currentMonth - 1 + monthOffset;
        showYear = Math.floorDiv(months, 12);
        showMonth = Math.floorMod(months, 12) + 1;
        CalendarHelper helper = new CalendarHelper();
        daysInMonth = helper.getDaysInMonth(helper.isLeapYear(showYear), showMonth);
        // Used directly as the grid index of the 1st, so every cell before it belongs to the
        // previous month.
        firstIndex = helper.getFirstDayOfWeek(showYear, showMonth);
        int prevYear = showMonth == 1 ? showYear - 1 : showYear;
        // January's previous month is December of the year before, and its length numbers the
        // leading cells.
        int prevDays = helper.getDaysInMonth(helper.isLeapYear(prevYear), showMonth == 1 ? 12 : showMonth - 1);
        // For example, a 31-day month whose 1st sits at index 5 needs 36 cells, so 42 are made. A
        // 28-day month starting at index 0 fits exactly in 35.
        dayTexts = new String[firstIndex + daysInMonth <= 35 ? 35 : 42];
        for (int i = 0; i < dayTexts.length; i++) {
            // For example, with firstIndex 3 and a 30-day previous month, i = 0 gives day -2,
            // which is shifted to 28, and i = 3 gives day 1.
            int day = i - firstIndex + 1;
            int interviews = 0;
            if (day < 1) {
                day += prevDays;
            } else if (day > daysInMonth) {
                day -= daysInMonth;
            } else {
                // interviewsByDay is keyed by day of month only, so it must hold the shown month's
                // data. Leading and trailing cells never read it.
                List<CalendarDataBases.DataBases> list = InterviewFragment.interviewsByDay.get(day);
                if (list != null) {
                    interviews = list.size();
                }
            }
            dayTexts[i] = day + "." + interviews;
        }
        // Only the shown month can contain today. In any other month, -1 matches no position.
        todayIndex = showYear == currentYear && showMonth == currentMonth ? firstIndex + currentDay - 1 : -1;
    }

    public String getYear() {
        return String.valueOf(showYear);
    }

    public String getMonth() {
        return String.valueOf(showMonth);
    }

    /**
     * The positions count one week row ahead of the grid: the cell of the 1st is
     * getStartPosition() - 7 and that of the last day getEndPosition() - 7, as the tap check of
     * InterviewFragment takes the 7 off.
     */
    public int getStartPosition() {
        return firstIndex + 7;
    }

    public int getEndPosition() {
        return firstIndex + daysInMonth - 1 + 7;
    }

    public String getDayText(int position) {
        return dayTexts[position];
    }

    @Override
    public int getCount() {
        return dayTexts.length;
    }

    @Override
    public Object getItem(int position) {
        return dayTexts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are reused, so every style below is set on each call, not only on creation.
        TextView cell = (TextView) convertView;
        if (cell == null) {
            cell = new TextView(context);
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44)));
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            cell.setCompoundDrawablePadding(dp(2));
        }
        // parts[0] is the day number that is shown, and parts[1] is the count that drives the dot.
        String[] parts = dayTexts[position].split("\\.");
        boolean inMonth = position >= firstIndex && position < firstIndex + daysInMonth;
        // Leading and trailing cells repeat day numbers of the shown month. The inMonth check
        // keeps, say, a trailing 1 from matching a selected 1st.
        boolean selected = inMonth && getYear().equals(CalendarState.selectedYear)
                && getMonth().equals(CalendarState.selectedMonth) && parts[0].equals(CalendarState.selectedDay);
        cell.setText(parts[0]);
        cell.setSelected(selected);
        if (selected) {
            GradientDrawable square = new GradientDrawable();
            square.setColor(BLUE);
            square.setCornerRadius(dp(6));
            cell.setBackground(square);
            cell.setTextColor(Color.WHITE);
        } else {
            cell.setBackground(null);
            cell.setTextColor(!inMonth ? Color.LTGRAY : position == todayIndex ? BLUE : Color.DKGRAY);
        }
        // 有面试的日子下面画一个圆点，其他日子画透明圆点，让数字对齐
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setSize(dp(5), dp(5));
        // A selected cell's dot turns white so it shows on the blue square.
        dot.setColor(!"0".equals(parts[1]) ? (selected ? Color.WHITE : DOT) : Color.TRANSPARENT);
        cell.setCompoundDrawablesWithIntrinsicBounds(null, null, null, dot);
        return cell;
    }

    private int dp(int value) {
        // Rounds to the nearest pixel. At density 2.75, dp(5) gives 13.75 + 0.5, truncated to 14.
        return (int) (value * density + 0.5f);
    }
}
