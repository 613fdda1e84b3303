/*
 * All fields are static and start as null or 0f, so until a day is tapped no cell matches and
 * nothing is highlighted.
 */
package com.branelix.ReviewPro.calendar;

/**
 * State shared by the interview calendar: the header travel per grid row (0.25f for a month of
 * five rows, 0.2f for six) and the day last tapped, which CalendarGridAdapter highlights.
 */
public class CalendarState {

    public static float rowRatio;
    public static String selectedYear;
    public static String selectedMonth;
    public static String selectedDay;
}
