/*
 * Keeps one month on screen, chosen by monthOffset from today, with the interviews of a tapped day
 * listed below it. showMonth empties the shared per-day map, draws the bare grid and starts
 * CalendarTask for that month. The task fills the map and redraws the grid, which then reads the
 * counts. Taps go through showDay, which records the selection in CalendarState and lists the
 * day's interviews from the same map. Because the map is static and keyed by day only, a reply is
 * applied only while its month is still the one shown.
 */
package com.branelix.ReviewPro.calendar;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.activity.BaseActivity;
import com.branelix.ReviewPro.bean.CalendarDataBases;
import com.branelix.ReviewPro.fragment.InterviewFragment;
import com.branelix.ReviewPro.uitl.ReviewApiClient;
import com.branelix.ReviewPro.uitl.StatusBarUtil;
import com.branelix.ReviewPro.uitl.TimeFormatter;
import com.branelix.ReviewPro.uitl.ToastUtils;
import com.branelix.ReviewPro.uitl.UserSession;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 面试日历: 一个月的格子 (CalendarGridAdapter), 上个月/下个月, 点一天在下面列出这天的面试
 * (InterviewAdapter). 和面试页的日历一样, 一个月的面试按日放在 InterviewFragment.interviewsByDay,
 * CalendarGridAdapter 从那里读.
 */
public class CalendarTestActivity extends BaseActivity implements View.OnClickListener {

    private ReviewApiClient apiClient;
    private UserSession userSession;
    private GridView gridView;
    private ListView dayListView;
    private TextView monthText;
    private CalendarGridAdapter calendarAdapter;
    /**
     * Counts months away from the current one. The prev and next buttons change it by one, and the
     * adapter turns it into a year and month, across year boundaries too.
     */
    private int monthOffset = 0;
    private int currentYear;
    private int currentMonth;
    private int currentDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendartest);
        StatusBarUtil.setStatusBar(this, null);
        StatusBarUtil.setLightMode(this);

        try {
            userSession = new UserSession(this);
            apiClient = new ReviewApiClient(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // currentMonth 从 1 开始
        String[] today = new SimpleDateFormat("yyyy-MM-dd").format(new Date()).split("-");
        currentYear = Integer.parseInt(today[0]);
        currentMonth = Integer.parseInt(today[1]);
        currentDay = Integer.parseInt(today[2]);

        gridView = (GridView) findViewById(R.id.gridview);
        dayListView = (ListView) findViewById(R.id.main_lv);
        monthText = (TextView) findViewById(R.id.tv_month);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_prev_month).setOnClickListener(this);
        findViewById(R.id.btn_next_month).setOnClickListener(this);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showDay(position);
            }
        });

        showMonth();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_prev_month:
                monthOffset--;
                showMonth();
                break;
            case R.id.btn_next_month:
                monthOffset++;
                showMonth();
                break;
        }
    }

    /**
     * 先画出没有面试标记的月份, 再向服务器要这个月的面试 (参数是这个月 1 号的时间戳).
     */
    private void showMonth() {
        dayListView.setVisibility(View.GONE);
        // The map is keyed by day only, so the previous month's entries must go before the new
        // grid reads it. Otherwise they would show as dots on the wrong month.
        InterviewFragment.interviewsByDay.clear();
        showGrid();
        long timeMillis = TimeFormatter.parseDateMillis(calendarAdapter.getYear() + "-" + calendarAdapter.getMonth() + "-1");
        // The 1st's millis are divided by 1000, so the server gets seconds as the first parameter
        // and the token as the second.
        new CalendarTask(monthOffset).execute(timeMillis / 1000 + "", userSession.getToken());
    }

    private void showGrid() {
        // A new adapter is built for every redraw. yearOffset is always 0 here, since monthOffset
        // alone can cross years.
        calendarAdapter = new CalendarGridAdapter(this, getResources(), monthOffset, 0, currentYear, currentMonth, currentDay);
        gridView.setAdapter(calendarAdapter);
        monthText.setText(calendarAdapter.getYear() + "." + calendarAdapter.getMonth());
    }

    /**
     * 点了一格: 只认这个月的日子 (CalendarGridAdapter 的位置多算了一行 7 格), 记下选中的日子,
     * 有面试就列出来.
     */
    private void showDay(int position) {
        // For example, a month whose 1st is at index 4 with 30 days gives getStartPosition 11 and
        // getEndPosition 40. With the 7 taken off, positions 4 to 33 are accepted.
        if (position < calendarAdapter.getStartPosition() - 7 || position > calendarAdapter.getEndPosition() - 7) {
            return;
        }
        String day = calendarAdapter.getDayText(position).split("\\.")[0];
        CalendarState.selectedYear = calendarAdapter.getYear();
        CalendarState.selectedMonth = calendarAdapter.getMonth();
        // Stored as strings because CalendarGridAdapter compares them with its own String year,
        // month and day text.
        CalendarState.selectedDay = day;
        // Redraws the grid so the blue square moves to the new day.
        calendarAdapter.notifyDataSetChanged();
        // A day without interviews has no entry in the map, so null hides the list instead of
        // showing an empty one.
        List<CalendarDataBases.DataBases> interviews = InterviewFragment.interviewsByDay.get(Integer.parseInt(day));
        if (interviews != null) {
            dayListView.setAdapter(new InterviewAdapter(interviews, this));
            dayListView.setVisibility(View.VISIBLE);
        } else {
            dayListView.setVisibility(View.GONE);
        }
    }

    /**
     * 查询一个月的面试
     */
    class CalendarTask extends AsyncTask<String, Integer, String> {
        /**
         * The offset this request was made for, compared on return with the one currently shown.
         */
        private int offset;

        CalendarTask(int offset) {
            this.offset = offset;
        }

        @Override
        protected String doInBackground(String... params) {
            String url = getString(R.string.sever_url) + getString(R.string.GetCalendarByMonth_url);
            return apiClient.getCalendarByMonth(url, params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            // 等回复的时候已经换了月份: 这个回复不要了
            if (offset != monthOffset || isFinishing()) {
                return;
            }
            if (result == null) {
                ToastUtils.showShort(CalendarTestActivity.this, getString(R.string.error_network_required));
                return;
            }
            CalendarDataBases calendarBean = new Gson().fromJson(result, CalendarDataBases.class);
            if (calendarBean.Code != 0) {
                ToastUtils.showLong(CalendarTestActivity.this, calendarBean.Error);
                return;
            }
            // interviewTime 是秒; 按日分组, 列表里显示 "HH:mm", fullTime 留着秒给"添加到日历"
            for (CalendarDataBases.DataBases item : calendarBean.Data) {
                // The parts are taken by fixed offsets. Characters 8-9 of the formatted text give
                // the day, so it must carry a two-digit day there. Everything after index 11
                // becomes the shown time.
                String time = TimeFormatter.formatDateTime(Long.parseLong(item.interviewTime) * 1000);
                int day = Integer.parseInt(time.substring(8, 10));
                // The seconds are kept before interviewTime is overwritten. Swapping these two
                // lines would lose them.
                item.fullTime = item.interviewTime;
                item.interviewTime = time.substring(11);
                // An empty or null title gets a default built from the applicant's name.
                if (TextUtils.isEmpty(item.title)) {
                    item.title = "Interview " + item.applicantName;
                }
                List<CalendarDataBases.DataBases> dayList = InterviewFragment.interviewsByDay.get(day);
                if (dayList == null) {
                    dayList = new ArrayList<>();
                    InterviewFragment.interviewsByDay.put(day, dayList);
                }
                dayList.add(item);
            }
            // A redraw is needed because the grid built in showMonth read an empty map, and the
            // counts exist only in the texts of a new adapter.
            showGrid();
        }
    }
}
