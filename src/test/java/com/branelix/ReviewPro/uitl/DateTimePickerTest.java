/*
 * Checks that DateTimePicker reports its date to the listener with a zero-based month, the form
 * Calendar.set takes, as its wheels are turned. The picker's first child is a row of NumberPicker
 * wheels: index 0 steps the date by days, 1 the hour, 2 the minute. turn imitates a fling by
 * setting a value and then firing the wheel's listener itself.
 */
package com.branelix.ReviewPro.uitl;

import android.view.ViewGroup;
import android.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DateTimePickerTest {
    /**
     * The last values the listener got, in the order year, month, day, hour, minute.
     */
    private List<Integer> last;

    @Test
    public void reportsAZeroBasedMonthAsCalendarTakesIt() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2024, Calendar.JANUARY, 30, 10, 20, 0);
        DateTimePicker picker = new DateTimePicker(RuntimeEnvironment.getApplication(), calendar.getTimeInMillis());
        picker.setOnDateTimeChangedListener(new DateTimePicker.OnDateTimeChangedListener() {
            @Override
            public void onDateTimeChanged(DateTimePicker view, int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute) {
                last = Arrays.asList(year, monthOfYear, dayOfMonth, hourOfDay, minute);
            }
        });
        ViewGroup row = (ViewGroup) picker.getChildAt(0);

        turn((NumberPicker) row.getChildAt(0), 2);
        // January 30 plus two days is February 1; the month comes back as Calendar.FEBRUARY, which
        // is 1.
        assertEquals(Arrays.asList(2024, Calendar.FEBRUARY, 1, 10, 20), last);

        turn((NumberPicker) row.getChildAt(1), 5);
        turn((NumberPicker) row.getChildAt(2), 40);
        // Hour 10 + 5 = 15; minute 20 + 40 = 60, which turn wraps to 0 on a wheel whose maximum is
        // 59, while the day stays at 1.
        assertEquals(Arrays.asList(2024, Calendar.FEBRUARY, 1, 15, 0), last);
    }

    /** Moves a wheel by delta steps, as a fling would. */
    private static void turn(NumberPicker wheel, int delta) {
        int old = wheel.getValue();
        // Wraps past the maximum to 0; for example, 60 on a 0 to 59 wheel gives 0.
        int value = (old + delta) % (wheel.getMaxValue() + 1);
        wheel.setValue(value);
        // setValue alone does not notify, so the listener is called directly with the old and new
        // values.
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, value);
    }
}
