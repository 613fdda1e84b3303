/*
 * Shows a date-and-time picker inside an alert dialog and reports the chosen moment as epoch
 * milliseconds. The calendar field is seeded from the start date and overwritten on every picker
 * change, and each change also refreshes the title. Pressing the positive button passes the
 * calendar's current value to the listener given to setListener.
 */
package com.branelix.ReviewPro.uitl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateUtils;

import com.branelix.ReviewPro.R;

import java.util.Calendar;

public class DateTimeDialog extends AlertDialog implements DialogInterface.OnClickListener {

    public interface OnDateTimeSetListener{
        void onDateTimeSet(AlertDialog dialog,long date);
    }

    private Calendar calendar=Calendar.getInstance();
    private  OnDateTimeSetListener listener;

    public DateTimeDialog(Context context,long date) {
        super(context);
        calendar.setTimeInMillis(date);
        DateTimePicker picker=new DateTimePicker(context,date);
        setView(picker);
        picker.setOnDateTimeChangedListener(new DateTimePicker.OnDateTimeChangedListener() {
            @Override
            public void onDateTimeChanged(DateTimePicker view, int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                // Seconds are zeroed so they no longer carry over from the start date.
                calendar.set(Calendar.SECOND,0);
                updateTitle(calendar.getTimeInMillis());
            }
        });
        setButton(context.getString(R.string.btn_ok),this);
        // With a null listener, cancel just closes the dialog without calling onDateTimeSet.
        setButton2(context.getString(R.string.cancel),(OnClickListener)null);
        updateTitle(calendar.getTimeInMillis());
    }

    private void updateTitle(long date){
        // The title includes the weekday, the full date with year and the time, formatted for the
        // device locale.
        int flag= DateUtils.FORMAT_SHOW_DATE |DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_YEAR|DateUtils.FORMAT_SHOW_WEEKDAY;
        setTitle(DateUtils.formatDateTime(this.getContext(),date,flag));
    }

    public void setListener(OnDateTimeSetListener listener){
        this.listener=listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button is bound to this handler; if no listener has been set, the
        // choice is dropped.
        if(listener!=null){
            listener.onDateTimeSet(this, calendar.getTimeInMillis());
        }
    }
}
