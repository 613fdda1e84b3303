/*
 * Binds a list of interview records to list rows, reusing each row's child views through a
 * ViewHolder kept in the row's tag. Tapping a row opens the applicant detail screen with the
 * record's application id under the "applicantId" extra, and tapping the row's calendar icon sends
 * the record's title, time, place and position to the system calendar's insert screen. The list
 * and Context given to the constructor are held by reference and used for every inflate and
 * activity launch.
 */
package com.branelix.ReviewPro.calendar;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.activity.ApplicantDetailActivity;
import com.branelix.ReviewPro.bean.CalendarDataBases;

import java.util.List;

public class InterviewAdapter extends BaseAdapter {
    private List<CalendarDataBases.DataBases> items;
    private Context context;

    public InterviewAdapter(List<CalendarDataBases.DataBases> items,Context context) {
        this.items = items;
        this.context = context;
    }
    /**
     * An empty list gives 0, the same as its size, so the list view then asks for no rows.
     */
    public int getCount() {
        if (items.size()<1){
            return 0;
        }
        return items.size();
    }

    public Object getItem(int i)
    {
        return items.get(i);
    }

    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A null view means the list has no recycled row to offer, so a new row is inflated and
        // its children are looked up once and cached in the holder. Otherwise the cached holder is
        // read back from the tag.
        if (view == null){
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_interview,null);

            holder.titleView = (TextView) view.findViewById(R.id.tv_userName);
            holder.timeView = (TextView) view.findViewById(R.id.tv_time);
            holder.addressView = (TextView) view.findViewById(R.id.tv_address);
            holder.addCalendarButton = (ImageView) view.findViewById(R.id.iv_addcalendar);
            holder.positionView = (TextView) view.findViewById(R.id.tv_jobName);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }

        // The bind step runs on both new and recycled rows, so every text field is overwritten
        // with position i's data.
        if (items != null && items.size() > 0){
            holder.titleView.setText(items.get(i).title);
            holder.timeView.setText(items.get(i).interviewTime);
            holder.addressView.setText(items.get(i).interviewPlace);
            holder.positionView.setText(items.get(i).positionName);
        }
        // Listeners are set again on every bind, so a recycled row always acts on its current
        // position i rather than the one it was first made for.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String applicantId = items.get(i).applicationId;
                Intent intent = new Intent(context, ApplicantDetailActivity.class);
                intent.putExtra("applicantId", applicantId);
                context.startActivity(intent);
            }
        });

        holder.addCalendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses fullTime, not the interviewTime shown in the row, because addToCalendar
                // parses it as epoch seconds.
                addToCalendar(items.get(i).title, items.get(i).fullTime, items.get(i).interviewPlace, items.get(i).positionName);

            }
        });

        return view;
    }

    public class ViewHolder{
        public TextView titleView;
        public TextView timeView;
        public TextView addressView;
        public ImageView addCalendarButton;
        public TextView positionView;
    }

    /**
     * fullTime must be a decimal string of epoch seconds; anything else throws
     * NumberFormatException. It is multiplied by 1000 to get milliseconds, e.g. "1500000000"
     * becomes 1500000000000. The description is the interview's position; no guests are added.
     */
    private void addToCalendar(String title, String fulltime, String place, String positionName){

        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,Long.parseLong(fulltime) * 1000 )
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, Long.parseLong(fulltime) * 1000)
                .putExtra(CalendarContract.Events.TITLE, title)
                .putExtra(CalendarContract.Events.DESCRIPTION, positionName)
                .putExtra(CalendarContract.Events.EVENT_LOCATION, place)
                .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
        context.startActivity(intent);
    }

}
