/*
 * Formats millisecond timestamps as text in the device's default time zone. It also parses
 * "yyyy-MM-dd HH:mm" or "yyyy-MM-dd" text back into milliseconds or seconds. formatRelative counts
 * local calendar days to choose between a today/yesterday/day-before prefix and a short date.
 */
package com.branelix.ReviewPro.uitl;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeFormatter {
    /**
     * 相对时间格式化（今天/昨天/前天，否则"MM-dd HH:mm"）
     *
     * @param time 毫秒时间戳
     * @return
     */
    public static String formatRelative(long time) {
        // Whole local days between the two dates, e.g. now on 1 May and time on 29 April give 2,
        // so 前天.
        TimeZone zone = TimeZone.getDefault();
        long now = System.currentTimeMillis(); // 当前系统的时间
        String result = "";
        // Adding each instant's own zone offset before dividing by a day's milliseconds aligns day
        // boundaries with local midnight; because offsets are taken per instant, daylight-saving
        // shifts are respected.
        int difference = (int) ((now + zone.getOffset(now)) / DateUtils.DAY_IN_MILLIS - (time + zone.getOffset(time)) / DateUtils.DAY_IN_MILLIS);
        switch (difference) {
            case 0:
                result = "今天" + formatTime(time);
                break;
            case 1:
                result = "昨天 " + formatTime(time);
                break;
            case 2:
                result = "前天 " + formatTime(time);
                break;
            // Covers both times more than two days back and future times, which give a negative
            // difference; a time tomorrow gives -1 and is shown as "MM-dd HH:mm".
            default:
                result = formatShortDateTime(time);
                break;
        }

        return result;
    }

    /**
     * 时间格式化("MM-dd HH:mm")
     *
     * @param time
     * @return
     */
    public static String formatShortDateTime(long time) {
        // A new formatter is created per call because SimpleDateFormat instances keep mutable
        // state and must not be shared across threads.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
        Date d = new Date(time);
        return dateFormat.format(d);
    }

    /**
     * 时间格式化（"yyyy-MM-dd HH:mm"）
     *
     * @param time
     * @return
     */
    public static String formatDateTime(long time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date d = new Date(time);
        return dateFormat.format(d);
    }

    /**
     * 时间格式化（"HH:mm"）
     *
     * @param time
     * @return
     */
    public static String formatTime(long time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        Date d = new Date(time);
        return dateFormat.format(d);
    }

    /**
     * 日期转时间戳
     *
     * @param date
     * @return
     */
    public static String toUnixSeconds(String date) {
        // 1. 将时间转化为时间戳
        String timeStamp = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            // Parsing uses the default time zone and stops after the pattern, so trailing text
            // such as seconds is ignored.
            Date d = sdf.parse(date);
            long l = d.getTime();
            // Whole seconds of the millisecond value: 1700000000123 becomes "1700000000".
            timeStamp = String.valueOf(l / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Null when the text does not match the pattern.
        return timeStamp;
    }

    /**
     * 时间（"yyyy-MM-dd HH:mm"）文本转时间戳
     *
     * @param time
     * @return
     */
    public static long parseDateTimeMillis(String time) {
        long timeMillis = 0;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date result = dateFormat.parse(time);
            timeMillis = result.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Stays 0 when parsing fails, which is the same value the epoch itself would give.
        return timeMillis;
    }

    /**
     * 时间（"yyyy-MM-dd"）文本转时间戳
     *
     * @param time
     * @return
     */
    public static long parseDateMillis(String time) {
        long timeMillis = 0;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date result = dateFormat.parse(time);
            // The result is local midnight at the start of the parsed day.
            timeMillis = result.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeMillis;
    }
}
