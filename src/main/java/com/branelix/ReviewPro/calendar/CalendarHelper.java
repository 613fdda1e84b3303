package com.branelix.ReviewPro.calendar;

import java.util.Calendar;

public class CalendarHelper {

	private int days = 0;

	public boolean isLeapYear(int year) {
		// Century years are leap only when divisible by 400. Other years are leap when divisible
		// by 4.
		if ((year % 100 == 0 && year % 400 == 0) || (year % 100 != 0 && year % 4 == 0)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the number of days in the given month (1-12); an unknown month
	 * returns the last computed value.
	 */
	public int getDaysInMonth(boolean isLeapYear, int month) {
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			days = 31;
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			days = 30;
			break;
		case 2:
			if (isLeapYear) {
				days = 29;
			} else {
				days = 28;
			}
			break;
		}
		return days;
	}

	/**
	 * Returns the weekday of the first day of the month, 0 for Sunday.
	 */
	public int getFirstDayOfWeek(int year, int month) {
		Calendar cal = Calendar.getInstance();
		// Calendar months are 0-based, so month 3 becomes index 2. DAY_OF_WEEK runs from 1
		// (Sunday) to 7, hence the minus one.
		cal.set(year, month - 1, 1);
		return cal.get(Calendar.DAY_OF_WEEK) - 1;
	}
}
