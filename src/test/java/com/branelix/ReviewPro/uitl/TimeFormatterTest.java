/*
 * Pins TimeFormatter's formatters and parsers to local time. A Calendar-built millisecond value
 * must format to the minute patterns shown and parse back to the same value. Unparsable text must
 * give null or 0, and formatRelative must count whole local days.
 */
package com.branelix.ReviewPro.uitl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;

import org.junit.Test;

public class TimeFormatterTest {

    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the seconds and milliseconds that getInstance() fills from the current
        // time. Without it the parse round trip would be off by those leftovers.
        c.clear();
        // Calendar months start at 0, so month 3 is stored as 2.
        c.set(year, month - 1, day, hour, minute);
        return c.getTimeInMillis();
    }

    @Test
    public void formatsAndParsesTheSameLocalTime() {
        long t = at(2026, 3, 7, 9, 5);
        assertEquals("2026-03-07 09:05", TimeFormatter.formatDateTime(t));
        assertEquals("03-07 09:05", TimeFormatter.formatShortDateTime(t));
        assertEquals("09:05", TimeFormatter.formatTime(t));
        assertEquals(t, TimeFormatter.parseDateTimeMillis("2026-03-07 09:05"));
        assertEquals(at(2026, 3, 7, 0, 0), TimeFormatter.parseDateMillis("2026-03-07"));
        assertEquals(String.valueOf(t / 1000), TimeFormatter.toUnixSeconds("2026-03-07 09:05"));
    }

    @Test
    public void textThatDoesNotParseGivesNullOrZero() {
        assertNull(TimeFormatter.toUnixSeconds("07/03/2026"));
        assertEquals(0, TimeFormatter.parseDateTimeMillis("soon"));
        assertEquals(0, TimeFormatter.parseDateMillis(""));
    }

    // MessageAdapter's times: whole local days count, across month ends too, not day-of-month numbers alone
    @Test
    public void relativeTimeNamesTodayYesterdayAndTheDayBeforeOnly() {
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 1);
        // The expected today text has no space before the time, unlike the yesterday and
        // day-before forms.
        assertEquals("今天00:01", TimeFormatter.formatRelative(now.getTimeInMillis()));
        now.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals("昨天 00:01", TimeFormatter.formatRelative(now.getTimeInMillis()));
        now.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals("前天 00:01", TimeFormatter.formatRelative(now.getTimeInMillis()));
        Calendar monthAgo = Calendar.getInstance();
        monthAgo.add(Calendar.MONTH, -1); // same day of month (or the month's last)
        // monthAgo usually has today's day number, so comparing day-of-month alone would call it
        // today. The test expects the short date-time instead.
        assertEquals(TimeFormatter.formatShortDateTime(monthAgo.getTimeInMillis()), TimeFormatter.formatRelative(monthAgo.getTimeInMillis()));
    }
}
