/*
 * Shows the signed-in user's interviews in two switchable views: a paged RecyclerView list, and a
 * month calendar grid with a list of one day's interviews below it. onStart and onRefresh each
 * start up to three AsyncTasks. One loads the interview list in mode "0" (first load), "1"
 * (refresh) or "2" (append). One loads the calendar for the month picked by monthOffset. One
 * checks for new interviews using the startDate that the list response returned. Calendar results
 * are grouped by day of month into the static interviewsByDay, which grid taps read, and every
 * started task is kept in tasks so onDestroyView can cancel it.
 */
package com.branelix.ReviewPro.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nineoldandroids.view.ViewHelper;
import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.adapter.InterviewAdapter2;
import com.branelix.ReviewPro.bean.CalendarDataBases;
import com.branelix.ReviewPro.bean.InterviewListJson;
import com.branelix.ReviewPro.bean.NewInterviewCountBean;
import com.branelix.ReviewPro.calendar.CalendarGridAdapter;
import com.branelix.ReviewPro.calendar.CalendarHelper;
import com.branelix.ReviewPro.calendar.CalendarState;
import com.branelix.ReviewPro.calendar.InterviewAdapter;
import com.branelix.ReviewPro.calendar.ScrollableLayout;
import com.branelix.ReviewPro.uitl.BitmapUtils;
import com.branelix.ReviewPro.uitl.ReviewApiClient;
import com.branelix.ReviewPro.uitl.TimeFormatter;
import com.branelix.ReviewPro.uitl.ToastUtils;
import com.branelix.ReviewPro.uitl.UserSession;
import com.branelix.ReviewPro.view.MyFontTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Of the GestureDetector callbacks, only onFling does anything; the rest return false or are
 * empty. View.OnClickListener serves the previous and next month buttons.
 */
public class InterviewFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, GestureDetector.OnGestureListener, View.OnClickListener {

    private RelativeLayout noInterviewLayout;
    private ReviewApiClient apiClient;
    private UserSession userSession;
    private Gson gson;
    private RecyclerView recyclerView;
    private InterviewAdapter2 adapter;
    private SwipeRefreshLayout swipeRefresh;
    private ImageView viewTypeToggle;
    private MyFontTextView title;
    private MyFontTextView newInterviewView;
    private RelativeLayout interviewListLayout;
    private LinearLayout calendarLayout;
    private List<InterviewListJson.InterviewDetails> interviews;
    private CalendarTask calendarTask;
    private List<AsyncTask> tasks = new ArrayList<>(); //已启动的任务，视图销毁时取消
    private List<CalendarDataBases.DataBases> dayList;
    private boolean isCalendarView = false;
    private GestureDetector gestureDetector = null;
    private CalendarGridAdapter calendarAdapter = null; //日历gridview中的每一个item显示的textview
    private GridView gridView = null;
    private TextView monthText = null;
    public static List<String> dateKeys = new ArrayList<>();
    /**
     * Calendar interviews for the month on screen, keyed by day of month (1 to 31); rebuilt by
     * each CalendarTask result and read when a grid cell is tapped. Being static, it is shared by
     * every instance of this fragment.
     */
    public static SparseArray<List<CalendarDataBases.DataBases>> interviewsByDay = new SparseArray<>();
    /**
     * The bucket for the most recently tapped day, assigned from interviewsByDay.
     */
    public static List<CalendarDataBases.DataBases> currentDayInterviews = new ArrayList<>();
    /**
     * Months away from the current month that the calendar shows; flings and the month buttons
     * move it by one. Being static, it keeps its value when the fragment is recreated.
     */
    private static int monthOffset = 0;
    private static int yearOffset = 0;
    private ArrayList<String> labels = new ArrayList<>();

    private int currentYear = 0;
    private int currentMonth = 0;
    private int currentDay = 0;
    private String today = "";

    /**
     * Splits today's "yyyy-MM-dd" string into year, 1-based month and day. This runs only at
     * construction, so an instance keeps the date it was created on.
     */
    public InterviewFragment() {
        Date now = new Date();
        today = new SimpleDateFormat("yyyy-MM-dd").format(now);
        currentYear = Integer.parseInt(today.split("-")[0]);
        currentMonth = Integer.parseInt(today.split("-")[1]);
        currentDay = Integer.parseInt(today.split("-")[2]);
    }

    /**
     * Any exception while building the client, session or Gson is printed and swallowed, and the
     * fields that were not reached stay null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            apiClient = new ReviewApiClient(getContext());
            userSession = new UserSession(getContext());
            gson = new Gson();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs each time the fragment starts, so every return to the screen reloads page 1 in mode "0"
     * with query type "6", then reloads the calendar and the new-interview count.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.e("TAG", "onStart");
        tasks.add(new InterviewListTask("0").execute("6", "1", "", "", userSession.getToken()));
        //将日期转化为时间戳
        String timeStamp = viewedDayMillis() / 1000 + "";
        calendarTask = new CalendarTask();
        tasks.add(calendarTask.execute(timeStamp, userSession.getToken()));
        if (startDate != null) {
            tasks.add(new NewInterviewCountTask().execute(startDate, userSession.getToken()));
        }

    }

    /**
     * cancel(false) lets a running doInBackground finish, but a cancelled AsyncTask calls
     * onCancelled instead of onPostExecute, so no view is touched after the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Tasks still queued or running would reach a detached fragment.
        for (AsyncTask task : tasks) {
            task.cancel(false);
        }
        // Clearing the list means tasks started after the view is recreated are tracked from
        // empty.
        tasks.clear();
    }

    /**
     * The header that the scroll listener in onCreateView moves by currentY * scrollFactor.
     */
    private RelativeLayout headLayout;
    private ListView dayListView;
    private InterviewAdapter dayAdapter;
    /**
     * The fraction of the scroll distance applied to the header. It is set from todayScrollFactor,
     * from selectedOffset or from a tapped row, and defaults to 1 for months away from today.
     */
    private float scrollFactor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_interview, container, false);

        noInterviewLayout = (RelativeLayout) view.findViewById(R.id.rel_nointerview);
        recyclerView = (RecyclerView) view.findViewById(R.id.rl_interviewView);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.layout_refresh);
        viewTypeToggle = (ImageView) view.findViewById(R.id.iv_viewType);
        interviewListLayout = (RelativeLayout) view.findViewById(R.id.rlayout_interviewList);
        calendarLayout = (LinearLayout) view.findViewById(R.id.layout_calendar);
        monthText = (TextView) view.findViewById(R.id.tv_month);
        title = (MyFontTextView) view.findViewById(R.id.tv_title);
        newInterviewView = (MyFontTextView) view.findViewById(R.id.tv_newInterview);
        gridView = (GridView) view.findViewById(R.id.gridview);
        dayListView = (ListView) view.findViewById(R.id.main_lv);
        labels.clear();
        LinearLayout btnPrevMonth = (LinearLayout) view.findViewById(R.id.btn_prev_month);
        LinearLayout btnNextMonth = (LinearLayout) view.findViewById(R.id.btn_next_month);
        btnPrevMonth.setOnClickListener(this);
        btnNextMonth.setOnClickListener(this);

        CalendarHelper helper = new CalendarHelper();
        //这个月有多少天
        int days = helper.getDaysInMonth(helper.isLeapYear(currentYear), currentMonth);
        //这个月第一天是星期几
        int firstDay = helper.getFirstDayOfWeek(currentYear, currentMonth);
        //今天是第几天
        int todayCell = currentDay;
        // firstDay of 7 means the month starts in the first column with no leading blanks, so
        // today's cell is currentDay - 1. Otherwise the firstDay blanks are added both to the cell
        // count and to today's index.
        if (firstDay != 7) {
            days = days + firstDay;
            todayCell = currentDay + firstDay - 1;
        } else {
            todayCell--;
        }
        // Up to 35 cells means five rows, so each row is 0.25 of the header travel; more cells
        // means six rows at 0.2. todayScrollFactor is the number of rows below today's row times that
        // ratio. For example, 31 days with firstDay 3 gives 34 cells; day 10 gets index 12, which
        // is row 1, so todayScrollFactor = (4 - 1) * 0.25 = 0.75.
        if (days <= 35) {
            // rowRatio is a static in CalendarState, so the grid click handler uses the five- or
            // six-row choice made here.
            CalendarState.rowRatio = 0.25f;
            todayScrollFactor = (4 - todayCell / 7) * CalendarState.rowRatio;
        } else {
            CalendarState.rowRatio = 0.2f;
            todayScrollFactor = (5 - todayCell / 7) * CalendarState.rowRatio;
        }

        // Starts the header motion at today's row, because the calendar opens on the current
        // month.
        scrollFactor = todayScrollFactor;

        headLayout = (RelativeLayout) view.findViewById(R.id.rl_head);
        ScrollableLayout scrollableLayout = (ScrollableLayout) view.findViewById(R.id.scrollableLayout);
        // Example: with scrollFactor 0.75, a scroll of currentY 200 moves the header down by 150
        // pixels.
        scrollableLayout.setOnScrollListener(new ScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY) {
                // 头部动画设置
                ViewHelper.setTranslationY(headLayout, currentY * scrollFactor);
            }
        });
        // The day list is the inner view that ScrollableLayout hands scrolling to.
        scrollableLayout.getHelper().setScrollableView(dayListView);
        // The fragment itself receives the gestures; bindGrid forwards the grid's touch events to
        // this detector so a fling can change the month.
        gestureDetector = new GestureDetector(this);
        swipeRefresh.setOnRefreshListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Attaches the listener that loads the next page near the end of the list.
        recyclerView.setOnScrollListener(scrollListener);
        // Switches between the list and the calendar, changing the icon and the title. On return
        // to the list, the empty placeholder is shown only when interviews is null or empty.
        viewTypeToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isCalendarView) {
                    interviewListLayout.setVisibility(View.GONE);
                    calendarLayout.setVisibility(View.VISIBLE);
                    Bitmap viewTypeBitmap = BitmapUtils.readBitmap(getContext(), R.drawable.calendar_btn);
                    viewTypeToggle.setImageBitmap(viewTypeBitmap);
                    title.setText(getContext().getString(R.string.calendar));
                    noInterviewLayout.setVisibility(View.GONE);
                    isCalendarView = true;
                } else {
                    isCalendarView = false;
                    interviewListLayout.setVisibility(View.VISIBLE);
                    calendarLayout.setVisibility(View.GONE);
                    Bitmap viewTypeBitmap = BitmapUtils.readBitmap(getContext(), R.drawable.sc_btn);
                    viewTypeToggle.setImageBitmap(viewTypeBitmap);
                    title.setText(getContext().getString(R.string.interviewSchedule));
                    noInterviewLayout.setVisibility(View.VISIBLE);
                    if (interviews != null && interviews.size() != 0) {
                        noInterviewLayout.setVisibility(View.GONE);
                    } else {
                        noInterviewLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        return view;
    }

    /**
     * The header factor for the last tapped cell. bindGrid reuses it when the shown month equals
     * CalendarState.selectedMonth.
     */
    private float selectedOffset = 1;
    /**
     * Replaced by startDate from every successful non-empty list response, and sent back by
     * refresh, paging and the new-interview count.
     */
    private String startDate = "";
    /**
     * Together with lastItemCount, this lets each rise in item count start at most one page load;
     * the rules are in scrollListener.
     */
    private boolean trackingUp = true;
    private int lastItemCount = 0;
    private String queryType = "6";
    //计算分页
    private int page = 1;

    /**
     * The spinner is stopped at once, not when data arrives. Paging state is reset so the next
     * scroll starts counting from the fresh list, and the new-interview badge is hidden until the
     * count task shows it again.
     */
    @Override
    public void onRefresh() {
        swipeRefresh.setRefreshing(false);
        newInterviewView.setVisibility(View.GONE);
        page = 1;
        lastItemCount = 0;
        // Unlike onStart, this call sends the saved startDate in the fourth argument.
        tasks.add(new InterviewListTask("1").execute(queryType, "1", "", startDate, userSession.getToken()));
        //将日期转化为时间戳
        String timeStamp = viewedDayMillis() / 1000 + "";
        calendarTask = new CalendarTask();
        tasks.add(calendarTask.execute(timeStamp, userSession.getToken()));
        if (startDate != null) {
            tasks.add(new NewInterviewCountTask().execute(startDate, userSession.getToken()));
        }
    }

    /**
     * 滚动到底部时加载更多
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // visibleItemCount is the number of attached child views, so the test below fires when
            // the last attached child reaches the end of the adapter.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int itemCount = layoutManager.getItemCount();
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            int visibleItemCount = recyclerView.getChildCount();

            // Nothing is tracked or loaded while itemCount is 5 or less.
            if (itemCount <= 5) {
                return;
            }
            // Once itemCount passes lastItemCount, trackingUp drops to false. The
            // next pass where itemCount - visibleItemCount <= firstVisibleItem loads one
            // page, then trackingUp is set back so that a single advance loads only one page.
            if (trackingUp) {
                if (itemCount > lastItemCount) {
                    trackingUp = false;
                    lastItemCount = itemCount;
                } else if (itemCount < lastItemCount) {
                    lastItemCount = itemCount;
                    trackingUp = true;
                }
            }
            // Example: itemCount 20, 6 children and first visible position 14 gives 20 - 6 = 14 <=
            // 14, so a page loads.
            if (!trackingUp && (itemCount - visibleItemCount) <= firstVisibleItem) {
                trackingUp = true;
                loadNextPage();
            }
        }
    };

    /**
     * Increments page before the request, so the first call asks for page 2. Mode "2" appends to
     * the current list, and startDate goes in the third argument here.
     */
    public void loadNextPage() {
        page += 1;
        tasks.add(new InterviewListTask("2").execute(queryType, String.valueOf(page), startDate, "", userSession.getToken()));
    }

    /**
     * 获取面试列表
     */
    class InterviewListTask extends AsyncTask<String, Integer, String> {

        private String mode;

        public InterviewListTask(String mode) {
            this.mode = mode;
        }

        @Override
        protected String doInBackground(String... params) {
            // The five execute arguments are passed in the order they were given; the last is
            // always the session token.
            return apiClient.getInterviewList(getString(R.string.sever_url) + getString(R.string.GetInterviewList), params[0], params[1], params[2], params[3], params[4]);
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null result shows the placeholder even in calendar view, unlike the two branches
            // below, which keep it hidden while the calendar is showing.
            if (result != null) {
                InterviewListJson interviewsListBean = gson.fromJson(result, InterviewListJson.class);
                // Code 0 marks success; any other code shows the server's Error text in a toast.
                if (interviewsListBean.Code == 0) {
                    // An empty page hides the list, except an empty append, which keeps it.
                    if (interviewsListBean.Data.InterviewArr.size() > 0 || mode.equals("2")) {
                        noInterviewLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // Modes "0" and "1" do the same work: they replace interviews and build a
                        // new adapter around it.
                        if (mode.equals("0")) {
                            startDate = interviewsListBean.Data.startDate;
                            interviews = interviewsListBean.Data.InterviewArr;
                            adapter = new InterviewAdapter2(getContext(), interviews);
                            recyclerView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        } else if (mode.equals("1")) {
                            startDate = interviewsListBean.Data.startDate;
                            interviews = interviewsListBean.Data.InterviewArr;
                            adapter = new InterviewAdapter2(getContext(), interviews);
                            recyclerView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        } else if (mode.equals("2")) {
                            startDate = interviewsListBean.Data.startDate;
                            interviews.addAll(interviews.size(), interviewsListBean.Data.InterviewArr);
                            adapter.notifyDataSetChanged();
                            // Scrolls to the last row, which after an append is the last row of
                            // the new page.
                            recyclerView.smoothScrollToPosition(interviews.size() - 1);
                        }
                    } else {
                        // The placeholder belongs to the list view, so it stays hidden while the
                        // calendar is on screen.
                        if (isCalendarView) {
                            noInterviewLayout.setVisibility(View.GONE);
                        } else {
                            noInterviewLayout.setVisibility(View.VISIBLE);
                        }
                        recyclerView.setVisibility(View.GONE);
                    }
                } else {
                    if (isCalendarView) {
                        noInterviewLayout.setVisibility(View.GONE);
                    } else {
                        noInterviewLayout.setVisibility(View.VISIBLE);
                    }
                    recyclerView.setVisibility(View.GONE);
                    ToastUtils.showLong(getContext(), interviewsListBean.Error);
                }
            } else {
                recyclerView.setVisibility(View.GONE);
                noInterviewLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Asks the server how many interviews are new since startDate. The badge is shown when Data is
     * any string other than "0" and is never hidden here.
     */
    class NewInterviewCountTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... strings) {
            return apiClient.getNewInterviewCount(getString(R.string.sever_url) + getString(R.string.GetNewInterviewCount), strings[0], strings[1]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                NewInterviewCountBean newInterviewCountBean = new Gson().fromJson(s, NewInterviewCountBean.class);
                if (newInterviewCountBean.Code == 0) {
                    if (!newInterviewCountBean.Data.equals("0")) {
                        newInterviewView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A non-zero Code shows the server's Error text; a null response does nothing.
                    ToastUtils.showLong(getContext(), newInterviewCountBean.Error);
                }
            }
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * Only horizontal travel counts. A drag left of more than 120 pixels shows the next month, a
     * drag right shows the previous one, and both hide the day list, whose bucket belongs to the
     * old month. Example: start x 400, end x 250 gives 150 > 120, so monthOffset goes up by one.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        int minSwipeDistance = 120;
        if (e1.getX() - e2.getX() > minSwipeDistance) {
            // 向左滑动
            dayListView.setVisibility(View.GONE);
            monthOffset++;
            changeMonth();
            return true;
        } else if (e1.getX() - e2.getX() < -minSwipeDistance) {
            dayListView.setVisibility(View.GONE);
            monthOffset--;
            changeMonth();
            return true;
        }
        return false;
    }

    /**
     * 查询日历服务
     */
    public class CalendarTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            String url = getString(R.string.sever_url) + getString(R.string.GetCalendarByMonth_url);
            //获取数据
            return apiClient.getCalendarByMonth(url, params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                CalendarDataBases calendarBean = new Gson().fromJson(result, CalendarDataBases.class);
                if (calendarBean.Code == 0) {
                    int length = calendarBean.Data.size();
                    //先清空数据
                    interviewsByDay.clear();
                    if (length > 0) {
                        //封装数据
                        for (int i = 0; i < length; i++) {
                            //获取时间
                            String time = calendarBean.Data.get(i).interviewTime;
                            // interviewTime is in seconds, so it is multiplied by 1000 before
                            // formatting. The formatted string must have at least three
                            // dash-separated fields with the day in the first two characters of
                            // the third, and a space before the clock part, which is kept for
                            // display.
                            String gmtTime = TimeFormatter.formatDateTime(Long.parseLong(time) * 1000);
                            int day = Integer.parseInt(gmtTime.split("-")[2].substring(0, 2));
                            String clockTime = gmtTime.split(" ")[1];
                            CalendarDataBases.DataBases databases = new CalendarDataBases.DataBases();
                            databases.applicationId = calendarBean.Data.get(i).applicationId;
                            databases.interviewPlace = calendarBean.Data.get(i).interviewPlace;
                            databases.positionName = calendarBean.Data.get(i).positionName;
                            databases.interviewTime = clockTime;
                            // The raw seconds value is kept beside the formatted clock time.
                            databases.fullTime = time;
                            // An empty title is replaced by "Interview " followed by the
                            // applicant's name.
                            if (calendarBean.Data.get(i).title.equals("")) {
                                databases.title = "Interview " + calendarBean.Data.get(i).applicantName;
                            } else {
                                databases.title = calendarBean.Data.get(i).title;
                            }
                            // dayList is reused as a scratch variable; the first interview on a
                            // day creates the bucket, and later ones on the same day are added to
                            // it.
                            dayList = interviewsByDay.get(day);
                            if (dayList == null) {
                                dayList = new ArrayList<>();
                                dayList.add(databases);
                                interviewsByDay.put(day, dayList);
                            } else {
                                dayList.add(databases);
                            }
                        }
                    } else {
                        if (interviewsByDay.size() > 0 && dayList.size() > 0) {
                            interviewsByDay.clear();
                            dayList.clear();
                        }
                    }

                    // A new adapter is built for the current offsets. bindGrid then recomputes
                    // scrollFactor and reattaches the touch and click listeners before the adapter
                    // goes on the grid.
                    calendarAdapter = new CalendarGridAdapter(getContext(), getResources(), monthOffset, yearOffset, currentYear, currentMonth, currentDay);
                    bindGrid();
                    gridView.setAdapter(calendarAdapter);
                    calendarAdapter.notifyDataSetChanged();
                    showMonthTitle(monthText);
                } else {
                    // On a failure code, the grid is redrawn with no interviews and no message is
                    // shown; a null result leaves the grid as it was.
                    interviewsByDay.clear();
                    calendarAdapter = new CalendarGridAdapter(getContext(), getResources(), monthOffset, yearOffset, currentYear, currentMonth, currentDay);
                    bindGrid();
                    gridView.setAdapter(calendarAdapter);
                    showMonthTitle(monthText);
                    calendarAdapter.notifyDataSetChanged();
                }
            }

        }
    }

    /**
     * The header factor for today's row, computed in onCreateView; bindGrid uses it whenever
     * monthOffset is 0.
     */
    private float todayScrollFactor = 1;

    /**
     * The grid and the title are redrawn at once for the new month. A new CalendarTask then
     * fetches that month, and its result builds the adapter again with the fetched interviews.
     */
    private void changeMonth() {
        // bindGrid() runs before the new adapter is created, so scrollFactor is based on the updated
        // monthOffset.
        bindGrid();
        //每次滑动得到新的对象
        calendarAdapter = new CalendarGridAdapter(getContext(), getContext().getResources(), monthOffset, yearOffset, currentYear, currentMonth, currentDay);
        gridView.setAdapter(calendarAdapter);
        showMonthTitle(monthText);
        //向服务器发送请求
        //将日期转化为时间戳
        String timeStamp = viewedDayMillis() / 1000 + "";
        calendarTask = new CalendarTask();
        tasks.add(calendarTask.execute(timeStamp, userSession.getToken()));
    }

    /**
     * 日历所显示月份（monthOffset）中今天日号那一天的零点；该月没有这一天时取其最后一天
     */
    private long viewedDayMillis() {
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(currentYear + yearOffset, currentMonth - 1 + monthOffset, 1);
        day.set(Calendar.DAY_OF_MONTH, Math.min(currentDay, day.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return day.getTimeInMillis();
    }

    /**
     * Picks the header factor for the month now shown: today's row for the current month, 1 for
     * other months, or the last tapped row when this month matches the stored selection. It also
     * reattaches the grid listeners that read calendarAdapter.
     */
    private void bindGrid() {
        if (monthOffset == 0) {
            scrollFactor = todayScrollFactor;
        } else {
            scrollFactor = 1;
        }
        // Example: currentMonth 5 with monthOffset 2 gives the string "7", which is compared with
        // the month string saved from the adapter when a cell was tapped.
        if ((monthOffset + currentMonth + "").equals(CalendarState.selectedMonth)) {
            scrollFactor = selectedOffset;
        }
        Log.d("location", "location == " + scrollFactor + "   currentLoction == " + todayScrollFactor);
        // Returning the detector's result lets a recognised fling consume the touch.
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int startPosition = calendarAdapter.getStartPosition();
                int endPosition = calendarAdapter.getEndPosition();
                //滚动点击的日历
                scrollFactor = (float) ((5 - (position / 7)) * 0.2);
                // Taps are handled only for positions from startPosition - 7 up to endPosition -
                // 7; for example, start 10 and end 45 allow positions 3 through 38.
                if (startPosition <= position + 7 && position <= endPosition - 7) {
                    String scheduleDay = calendarAdapter.getDayText(position);// 这一天的阳历
                    String scheduleYear = calendarAdapter.getYear();
                    String scheduleMonth = calendarAdapter.getMonth();
                    // The day number is the text before the first ".", and it is the key into
                    // interviewsByDay.
                    int day = Integer.parseInt(scheduleDay.split("\\.")[0]);
                    // Saves the selection in the static CalendarState; bindGrid compares
                    // selectedMonth to restore this row's header factor.
                    CalendarState.selectedYear = scheduleYear;
                    CalendarState.selectedMonth = scheduleMonth;
                    CalendarState.selectedDay = scheduleDay.split("\\.")[0];
                    // Rows below the tapped one times the row ratio. Example: with five rows
                    // (0.25), position 16 is row 2, so the factor is (4 - 2) * 0.25 = 0.5.
                    if (CalendarState.rowRatio == 0.2f) {
                        scrollFactor = CalendarState.rowRatio * (5 - (position / 7));
                    } else {
                        scrollFactor = CalendarState.rowRatio * (4 - (position / 7));
                    }
                    selectedOffset = scrollFactor;
                    calendarAdapter.notifyDataSetChanged();
                    // Shows the tapped day's interviews if that day has a bucket; otherwise the
                    // list below the grid is hidden.
                    if (interviewsByDay.get(day) != null) {
                        dayListView.setVisibility(View.VISIBLE);
                        currentDayInterviews = interviewsByDay.get(day);
                        dayAdapter = new InterviewAdapter(currentDayInterviews, getActivity());
                        dayListView.setAdapter(dayAdapter);
                    } else {
                        dayListView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    // 填充textview标题
    public void showMonthTitle(TextView text) {
        // Writes the adapter's year and month as "year.month" followed by a tab, in white bold.
        StringBuffer textDate = new StringBuffer();
        textDate.append(calendarAdapter.getYear()).append(".")
                .append(calendarAdapter.getMonth()).append("\t");
        text.setText(textDate);
        text.setTextColor(Color.WHITE);
        text.setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The buttons follow the same path as a fling: hide the day list, shift monthOffset,
            // then reload through changeMonth().
            case R.id.btn_next_month:
                dayListView.setVisibility(View.GONE);
                monthOffset++;
                changeMonth();
                break;
            case R.id.btn_prev_month:
                dayListView.setVisibility(View.GONE);
                monthOffset--;
                changeMonth();
                break;
        }
    }
}
