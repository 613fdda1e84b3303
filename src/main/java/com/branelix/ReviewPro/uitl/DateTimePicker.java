/*
 * Builds a three-wheel picker in code: a date wheel whose index counts days from start, plus hour
 * and minute wheels whose index is the value itself. A change on any wheel calls notifyChanged,
 * which rebuilds the date as start plus the date index, reads hour and minute straight from their
 * wheels and passes all five to the listener.
 */
package com.branelix.ReviewPro.uitl;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date, hour and minute wheels, built in code. The date wheel covers a year either side of the
 * initial date; every change is reported with a 0-based month, as Calendar.MONTH takes it.
 */
public class DateTimePicker extends FrameLayout {

    public interface OnDateTimeChangedListener {
        void onDateTimeChanged(DateTimePicker view, int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute);
    }

    /**
     * Days on each side of the initial date; the date wheel has 2 * DAYS + 1 entries and the
     * initial date sits at index DAYS.
     */
    private static final int DAYS = 365;

    /**
     * Date shown at index 0 of the date wheel; it keeps the initial time of day, which the hour
     * and minute wheels replace when reporting.
     */
    private final Calendar start = Calendar.getInstance();
    private final NumberPicker datePicker;
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    private OnDateTimeChangedListener listener;

    public DateTimePicker(Context context, long date) {
        super(context);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        start.setTimeInMillis(date);
        start.add(Calendar.DAY_OF_MONTH, -DAYS);

        // The best pattern puts abbreviated month, day and weekday in the order the device locale
        // uses.
        SimpleDateFormat format = new SimpleDateFormat(
                android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMMdEEE"), Locale.getDefault());
        String[] days = new String[DAYS * 2 + 1];
        Calendar day = (Calendar) start.clone();
        // Labels come from stepping the calendar one day at a time, so entry i always names the
        // date start plus i days.
        for (int i = 0; i < days.length; i++) {
            days[i] = format.format(day.getTime());
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        datePicker = newPicker(context, days, DAYS);
        // Without wrapping, scrolling past either end of the two-year range stops instead of
        // jumping to the other end.
        datePicker.setWrapSelectorWheel(false);
        // Since index equals value here, the wheels start at the initial hour and minute directly.
        hourPicker = newPicker(context, twoDigits(24), calendar.get(Calendar.HOUR_OF_DAY));
        minutePicker = newPicker(context, twoDigits(60), calendar.get(Calendar.MINUTE));

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.addView(datePicker);
        row.addView(hourPicker);
        row.addView(minutePicker);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setOnDateTimeChangedListener(OnDateTimeChangedListener listener) {
        this.listener = listener;
    }

    private NumberPicker newPicker(Context context, String[] values, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        picker.setValue(value);
        // Blocks focus from the picker's inner text field, so values are not typed through the
        // keyboard.
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        // The listener is attached after setValue, so building the wheels reports nothing; only
        // later changes reach notifyChanged.
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                notifyChanged();
            }
        });
        return picker;
    }

    private void notifyChanged() {
        if (listener == null) {
            return;
        }
        Calendar day = (Calendar) start.clone();
        // Example: index DAYS (365) gives back the initial date, and index 366 the day after it.
        day.add(Calendar.DAY_OF_MONTH, datePicker.getValue());
        listener.onDateTimeChanged(this, day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                day.get(Calendar.DAY_OF_MONTH), hourPicker.getValue(), minutePicker.getValue());
    }

    private static String[] twoDigits(int count) {
        String[] values = new String[count];
        for (int i = 0; i < count; i++) {
            // Locale.US keeps ASCII digits whatever the device locale, e.g. 7 becomes "07".
            values[i] = String.format(Locale.US, "%02d", i);
        }
        return values;
    }
}
