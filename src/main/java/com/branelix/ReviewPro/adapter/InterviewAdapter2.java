/*
 * Shows a list of interviews in a RecyclerView, one item_interview card per entry, with title,
 * position, place and a formatted time. The RecyclerView callbacks hand off to createHolder and
 * bindInterviewHolder, which read the shared interviews list by position. Each card offers two
 * actions: the calendar icon builds a prefilled calendar event through addToCalendar, and tapping
 * the card opens ApplicantDetailActivity for that entry's application.
 */
package com.branelix.ReviewPro.adapter;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.activity.ApplicantDetailActivity;
import com.branelix.ReviewPro.bean.InterviewListJson;
import com.branelix.ReviewPro.bean.TypeUtils;
import com.branelix.ReviewPro.uitl.TimeFormatter;
import com.branelix.ReviewPro.view.MyFontTextView;

import java.util.List;

public class InterviewAdapter2 extends RecyclerView.Adapter {
  private Context context;
  /**
   * Read by index on every bind and click, and its size is the item count; the adapter keeps the
   * caller's list reference, so changes to that list show up here once the adapter is notified.
   */
  private List<InterviewListJson.InterviewDetails> interviews;

  @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
    bindInterviewHolder((InterviewViewHolder) viewHolder, i);
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    return createHolder(viewGroup, i);
  }

  public InterviewAdapter2(Context context,
      List<InterviewListJson.InterviewDetails> interviews) {
    this.context = context;
    this.interviews = interviews;
  }

  /**
   * The view type argument is ignored because every row uses the same layout. Inflating with
   * attachToRoot false lets the RecyclerView attach the row itself while still applying the
   * parent's layout params.
   */
  public InterviewViewHolder createHolder(ViewGroup viewGroup, int i) {
    View v = LayoutInflater.from(viewGroup.getContext())
        .inflate(R.layout.item_interview, viewGroup, false);
    return new InterviewViewHolder(v);
  }

  public class InterviewViewHolder extends RecyclerView.ViewHolder {
    public MyFontTextView title;
    public MyFontTextView address;
    public MyFontTextView jobName;
    public MyFontTextView time;
    public ImageView calendarButton;
    public CardView cardView;

    public InterviewViewHolder(View itemView) {
      super(itemView);
      title = (MyFontTextView) itemView.findViewById(R.id.tv_userName);
      address = (MyFontTextView) itemView.findViewById(R.id.tv_address);
      jobName = (MyFontTextView) itemView.findViewById(R.id.tv_jobName);
      time = (MyFontTextView) itemView.findViewById(R.id.tv_time);
      calendarButton = (ImageView) itemView.findViewById(R.id.iv_addcalendar);
      cardView = (CardView) itemView.findViewById(R.id.cardView_item);
    }
  }

  public void bindInterviewHolder(final InterviewViewHolder holder, final int position) {
    holder.title.setText(interviews.get(position).title);
    holder.jobName.setText(interviews.get(position).positionName);
    holder.address.setText(interviews.get(position).interviewPlace);
    // interviewTime is a string of whole seconds; it is parsed and scaled to milliseconds before
    // formatting, e.g. "1600000000" becomes 1600000000000.
    holder.time.setText(
        TimeFormatter.formatDateTime(Long.parseLong(interviews.get(position).interviewTime) * 1000L));
    // Listeners are replaced on every bind, so a recycled holder acts on the position it was last
    // bound to.
    holder.calendarButton.setOnClickListener(new View.OnClickListener() {

      @Override public void onClick(View v) {
        // Passes the raw seconds string; addToCalendar applies the same seconds-to-milliseconds
        // scaling as the time label.
        addToCalendar(interviews.get(position).title, interviews.get(position).interviewTime,
            interviews.get(position).interviewPlace, interviews.get(position).positionName);
      }
    });
    holder.cardView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent = new Intent(context, ApplicantDetailActivity.class);
        // The extra key is applicantId but it carries the entry's applicationId; the typeFlag
        // extra is sent here but not by the card click in MessageAdapter.
        intent.putExtra("applicantId", interviews.get(position).applicationId);
        intent.putExtra("typeFlag", TypeUtils.INTERVIEW);
        context.startActivity(intent);
      }
    });
  }

  @Override public int getItemCount() {
    return interviews.size();
  }

  /**
   * ACTION_INSERT opens the calendar app's edit screen, so nothing is saved until the user
   * confirms. Begin and end are the same instant, which makes a zero-length event. The description
   * is the interview's position; no guests are added.
   */
  private void addToCalendar(String title, String time, String address, String positionName) {
    // Begin and end both come from the same parsed value times 1000, so the calendar gets the
    // start in milliseconds, matching the list label.
    Intent intent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI)
        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, Long.parseLong(time) * 1000l)
        .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, Long.parseLong(time) * 1000l)
        .putExtra(CalendarContract.Events.TITLE, title)
        .putExtra(CalendarContract.Events.DESCRIPTION, positionName)
        .putExtra(CalendarContract.Events.EVENT_LOCATION, address)
        .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
    context.startActivity(intent);
  }
}
