/*
 * Shows the applicants for one job position in four state tabs, pages them in from the server and
 * keeps rows in step with state changes made here or on other screens. onCreate reads the position
 * id, the starting state and the tab menu from the launching Intent and wires up the views. It
 * then registers a receiver for "Applicant_refersh" broadcasts and calls applyTabState, which
 * starts the first ApplicantListTask. Scrolling near the end calls loadNextPage and
 * pull-to-refresh calls onRefresh; both go through ApplicantListTask, whose result replaces,
 * appends to or swaps the shared applicants list behind the adapter. ChangeStateTask,
 * OfferNotifyTask and ScheduleStateTask post changes for the row at a given index and then update
 * or remove that row.
 */
package com.branelix.ReviewPro.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.adapter.ApplicantAdapter;
import com.branelix.ReviewPro.bean.ApplicantModel;
import com.branelix.ReviewPro.bean.ChangeStateResult;
import com.branelix.ReviewPro.bean.OfferNotify;
import com.branelix.ReviewPro.bean.PositionDeatil;
import com.branelix.ReviewPro.bean.TypeUtils;
import com.branelix.ReviewPro.uitl.ExitApplication;
import com.branelix.ReviewPro.uitl.LoadingHelper;
import com.branelix.ReviewPro.uitl.ReviewApiClient;
import com.branelix.ReviewPro.uitl.StatusBarUtil;
import com.branelix.ReviewPro.uitl.ToastUtils;
import com.branelix.ReviewPro.uitl.UserSession;
import com.branelix.ReviewPro.view.RecyclerViewForEmpty;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * applicants and adapter stay null until the first ApplicantListTask result arrives. The receiver,
 * loadNextPage and the confirm methods all read them by row index, so they assume a list has
 * already loaded.
 */
public class ApplicantActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private Boolean isLoad = false;
    private String token;
    private UserSession sessionManager;
    private ReviewApiClient apiClient;
    private RecyclerViewForEmpty applicantList;
    private ApplicantAdapter adapter;
    private SwipeRefreshLayout layout_refresh;
    private int json_limit = 20;
    private int json_coun2 = 20;
    private int json_coun3 = 20;
    private int json_coun4 = 20;
    /**
     * Size of applicants after the latest load. loadNextPage uses the _id of row applicantCount -
     * 1 as its paging cursor.
     */
    private int applicantCount = 0;
    private LoadingHelper loadingHelper;
    private String interviewJson;
private TextView tv_news,tv_houxuan,tv_ruwei,tv_jujue;
    private  ImageView tv_im01,tv_im02,tv_im03,tv_im04;
    /**
     * Status labels copied from the launching Intent's extras in onCreate. Being static, they are
     * shared by every instance and overwritten by each onCreate; reject appears in confirmReject's
     * message.
     */
    public static String newCreat;
    public static String shortList;
    public static String offerInterview;
    public static String scheduleInterview;
    public static String offer;
    public static String offerNotify;
    public static String reject;
    public static String rejectNotify;

    private String searchKeyWords = "";
    private String isSearch = "";

    private float mDownx = -1;
    private boolean down = false;
    private PopupWindow actionPopup;
    private PopupWindow notifyPopup;
    private PopupWindow filterPopup;
    private RelativeLayout rel_top;
    private ImageView iv_search;
    private TextView titleTextView;
    // 人员信息
    private List<ApplicantModel.ApplicantDetails> applicants;

    /**
     * Read from the "positionid" extra. It is sent with every list request and passed on to the
     * search, job detail and interviewer screens.
     */
    public String positionId;
    /**
     * Sent back unchanged as "positionInList" in the Position_refersh broadcast after a successful
     * state change.
     */
    public int selectedPosition;// 职位的位置
    /**
     * Public, and read by the receiver as the applicant a broadcast refers to.
     */
    public ApplicantModel.ApplicantDetails selectedApplicant;
    private LinearLayoutManager linearLayoutManager;
    /**
     * State of the tab on show. onRefresh and loadNextPage send it as the request state, and the
     * receiver compares a new state with it to decide whether the applicant stays in the list.
     */
    public String filterType;
    /**
     * Filled from the "menuItems" extra. Indexes 0 to 3 give the label and state of the four tabs,
     * so the list needs at least four entries.
     */
    private static List<PositionDeatil.MenuItems> menuItems;
    /**
     * 下拉刷新数据
     */
    private Handler mHander = new Handler() {

        @Override

        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            // Message 1 stops the refresh spinner; any other code is ignored.
            if (msg.what == 1) {
                layout_refresh.setRefreshing(false);
            }

        }

    };
    /**
     * 广播接口
     */
    private BroadcastReceiver broadCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every value here comes from the broadcast's extras. refershType picks the branch
            // that runs, and position falls back to -1 when the extra is absent.
            String refershType = intent.getStringExtra("refershType");
            String comment = intent.getStringExtra("newCommentJson");
            String newState = intent.getStringExtra("State");
            String newScheState = intent.getStringExtra("scheduleState");
            String rate = intent.getStringExtra("rateString");
            int applicantPosition = intent.getIntExtra("position", -1);
            // The applicant the broadcast is about, whose row the adapter opened the detail from;
            // null once a change took it off this tab's list.
            ApplicantModel.ApplicantDetails row = applicants.contains(selectedApplicant) ? selectedApplicant : null;
            Boolean favorite = intent.getBooleanExtra("favorite", false);
            // 如果是改变类型则更改这个人的状态
            if ("changeType".equals(refershType)) {
                // A changeType broadcast with no position changes nothing and skips the redraw.
                if (applicantPosition == -1) {
                    return;
                } else {
                    // 如果state 不相同
                    if (!selectedApplicant.State.equals(newState)) {
                        selectedApplicant.State = newState;
                        // 如果当前的列表类型 和 要改变的状态类型不相同 就删除这个人
                        if (!filterType.equals(newState)) {
                            applicants.remove(selectedApplicant);
                        } else { // 如果相同 更改状态
                            applicants.add(applicantPosition, selectedApplicant);
                        }

                    } else { // 如果state 相同 更改面试状态
                        // 如果列表中有这个人
                        if (applicants.contains(selectedApplicant)) {
                            selectedApplicant.scheduleState = newScheState;
                            applicants.get(applicantPosition).scheduleState = newScheState;
                        }
                    }
                }

                adapter.notifyDataSetChanged();
            } else if ("cancelInterview".equals(refershType)) {

                // A cancelled interview changes no data here. If the row is still listed, the list
                // is just redrawn.
                if (applicantPosition == -1) {
                    return;
                } else {
                    if (row == null)
                        return;
                }

                adapter.notifyDataSetChanged();
            } else if ("shortList".equals(refershType)) {
                if (applicantPosition == -1) {
                    return;

                } else if (row != null) {
                    row.State = newState;
                    row.scheduleState = newScheState;
                    adapter.notifyDataSetChanged();
                }

            } else if ("scheduleInterview".equals(refershType)) {
                if (applicantPosition == -1) {
                    return;

                } else if (row != null) {
                    row.State = newState;
                    row.scheduleState = newScheState;
                    adapter.notifyDataSetChanged();
                }

            } else if ("modifyInterview".equals(refershType)) {
                if (applicantPosition == -1) {
                    return;
                } else if (row != null) {
                    // 更改状态
                    row.State = newState;
                    row.scheduleState = newScheState;
                    adapter.notifyDataSetChanged();
                }
            } else if ("Rate".equals(refershType)) {
                // Rate does not check the position extra; it only needs the applicant to still be
                // in the list.
                if (row != null) {
                    row.avgRate = rate;
                    adapter.notifyDataSetChanged();
                }
            } else if ("Notify".equals(refershType)) {
                if (row != null) {
                    // "1" is the same notified marker that OfferNotifyTask sets after a successful
                    // send.
                    row.notifyInfo = "1";
                    adapter.notifyDataSetChanged();
                }
            } else if ("Refresh".equals(refershType)) {
                // Reloads the current tab in the same way pull-to-refresh does.
                onRefresh();
            }


        }
    };

    /**
     * Order matters here. findTabViews looks up the views before setTabClickListeners attaches
     * listeners and before the tab labels are set. The receiver is registered before applyTabState
     * starts the first list load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The overlay is shown before the layout is set. onListResult dismisses it after each list
        // response, including a null one.
        loadingHelper = new LoadingHelper(this);
        loadingHelper.show();
        setContentView(R.layout.activity_applicant);
        setStatusBar();

        // 将当前Activity添加进ExitApplication
        ExitApplication.getInstance().addActivity(this);


        if (sessionManager == null)
            sessionManager = new UserSession(this);

        // If the constructor throws, the exception is only printed and apiClient stays null.
        if (apiClient == null) {
            try {
                apiClient = new ReviewApiClient(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Token is read once here for list requests and ScheduleStateTask. ChangeStateTask and
        // OfferNotifyTask read it again from sessionManager when they run.
        token = sessionManager.getToken();

        Intent intent = getIntent();
        positionId = intent.getStringExtra("positionid");
        interviewJson = intent.getStringExtra("interviewerJson");
        // The "state" extra picks the starting tab. applyTabState loads that tab at the end of
        // onCreate.
        filterType = intent.getStringExtra("state");
        String positionName = intent.getStringExtra("positionName");
        selectedPosition = intent.getIntExtra("positionInList", 0);
        menuItems = (List<PositionDeatil.MenuItems>) intent.getSerializableExtra("menuItems");
        Bundle bundle = intent.getExtras();
        // These extras fill the static label fields declared above.
        newCreat = bundle.getString("newCreat");
        shortList = bundle.getString("shortList");
        offerInterview = bundle.getString("offerInterview");
        scheduleInterview = bundle.getString("scheduleInterview");
        offer = bundle.getString("offer");
        offerNotify = bundle.getString("offerNotify");
        reject = bundle.getString("reject");
        rejectNotify = bundle.getString("rejectNotify");
       findTabViews();
       setTabClickListeners();
        //获取当前页面的职位名称、左上角返回按钮、跳转到职位详细页面
        rel_top = (RelativeLayout) findViewById(R.id.rel_top);
        applicantList = (RecyclerViewForEmpty) findViewById(R.id.lv_grey_applicant_list);
        ImageView imageView = (ImageView) findViewById(R.id.iv_back);
        ImageView jobDetailsView = (ImageView) findViewById(R.id.tv_position);
        titleTextView = (TextView) findViewById(R.id.tv_select);
        titleTextView.setText(positionName);
        layout_refresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.iv_nodate);
        TextView iv_noJob = (TextView) findViewById(R.id.tv_noJob);
        // 设置数据加载为空View的参数
        applicantList.setEmptyView(relativeLayout);
        linearLayoutManager = new LinearLayoutManager(this);
        applicantList.setHasFixedSize(true);
        // 设置布局管理器
        applicantList.setLayoutManager(linearLayoutManager);
        // Both branches of onScrolled run the same paging check. filterType only decides which
        // branch runs, and loadNextPage reads it again.
        RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (filterType.equals(TypeUtils.APPLICANTS)) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) applicantList.getLayoutManager();

                    int itemCount = layoutManager.getItemCount();
                    int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                    // 拿到当前显示的item的总数
                    int visibleItemCount = applicantList.getChildCount();
                    // Nothing is paged while itemCount is 5 or less, so a list that short never
                    // calls loadNextPage.
                    if (itemCount <= 5) {
                        return;
                    }
                    // scrollingDown works as a latch. It is true right after a page request and is
                    // cleared only once itemCount grows past the count recorded in
                    // lastItemCount. A smaller count is just recorded and keeps the latch set. For
                    // example, after onRefresh lastItemCount is 0, and the first scroll over a list
                    // of 6 rows clears the latch and records 6.
                    if (scrollingDown) {
                        if (itemCount > lastItemCount) {
                            scrollingDown = false;
                            lastItemCount = itemCount;
                        } else if (itemCount < lastItemCount) {
                            lastItemCount = itemCount;
                            scrollingDown = true;
                        }
                    }
                    if (!scrollingDown) {

                        // With the latch clear, one next-page request is made when
                        // itemCount minus the attached child count is at most firstVisiblePosition.
                        // The latch is set again at once, so later scroll events for the same
                        // position cannot queue a second request.
                        if (itemCount - visibleItemCount <= firstVisiblePosition) {
                            scrollingDown = true;
                            loadNextPage();
                        }
                    }

                } else {
                    // Same latch and threshold as the APPLICANTS branch, applied to the other
                    // tabs.
                    LinearLayoutManager layoutManager = (LinearLayoutManager) applicantList.getLayoutManager();
                    int itemCount = layoutManager.getItemCount();
                    int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                    // 拿到当前显示的item的总数
                    int visibleItemCount = applicantList.getChildCount();
                    if (itemCount <= 5) {
                        return;
                    }
                    if (scrollingDown) {
                        if (itemCount > lastItemCount) {
                            scrollingDown = false;
                            lastItemCount = itemCount;
                        } else if (itemCount < lastItemCount) {
                            lastItemCount = itemCount;
                            scrollingDown = true;
                        }
                    }
                    if (!scrollingDown) {

                        // Example: with 20 rows and 8 attached children, a page is requested once
                        // firstVisiblePosition reaches 12.
                        if ((itemCount - visibleItemCount) <= firstVisiblePosition) {
                            scrollingDown = true;
                            loadNextPage();
                        }
                    }
                }

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }
        };
        // 设置刷新页面
        layout_refresh.setOnRefreshListener(this);
        applicantList.addOnScrollListener(mScrollListener);
        // 回到上一界面
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 点击跳转到职位详细页面
        jobDetailsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(ApplicantActivity.this,
                        JobDescriptionActivity.class);
                in.putExtra("positionId", positionId);
                startActivity(in);
            }
        });


        // 设置各个状态下对应的名称
        tv_news.setText(menuItems.get(0).name);
        // Labels 0 to 3 go to tv_news, tv_houxuan, tv_ruwei and tv_jujue. onClick uses the same
        // indexes to read each tab's state.
        tv_houxuan.setText(menuItems.get(1).name);
        tv_ruwei.setText(menuItems.get(2).name);
        tv_jujue.setText(menuItems.get(3).name);
        // 初始化广播
        IntentFilter filter = new IntentFilter();
        // Only the "Applicant_refersh" action reaches broadCast. onDestroy unregisters it.
        filter.addAction("Applicant_refersh");
        registerReceiver(broadCast, filter);

        // Starts the first load. The adapter is created only when this task returns.
        applyTabState(filterType);

    }

    /**
     * Sends taps on the four tab labels, their four marker images and the search button to
     * onClick. onClick has no case for the marker images, so their taps reach the default branch.
     */
    private void setTabClickListeners() {
        tv_news.setOnClickListener(this);
        tv_houxuan.setOnClickListener(this);
        tv_ruwei.setOnClickListener(this);
        tv_jujue.setOnClickListener(this);
        tv_im01.setOnClickListener(this);
        tv_im02.setOnClickListener(this);
        tv_im03.setOnClickListener(this);
        tv_im04.setOnClickListener(this);
        iv_search.setOnClickListener(this);

    }

    /**
     * Shows the marker under the chosen tab, colours its label white and the others bluelinght,
     * then requests the first 20 rows with an empty last id and an empty mode. The empty mode
     * makes onListResult replace the list and build a new adapter. A tag that matches none of the
     * four TypeUtils constants changes nothing and loads nothing.
     */
    private void applyTabState(String tag) {
        if (tag.equals(TypeUtils.APPLICANTS)) {
            tv_im01.setVisibility(View.VISIBLE);
            tv_im02.setVisibility(View.GONE);
            tv_im03.setVisibility(View.GONE);
            tv_im04.setVisibility(View.GONE);

            tv_news.setTextColor(this.getResources().getColor(R.color.white));
            tv_houxuan.setTextColor(this.getResources().getColor(R.color.bluelinght));
            tv_ruwei.setTextColor(this.getResources().getColor(R.color.bluelinght));
            tv_jujue.setTextColor(this.getResources().getColor(R.color.bluelinght));

            // Array layout: position id, token, request state, limit, last id, adapter state and
            // load mode.
            new ApplicantListTask().execute(new String[]{positionId, token, tag, "20", "", tag, ""});
        } else if (tag.equals(TypeUtils.INTERVIEW)) {
            tv_im01.setVisibility(View.GONE);
            tv_im02.setVisibility(View.VISIBLE);
            tv_im03.setVisibility(View.GONE);
            tv_im04.setVisibility(View.GONE);

            tv_news.setTextColor(this.getResources().getColor(R.color.bluelinght));
            tv_houxuan.setTextColor(this.getResources().getColor(R.color.white));
            tv_ruwei.setTextColor(this.getResources().getColor(R.color.bluelinght));
            tv_jujue.setTextColor(this.getResources().getColor(R.color.bluelinght));

            new ApplicantListTask().execute(new String[]{positionId, token, tag, "20", "", tag, ""});
        } else if (tag.equals(TypeUtils.OFFER)) {
            tv_im01.setVisibility(View.GONE);
            tv_im02.setVisibility(View.GONE);
            tv_im03.setVisibility(View.VISIBLE);
            tv_im04.setVisibility(View.GONE);

            tv_news.setTextColor(this.getResources().getColor(R.color.bluelinght));
            tv_houxuan.setTextColor(this.getResources().getColor(R.color.bluelinght));
            tv_ruwei.setTextColor(this.getResources().getColor(R.color.white));
            tv_jujue.setTextColor(this.getResources().getColor(R.color.bluelinght));

            new ApplicantListTask().execute(new String[]{positionId, token, tag, "20", "", tag, ""});
        } else if (tag.equals(TypeUtils.REJECT)) {
            tv_im01.setVisibility(View.GONE);
            tv_im02.setVisibility(View.GONE);
            tv_im03.setVisibility(View.GONE);
            tv_im04.setVisibility(View.VISIBLE);

            tv_news.setTextColor(this.getResources().getColor(R.color.bluelinght));
            tv_houxuan.setTextColor(this.getResources().getColor(R.color.bluelinght));
            tv_ruwei.setTextColor(this.getResources().getColor(R.color.bluelinght));
            tv_jujue.setTextColor(this.getResources().getColor(R.color.white));

            new ApplicantListTask().execute(new String[]{positionId, token, tag, "20", "", tag, ""});
        }
    }
    /**
     * Only looks up the tab labels, marker images and search button. It must run before
     * setTabClickListeners uses them.
     */
    private void findTabViews(){
        tv_news = (TextView) findViewById(R.id.tv_news);
        tv_houxuan = (TextView) findViewById(R.id.tv_houxuan);
        tv_ruwei = (TextView) findViewById(R.id.tv_ruwei);
        tv_jujue = (TextView) findViewById(R.id.tv_jujue);
        tv_im01 = (ImageView) findViewById(R.id.iv_01);
        tv_im02 = (ImageView) findViewById(R.id.iv_02);
        tv_im03 = (ImageView) findViewById(R.id.iv_03);
        tv_im04 = (ImageView) findViewById(R.id.iv_04);
        iv_search = (ImageView) findViewById(R.id.iv_search);
    }

    @Override
    protected void onDestroy() {
        // Removes the receiver registered in onCreate. Each popup that exists has its background
        // drawable cleared.
        super.onDestroy();
        unregisterReceiver(broadCast);
        if (actionPopup != null) {
            actionPopup.setBackgroundDrawable(null);
        }
        if (notifyPopup != null) {
            notifyPopup.setBackgroundDrawable(null);
        }
        if (filterPopup != null) {
            filterPopup.setBackgroundDrawable(null);
        }
        System.gc();
    }


    /**
     * 点击状态标签切换列表，或进入搜索页面
     */

    @Override
    public void onClick(View v) {
        // Each tab writes its menu item's state into filterType before calling applyTabState.
        // onRefresh, loadNextPage and onListResult read filterType, not the tag.
        switch (v.getId()) {
            case R.id.iv_search: {
                Intent intent = new Intent(this, SearchActivity.class);
                intent.putExtra("positionId", positionId);
                startActivity(intent);
            }
            break;
            case R.id.tv_houxuan: {
                filterType = menuItems.get(1).state;
                applyTabState(menuItems.get(1).state);
            }
            break;
            case R.id.tv_jujue: {
                filterType = menuItems.get(3).state;
                applyTabState(menuItems.get(3).state);
            }
            break;
            case R.id.tv_news: {
                filterType = menuItems.get(0).state;
                applyTabState(menuItems.get(0).state);
            }
            break;
            case R.id.tv_ruwei: {
                filterType = menuItems.get(2).state;
                applyTabState(menuItems.get(2).state);
            }
            break;


            default:
                break;
        }

    }


    private void setStatusBar() {
        StatusBarUtil.setStatusBar(this, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1003 carries a ChangeStateResult JSON under "s" and a row index under
        // "listid". Only a non-empty stateName is copied onto that row; an empty or null one
        // returns early with no redraw.
        if (resultCode == 1003) {
            int position = data.getIntExtra("listid", 0);
            ChangeStateResult result = new Gson().fromJson(data.getStringExtra("s"), ChangeStateResult.class);
            Log.i("TAG", "fanhuizhi" + data.getStringExtra("s"));
            if ("".equals(result.Data.stateName) || result.Data.stateName == null) {
                return;
            } else {
                applicants.get(position).stateName = result.Data.stateName;
                adapter.notifyDataSetChanged();
            }

        } else if (resultCode == 1500) {
            // Result code 1500 starts ScheduleStateTask for the row in "posetion". It passes the
            // INTERVIEW state, the interviewer JSON from "interviewDetailJson", that row's current
            // State and action "1", and leaves time, place and schedule state empty.
            new ScheduleStateTask(data.getIntExtra("posetion", 0)).execute(new String[]{"", TypeUtils.INTERVIEW, "", "", data.getStringExtra("interviewDetailJson"), applicants.get(data.getIntExtra("posetion", 0)).State, "1"});
        }

    }

    /**
     * Opens the interviewer chooser with request code 1000. onActivityResult ignores the request
     * code and reacts only to result codes 1003 and 1500.
     */
    public void openChooseInterviewer(int position) {


        Intent intent = new Intent(this, ChooseInterviewerOrganizer.class);
        intent.putExtra("posetion", position);
        intent.putExtra("positionId", positionId);

        startActivityForResult(intent, 1000);
    }

    /**
     * "listid" carries the row index that onActivityResult reads back when the result code is
     * 1003.
     */
    public void openInterview(String applicationId, String interviewWho, String currentState, String positionId, int position) {

        Intent intent = new Intent(this, InterviewActivity.class);
        intent.putExtra("interview_id", applicationId);
        intent.putExtra("interviewWho", interviewWho);
        intent.putExtra("currentState", currentState);
        intent.putExtra("positionId", positionId);
        intent.putExtra("listid", position);
        startActivityForResult(intent, 1000);
    }


    /**
     * 加载下一页
     */
    private void loadNextPage() {

        // Asks for 20 more rows after the last loaded applicant, whose _id is the cursor, with
        // mode "add" so onListResult appends them. Both branches send filterType's value, because
        // the first runs only when filterType equals APPLICANTS. applicantCount must be at least 1
        // here.
        if (filterType.equals(TypeUtils.APPLICANTS)) {
            new ApplicantListTask().execute(new String[]{positionId, token, TypeUtils.APPLICANTS, "20", applicants.get(applicantCount - 1)._id, TypeUtils.APPLICANTS, "add"});
        } else {
            new ApplicantListTask().execute(new String[]{positionId, token, filterType, "20", applicants.get(applicantCount - 1)._id, filterType, "add"});
        }

    }

    /**
     * 滚动分页加载的状态
     */
    private boolean scrollingDown = true;
    /**
     * Item count recorded by the scroll latch. onRefresh resets it to 0 so the first scroll after
     * a refresh clears the latch.
     */
    private int lastItemCount = 0;

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Mode "refresh" makes onListResult hand the new rows to the existing adapter through
        // updateApplicants instead of building a new adapter.
        lastItemCount = 0;

        new ApplicantListTask().execute(new String[]{positionId, token, filterType, "20", "", filterType, "refresh"});


    }

    /**
     * 分頁加載人員列表
     */
    @SuppressLint("StaticFieldLeak")
    public class ApplicantListTask extends AsyncTask {

        /**
         * Both fields are set in listRequest on the background thread from job[5] and job[6], then
         * read in onListResult. Each task instance therefore carries exactly one request.
         */
        String stateValue = null;
        String beforeAndLast = null;

        @Override
        protected Object doInBackground(Object[] arg0) {
            // execute receives the String array itself as its Object[] varargs, so this cast to
            // String[] matches the runtime type.
            return listRequest((String[]) arg0);
        }


        @Override
        protected void onPostExecute(Object result) {


            onListResult((String) result);
        }

        /**
         * 人员列表
         *
         * @param job 职位id、token、状态、条数、最后一条的id、状态、加载方式（""、"add"、"refresh"）
         * @return 服务器返回的Json
         */
        protected String listRequest(String... job) {
            // The URL is the server base plus the list path, both taken from string resources. A
            // null return reaches onListResult and is treated as no data.
            String url = getString(R.string.sever_url) + getString(R.string.applicantlist_url);
            String positionId = job[0];
            String token = job[1];
            String state = job[2];
            String limit = job[3];
            String lastId = job[4];
            stateValue = job[5];
            beforeAndLast = job[6];
            return apiClient.getApplicantList(url, token, positionId, state, limit, lastId);
        }

        /**
         * Stops the spinner first, so it also ends on a null response. Mode "" replaces applicants
         * and builds a new adapter with stateValue. Mode "add" appends the page, redraws and
         * scrolls to the new last row, or shows a toast when the page is empty. Mode "refresh"
         * swaps the rows into the existing adapter. A non-zero Code shows the server's Error
         * instead.
         */
        protected void onListResult(String json) {

            // 处理返回的Json数据
            layout_refresh.setRefreshing(false);
            if (filterType.equals(TypeUtils.APPLICANTS)) {
                applicantList.setLayoutManager(linearLayoutManager);
            } else {
                applicantList.setLayoutManager(linearLayoutManager);
            }

            if (json != null) {
                Gson gson = new Gson();
                ApplicantModel applicantModel = gson.fromJson(json, ApplicantModel.class);
                if (applicantModel.Code == 0) {
                    if (beforeAndLast.equals("")) { // 刚加载如页面时执行
                        int size = applicantModel.Data.size(); //判断有没有数据
                        if (filterType.equals(TypeUtils.APPLICANTS)) {
                            applicants = applicantModel.Data;
                            applicantCount = applicants.size();
                            adapter = new ApplicantAdapter(ApplicantActivity.this, ApplicantActivity.this, applicants, stateValue);
                            applicantList.setAdapter(adapter);

                        } else { // 如果筛选的是其他 状态时
                            applicants = applicantModel.Data;
                            applicantCount = applicants.size();
                            adapter = new ApplicantAdapter(ApplicantActivity.this, ApplicantActivity.this, applicants, stateValue);
                            applicantList.setAdapter(adapter);
                        }


                    } else if (beforeAndLast.equals("add")) {
                        if (filterType.equals(TypeUtils.APPLICANTS)) {
                            if (applicantModel.Code == 0) {
                                if (applicantModel.Data.size() != 0) {
                                    // Example: with 20 rows loaded and a page of 20,
                                    // applicantCount becomes 40 and the list scrolls to row 39.
                                    // The next loadNextPage then uses row 39's _id.
                                    applicants.addAll(applicants.size(), applicantModel.Data);
                                    adapter.notifyDataSetChanged();
                                    applicantCount = applicants.size();
                                    applicantList.smoothScrollToPosition(applicantCount - 1);
                                } else {
                                    showShortToast(getString(R.string.There_is_no_more_data));
                                }
                            }
                        } else {

                            if (applicantModel.Code == 0) {
                                if (applicantModel.Data.size() != 0) {
                                    applicants.addAll(applicants.size(), applicantModel.Data);
                                    adapter.notifyDataSetChanged();
                                    applicantCount = applicants.size();
                                    applicantList.smoothScrollToPosition(applicantCount - 1);
                                } else {
                                    showShortToast(getString(R.string.There_is_no_more_data));
                                }
                            }
                        }
                    } else if (beforeAndLast.equals("refresh")) {
                        // The old list object is emptied before the field points at the new page,
                        // and the same new page is passed to the adapter.
                        applicants.clear();
                        applicants = applicantModel.Data;
                        adapter.updateApplicants(applicantModel.Data);
                        applicantCount = applicants.size();

                    }

                } else {
                    ToastUtils.showLong(ApplicantActivity.this, applicantModel.Error);
                }


            }

            // Reached on every path through this method, including a null response or a non-zero
            // Code.
            loadingHelper.dismiss();

        }

    }

    public void showShortToast(String msg) {
        Toast.makeText(ApplicantActivity.this, msg, Toast.LENGTH_SHORT).show();

    }


    /**
     * After confirmation, ChangeStateTask moves the row at position to REJECT, sending "[]" as the
     * interviewer and the row's current State. On success that row is removed from this tab.
     */
    public void confirmReject(final int position) {
        AlertDialog alertDialog = new AlertDialog.Builder(ApplicantActivity.this)
                .setMessage(getString(R.string.statustitle) + reject + " " + getString(R.string.status))
                .setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        new ChangeStateTask().execute(new String[]{"", TypeUtils.REJECT, "", "", "[]", String.valueOf(position), applicants.get(position).State});
                    }
                })
                .setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        // getButton is called only after show, when the dialog's buttons exist, so the colours are
        // set after it.
        alertDialog.show();
        Button nebutton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);//获取确定按钮并修改
        nebutton.setTextColor(getResources().getColor(R.color.colorbackgroud));//更改字体颜色
        Button pobutton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);//获取取消按钮并修改
        pobutton.setTextColor(getResources().getColor(R.color.colorbackgroud));

    }


    /**
     * The application id is the only argument OfferNotifyTask receives. position picks the row
     * updated on success.
     */
    public void confirmNotify(String applicationId, final int position, String stateLabel) {
        // The message wraps stateLabel in quotes. OfferNotifyTask receives only the id, and
        // position picks the row it marks on success.
        AlertDialog alertDialog = new AlertDialog.Builder(ApplicantActivity.this)
                .setMessage(getString(R.string.sendtitle) + "\"" + stateLabel + "\"?")
                .setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        new OfferNotifyTask(position).execute(new String[]{applicationId});
                    }
                })
                .setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
        Button nebutton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);//获取确定按钮并修改
        nebutton.setTextColor(getResources().getColor(R.color.colorbackgroud));//更改字体颜色
        Button pobutton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);//获取取消按钮并修改
        pobutton.setTextColor(getResources().getColor(R.color.colorbackgroud));

    }


    /**
     * Same flow as confirmReject with OFFER as the target state. ChangeStateTask takes the
     * application id from the row's _id at position.
     */
    public void confirmOffer(String applicationId, final int position, String stateLabel) {
        AlertDialog alertDialog = new AlertDialog.Builder(ApplicantActivity.this)
                .setMessage(getString(R.string.statustitle) + "\"" + stateLabel + "\"" + getString(R.string.status))
                .setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        new ChangeStateTask().execute(new String[]{"", TypeUtils.OFFER, "", "", "[]", String.valueOf(position), applicants.get(position).State});
                    }
                })
                .setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
        Button nebutton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);//获取确定按钮并修改
        nebutton.setTextColor(getResources().getColor(R.color.colorbackgroud));//更改字体颜色
        Button pobutton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);//获取取消按钮并修改
        pobutton.setTextColor(getResources().getColor(R.color.colorbackgroud));

    }


    /**
     * 发送Offer通知
     */
    class OfferNotifyTask extends AsyncTask {
        /**
         * Row index fixed when the task is built. Both the request and the result handler look the
         * row up by this index in applicants.
         */
        private int position;

        private OfferNotifyTask(int position) {
            this.position = position;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return sendOfferNotify((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onOfferNotifyResult((String) o);
        }

        /**
         * The URL is the server base plus the offer-notify path. The row's current State is read
         * on the background thread and sent along with the application id.
         */
        protected String sendOfferNotify(String... arg) {

            String url = getString(R.string.sever_url) + getString(R.string.offer_notify);
            String token = sessionManager.getToken();
            String applicationId = arg[0];
            return apiClient.postOfferNotify(url, token, applicationId, applicants.get(position).State);
        }

        protected void onOfferNotifyResult(String json) {
            super.onPostExecute(json);

            if (json != null) {
                Gson gson = new Gson();
                OfferNotify sr = gson.fromJson(json, OfferNotify.class);
                // On Code 0 the row is marked notified with "1", its stateName takes the server's
                // value, and any notify popup is closed. A non-zero Code and a null response show
                // the same failure toast.
                if (sr.Code == 0) {
                    applicants.get(position).notifyInfo = "1";
                    applicants.get(position).stateName = sr.Data.stateName;
                    adapter.notifyDataSetChanged();
                    if (notifyPopup != null) {
                        notifyPopup.dismiss();
                    }

                    showShortToast(getString(R.string.Send_successful));
                } else {
                    showShortToast(getString(R.string.Send_failed));
                }

            } else {
                showShortToast(getString(R.string.Send_failed));
            }
        }
    }


    /**
     * 转换状态
     */

    class ChangeStateTask extends AsyncTask {

        /**
         * The URL is built when the task is created. stateType, beforeState and position are
         * filled in changeStateRequest and read in onChangeStateResult, so each instance serves
         * one request.
         */
        String serviceUrl = getString(R.string.sever_url)
                + getString(R.string.ChangeState_url);
        String stateType = null;
        String beforeState = null;
        int position;

        @Override
        protected Object doInBackground(Object[] arg0) {
            return changeStateRequest((String[]) arg0);
        }

        @Override
        protected void onPostExecute(Object param) {
            onChangeStateResult((String) param);
        }

        /**
         * Argument layout: job[0] interview time, job[1] new state, job[2] place, job[3] schedule
         * state, job[4] interviewer, job[5] row index as text, job[6] current state. They become a
         * JSON body posted with the session token as Authorization.
         */
        protected String changeStateRequest(String... job) {

            HttpsURLConnection httpsConn = null;
            DataOutputStream out = null;
            BufferedReader in = null;
            InputStreamReader in2 = null;
            String result = null;
            StringBuffer sb = null;
            try {

                // 手动添加状态信息根据需要转用Json
                JSONObject changeState = new JSONObject();
                position = Integer.parseInt(job[5]);
                stateType = job[1];
                beforeState = job[6];
                changeState.put("applicationId",
                        applicants.get(position)._id);
                changeState.put("interviewTime", job[0]);
                changeState.put("state", job[1]);
                changeState.put("currentState", job[6]);
                changeState.put("interviewPlace", job[2]);
                changeState.put("interviewer", job[4]);
                changeState.put("scheduleState", job[3]);
                URL serviceInfo = new URL(serviceUrl);
                httpsConn = (HttpsURLConnection) serviceInfo.openConnection();
                httpsConn.setDoOutput(true);
                httpsConn.setDoInput(true);
                // 设置是否使用缓存
                httpsConn.setUseCaches(false);
                // // 设定请求的方法为"POST"
                httpsConn.setRequestMethod("POST");
                // // 设置一般请求属性
                httpsConn.setRequestProperty("Authorization", sessionManager.getToken());
                httpsConn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                httpsConn.setRequestProperty("Accept", "application/json");
                // 超时时间,读取(Read)超时和连接(connection)超时
                httpsConn.setReadTimeout(10000);
                httpsConn.setConnectTimeout(15000);

                httpsConn.connect();
                // 获得 HttpsURLConnection 的输出流
                out = new DataOutputStream(httpsConn.getOutputStream());
                out.writeBytes(changeState.toString());
                // // 刷新、关闭
                out.flush();
                out.close();
                // 获得 HttpsURLConnection 的输入流
                if (200 == httpsConn.getResponseCode()) {
                    in2 = new InputStreamReader(httpsConn.getInputStream(), StandardCharsets.UTF_8);// 防止读取服务器返回结果时乱码
                    in = new BufferedReader(in2);
                    sb = new StringBuffer();
                    String line = "";
                    while ((line = in.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    in.close();

                    // 回应结果Json
                    result = sb.toString();
                }


            } catch (

                    UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (

                    ProtocolException e) {
                e.printStackTrace();
            } catch (

                    MalformedURLException e) {
                e.printStackTrace();
            } catch (

                    IOException e) {
                e.printStackTrace();
            } catch (

                    JSONException e) {
                e.printStackTrace();
            } finally {
                if (in2 != null) {
                    try {
                        in2.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return result;
        }

        /**
         * On Code 0 the row at position is removed from this tab and "Position_refersh" is
         * broadcast with the before and after states and selectedPosition. A non-zero Code shows
         * the server's Error.
         */
        protected void onChangeStateResult(String json) {
            super.onPostExecute(json);

            if (json != null) {
                Gson gson = new Gson();
                ChangeStateResult sr = gson.fromJson(json, ChangeStateResult.class);

                if (sr.Code == 0) {
                    applicants.remove(position);
                    adapter.notifyDataSetChanged();
                    Intent intent = new Intent("Position_refersh");
                    intent.putExtra("beforeState", beforeState);
                    intent.putExtra("afterState", stateType);
                    intent.putExtra("positionInList", selectedPosition);
                    ApplicantActivity.this.sendBroadcast(intent);
                    if (notifyPopup != null) {
                        notifyPopup.dismiss(); // 关闭弹窗
                    }
                }else{
                    ToastUtils.showShort(ApplicantActivity.this,sr.Error);
                }
            } else {
                showShortToast(getResources().getString(R.string.internet_error));
            }
        }


    }

    /**
     * 转换面试状态
     */
    class ScheduleStateTask extends AsyncTask {
        /**
         * Posts to the same change-state URL as ChangeStateTask.
         */
        String serviceUrl = getString(R.string.sever_url) + getString(R.string.ChangeState_url);
        private int position;
        String stateType = null;
        String state = null;
        String scheduledState = null;
        String action = null;

        private ScheduleStateTask(int position) {
            this.position = position;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return changeStateRequest((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onChangeStateResult((String) o);
        }

        /**
         * Argument layout matches ChangeStateTask, except arg[5] is the current state and arg[6]
         * an action value. The row's _id and the token field go to the static
         * ReviewApiClient.postInterviewSchedule.
         */
        protected String changeStateRequest(String... arg) {

            // 设定参数

            stateType = arg[1];
            String interviewTime = arg[0];
            state = arg[1];
            String interviewPlace = arg[2];
            String scheduleState = arg[3];
            String interviewer = arg[4];
            String currentState = arg[5];
            action = arg[6];
            scheduledState = getString(R.string.scheduled_Intentview);
            return ReviewApiClient.postInterviewSchedule(serviceUrl, applicants.get(position)._id, interviewTime, state, interviewPlace, scheduleState, interviewer, currentState, action, token);
        }


        protected void onChangeStateResult(String json) {
            super.onPostExecute(json);

            if (json != null) {
                Gson gson = new Gson();
                ChangeStateResult sr = gson.fromJson(json, ChangeStateResult.class);


                // Unlike ChangeStateTask, the row stays in the list. Only its scheduleState and
                // stateName take the values the server returned.
                if (sr.Code == 0) {
                    applicants.get(position).scheduleState = sr.Data.scheduleState;
                    applicants.get(position).stateName = sr.Data.stateName;
                    adapter.notifyDataSetChanged();
                }else{
                    ToastUtils.showShort(ApplicantActivity.this,sr.Error);
                }

            } else {
                showShortToast(getResources().getString(R.string.internet_error));
            }
        }
    }

}
