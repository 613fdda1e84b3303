/*
 * Shows the company's job positions in a RecyclerView with pull-to-refresh and endless scrolling,
 * fetched by AsyncTasks that POST to the server with the session token and parse the JSON reply
 * with Gson. onCreateView prepares helpers and views, then starts full loads. PositionLoadTask
 * either replaces the list with the first 20 rows or, in "add" mode, appends the page that follows
 * the last row's _id. A Handler turns message codes into UI work: 1 ends the spinner, 2 reloads, 3
 * shows the failure banner; network broadcasts and activity results reach the fragment through it.
 * Every started task is kept in tasks and cancelled in onDestroyView, which also unregisters the
 * two receivers that onCreateView registered.
 */
package com.branelix.ReviewPro.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.activity.ManagerPeopleActivity;
import com.branelix.ReviewPro.activity.ReleaseProjectActivity;
import com.branelix.ReviewPro.adapter.PositionAdapter;
import com.branelix.ReviewPro.app.MyApplication;
import com.branelix.ReviewPro.bean.CompanyJson;
import com.branelix.ReviewPro.bean.PositionDeatil;
import com.branelix.ReviewPro.bean.PositionModel;
import com.branelix.ReviewPro.broadcast.NetWorkChangeBroadcastReceiver;
import com.branelix.ReviewPro.uitl.AppPrefs;
import com.branelix.ReviewPro.uitl.GuidePrefs;
import com.branelix.ReviewPro.uitl.ReviewApiClient;
import com.branelix.ReviewPro.uitl.ScreenUtil;
import com.branelix.ReviewPro.uitl.ToastUtils;
import com.branelix.ReviewPro.uitl.UserSession;
import com.branelix.ReviewPro.view.RecycleViewDivider;
import com.branelix.ReviewPro.view.TopPopWindow;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the click listener for the TopPopWindow menu, since the popup is built with this
 * fragment and its item ids are handled in onClick.
 */
public class PositionFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private ReviewApiClient httpClient;
    private UserSession userSession;
    private AppPrefs prefs;
    private GuidePrefs guidePrefs;

    private ImageView addButton;

    /**
     * 当前最后一条item的索引
     */
    private int lastIndex = 0;
    /**
     * 是否能够加载更多
     */
    private boolean canLoadMore = true;
    /**
     * Row count last seen by the scroll listener; onRefresh and refreshReceiver reset it to 0 so
     * paging re-arms against the reloaded list.
     */
    private int scrollMark = 0;

    private RecyclerView recyclerView;
    /**
     * Rows the adapter shows. A full reload replaces this reference with the server's list and
     * builds a new adapter; "add" pages are appended to the same object so the current adapter
     * only needs notifyDataSetChanged.
     */
    private List<PositionDeatil> positions = new ArrayList<>();
    private PositionAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private TopPopWindow popWindow;
    private LinearLayout layout;
    private LinearLayout guideLayout;
    private TextView openingText;
    /**
     * Updated on every scroll and after each full reload; PositionMoreTask uses it to scroll back
     * near where the user was.
     */
    private int lastVisibleItem;
    private String userRole;
    private RelativeLayout noJobLayout;
    /**
     * Static, so it holds the banner of whichever instance ran initViews last.
     */
    public static LinearLayout failStatusLayout;
    /**
     * Reads the "Network" extra: "ok" sends message 2 to hide the banner and reload, "no" sends
     * message 3 to show it, and any other value does nothing.
     */
    private NetWorkChangeBroadcastReceiver networkReceiver = new NetWorkChangeBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            String networkStatus = intent.getStringExtra("Network");
            //连接成功后刷新数据
            if (networkStatus.equals("ok")) {
                handler.sendEmptyMessage(2);
            } else if (networkStatus.equals("no")) {
                handler.sendEmptyMessage(3);
            }
        }
    };
    /**
     * Set whenever a load starts with the spinner showing; the next successful non-empty load
     * clears it and sends message 1.
     */
    private boolean reflag = false;
    private List<AsyncTask> tasks = new ArrayList<>(); //已启动的任务，视图销毁时取消

    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * created the fragment, and each case touches views on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    refreshLayout.setRefreshing(false);
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    failStatusLayout.setVisibility(View.GONE);
                    PositionLoadTask task = new PositionLoadTask();
                    // Full reload: an empty cursor and an empty mode, so the task replaces the
                    // list rather than appending.
                    tasks.add(task.execute("", ""));
                    showGuide();
                    break;
                case 3:
                    failStatusLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_position, container, false);
        // Must run before initViews, which reads prefs and starts CompanyListTask using httpClient
        // and userSession.
        this.initHelpers();
        this.initViews(view);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget_positions);
        // Posted so it runs after the layout is attached, where setRefreshing(true) shows the
        // spinner; reflag makes this load's result stop the spinner.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                reflag = true;
                PositionLoadTask task = new PositionLoadTask();
                tasks.add(task.execute("", ""));
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_positions);
        //设置可从初始位置下拉出下拉刷新视图
        refreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        refreshLayout.setOnRefreshListener(this);
        recyclerView.setHasFixedSize(true);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        RecyclerView.OnScrollListener recyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int itemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // Saved here so a later count-based refresh can restore the scroll position.
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                Log.i("TAG", "view最后一个id" + lastVisibleItem);
                int visibleItemCount = recyclerView.getChildCount();
                // No paging while the list holds three rows or fewer.
                if (itemCount <= 3) {
                    return;
                }
                // scrollMark follows the row count. A count grown past it (a page came in) clears
                // canLoadMore to arm a load; a smaller count (a reload) re-enables it without loading.
                if (canLoadMore) {
                    if (itemCount > scrollMark) {
                        canLoadMore = false;
                        scrollMark = itemCount;
                    } else if (itemCount < scrollMark) {
                        scrollMark = itemCount;
                        canLoadMore = true;
                    }
                }
                // This fires once per armed scroll and re-enables canLoadMore first, so repeated
                // onScrolled calls do not start several pages. It fires at the list end: for example,
                // 20 rows, 6 of them visible from row 14 gives 14 <= 14, so it loads.
                if (!canLoadMore && (itemCount - visibleItemCount) <= firstVisibleItem) {
                    canLoadMore = true;
                    loadMore();
                }
            }
        };
        recyclerView.addOnScrollListener(recyclerViewOnScrollListener);
        recyclerView.addItemDecoration(new RecycleViewDivider(getActivity(), LinearLayoutManager.VERTICAL));
        // A further full load with no spinner flag, so its result does not send message 1.
        PositionLoadTask task = new PositionLoadTask();
        tasks.add(task.execute("", ""));
        IntentFilter filter = new IntentFilter();
        // Custom action that refreshReceiver answers with a count-based reload.
        filter.addAction("Position_refersh");
        // Registered on the application context; onDestroyView must unregister from the same
        // context, or the receivers outlive the view.
        getActivity().getApplicationContext().registerReceiver(refreshReceiver, filter);
        getActivity().getApplicationContext().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i("onHiddenChanged", "positionFragment");
    }

    /**
     * Binds views and click handlers and starts a company list sync; it relies on prefs and the
     * session set by initHelpers.
     */
    private void initViews(View view) {
        this.guideLayout = (LinearLayout) view.findViewById(R.id.layout_guide);
        this.layout = (LinearLayout) view.findViewById(R.id.linear);
        this.addButton = (ImageView) view.findViewById(R.id.imb_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //调扫描二维码页面
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                // Request code 0 marks the QR scanner; its RESULT_OK is handled in
                // onActivityResult.
                startActivityForResult(intent, 0);
            }
        });

        failStatusLayout = (LinearLayout) view.findViewById(R.id.failstatus);
        openingText = (TextView) view.findViewById(R.id.tv_opening);
        // The company name is read from prefs under the key held in the preference_companyname
        // string resource.
        openingText.setText(prefs.getString(getString(R.string.preference_companyname)));
        final ImageView shareButton = (ImageView) view.findViewById(R.id.iv_position_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //弹出菜单：人员管理、扫一扫、发布职位
                popWindow = new TopPopWindow(getActivity(), PositionFragment.this);
                popWindow.showAsDropDown(shareButton);
            }
        });
        guideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideLayout.setVisibility(View.GONE);
            }
        });
        noJobLayout = (RelativeLayout) view.findViewById(R.id.rel_nojob);
        //同步一次公司列表
        CompanyListTask task = new CompanyListTask();
        tasks.add(task.execute());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both receivers were registered in onCreateView, so each view lifetime registers and
        // unregisters them once; unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        getActivity().getApplicationContext().unregisterReceiver(refreshReceiver);
        getActivity().getApplicationContext().unregisterReceiver(networkReceiver);
        // Tasks still queued or running would reach a detached fragment.
        for (AsyncTask task : tasks) {
            // cancel(false) lets a running request finish, but AsyncTask then calls onCancelled
            // instead of onPostExecute, so handleResponse does not run.
            task.cancel(false);
        }
        tasks.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * If the ReviewApiClient constructor throws, the trace is printed and httpClient stays unset.
     * userRole is cached here and read again after each successful position load.
     */
    public void initHelpers() {
        try {
            this.httpClient = new ReviewApiClient(this.getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.userSession = new UserSession(this.getActivity());
        this.prefs = new AppPrefs(this.getContext());
        this.guidePrefs = new GuidePrefs(this.getContext());
        userRole = userSession.getIsAdmin();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The branch depends on resultCode alone. RESULT_OK reads the "result" extra and sends it,
        // with the session token and "2", in a socket "login" event.
        if (Activity.RESULT_OK == resultCode) {
            //二维码扫描成功
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            Log.i("TAG", scanResult);
            MyApplication.socket.connect();
            MyApplication.socket.emit("login", scanResult, new UserSession(getActivity()).getToken(), "2");
        } else if (resultCode == 1000) {
            handler.sendEmptyMessage(2);
        } else if (requestCode == 2) {
            handler.sendEmptyMessage(2);
        }
    }
    /**
     * Uses the last row's _id as the cursor and "add" mode so the page is appended. It needs a
     * non-empty list, which holds because the scroll listener only calls it with more than three
     * rows.
     */
    public void loadMore() {
        Log.i("TAG", "加载更多");
        PositionLoadTask task = new PositionLoadTask();
        String id = positions.get((positions.size() - 1))._id;
        tasks.add(task.execute(id, "add"));
    }

    @Override
    public void onRefresh() {
        // Clearing scrollMark lets the scroll listener treat the reloaded count as new and arm
        // paging again.
        scrollMark = 0;
        refreshLayout.setRefreshing(true);
        reflag = true;
        PositionLoadTask task = new PositionLoadTask();
        tasks.add(task.execute("", ""));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_popmenu_manager:
                // Role "1" opens people management with request code 1, "0" only shows a notice,
                // and any other value just closes the menu.
                if (userRole.equals("1")) {
                    Intent intent = new Intent(getActivity(), ManagerPeopleActivity.class);
                    intent.putExtra("title", getString(R.string.peoplemanager));
                    startActivityForResult(intent, 1);
                } else if (userRole.equals("0")) {
                    Toast.makeText(getContext(), getString(R.string.managernotify), Toast.LENGTH_SHORT).show();
                }
                popWindow.dismiss();
                break;
            case R.id.ll_popmenu_scan:
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                startActivityForResult(intent, 0);
                popWindow.dismiss();
                break;
            case R.id.ll_popmenu_release:
                Intent release = new Intent(getActivity(), ReleaseProjectActivity.class);
                release.putExtra("title", getString(R.string.releaseproject));
                startActivityForResult(release, 2);
                popWindow.dismiss();
                break;
            case R.id.iv_position_share:
                ToastUtils.showLong(getContext(), "lalll");
                break;
        }
    }

    public void showGuide() {
        // A stored "firstTime" value means the guide has already been shown, so it appears at most
        // once per install of these prefs.
        String firstTime = guidePrefs.getString("firstTime");
        if (firstTime != null) {
            return;
        }
        // The list is GONE when there are no positions, and the guide is not shown over the
        // empty-state layout.
        if (recyclerView.getVisibility() == View.GONE) {
            return;
        }
        final View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.layout_shareguidanceview, null);
        // Tapping the overlay removes it from the activity's window manager.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getWindowManager().removeView(v);
            }
        });
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // A top-left panel sized to the full screen, so the guide covers the whole activity.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = ScreenUtil.getScreenWidth(getActivity());
        params.height = ScreenUtil.getScreenHeight(getActivity());
        getActivity().getWindowManager().addView(view, params);

        // Stored after the view is added, so later calls return early.
        guidePrefs.putString("firstTime", "No");
    }

    /***
     * 网络请求获取公司列表
     */
    class CompanyListTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... strings) {
            return request(strings);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResponse(s);
        }

        protected String request(String... strings) {
            // Posts an empty body with the session token to the server URL joined with the
            // company-list path.
            return httpClient.postEmptyBody(getString(R.string.sever_url) + getString(R.string.getCompanyList), userSession.getToken());
        }

        /**
         * A null response is treated as a network failure; a non-zero Code shows the server's
         * Error text.
         */
        protected void handleResponse(String response) {
            if (response != null) {
                CompanyJson data = new Gson().fromJson(response, CompanyJson.class);
                if (data.Code == 0) {
                    data.Data.size();
                } else {
                    showToast(data.Error);
                }
            } else {
                //网络连接异常
                showToast(getString(R.string.error_network_required));
            }

        }
    }

    /***
     * 网络请求按当前数量刷新职位列表
     */
    class PositionMoreTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... strings) {
            return request(strings);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResponse(s);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String request(String... strings) {
            // strings[0] is the cursor and strings[1] is parsed as the row count. refreshReceiver
            // passes "" and the current size, so 40 rows on screen refetch the first 40.
            return httpClient.postPositionQuery(getString(R.string.sever_url) + getString(R.string.getposition_url), Integer.parseInt(strings[1]), strings[0], userSession.getToken());
        }

        protected void handleResponse(String response) {
            refreshLayout.setRefreshing(false);
            if (response != null) {
                PositionModel data = new Gson().fromJson(response, PositionModel.class);
                if (data.Code == 0) {
                    userRole = userSession.getIsAdmin();
                    if (data.Data.size() != 0) {
                        recyclerView.setVisibility(View.VISIBLE);
                        noJobLayout.setVisibility(View.GONE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        noJobLayout.setVisibility(View.VISIBLE);
                    }
                    // The old list is cleared before the reference moves to the new data, and a
                    // fresh adapter is set.
                    positions.clear();
                    positions = data.Data;
                    adapter = new PositionAdapter(positions, getContext(), getActivity());
                    recyclerView.setAdapter(adapter);
                    // Goes back two rows before the last visible one: lastVisibleItem 15 scrolls
                    // to 13; a value of 2 or less scrolls to the top.
                    final int position = (lastVisibleItem > 2) ? (lastVisibleItem - 2) : 0;
                    recyclerView.scrollToPosition(position);
                    // An empty result returns before reflag is checked, so the flag stays set for
                    // the next load.
                    if (positions.size() == 0) {
                        return;
                    }
                    lastIndex = positions.size() - 1;
                    if (reflag) {
                        handler.sendEmptyMessage(1);
                        reflag = false;
                    }
                } else {
                    recyclerView.setVisibility(View.GONE);
                    noJobLayout.setVisibility(View.VISIBLE);
                    showToast(data.Error);
                }
            } else {
                recyclerView.setVisibility(View.GONE);
                noJobLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /***
     * 网络请求更新职位列表
     */
    class PositionLoadTask extends AsyncTask<String, Integer, String> {
        /**
         * Written in request on the background thread and read in handleResponse on the main
         * thread; AsyncTask runs doInBackground before onPostExecute.
         */
        String mode;

        @Override
        protected String doInBackground(String... strings) {
            return request(strings);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResponse(s);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String request(String... strings) {
            mode = strings[1];
            // Fixed page size of 20; strings[0] is the last row's _id for a page, or "" for the
            // first page.
            return httpClient.postPositionQuery(getString(R.string.sever_url) + getString(R.string.getposition_url), 20, strings[0], userSession.getToken());
        }

        protected void handleResponse(String response) {
            refreshLayout.setRefreshing(false);
            if (response != null) {
                PositionModel data = new Gson().fromJson(response, PositionModel.class);
                if (data.Code == 0) {
                    userRole = userSession.getIsAdmin();
                    // "add" appends; any other mode, including "", replaces the whole list.
                    if (mode.equals("add")) {
                        if (data.Data == null || data.Data.size() == 0) {
                            showToast(getString(R.string.There_is_no_more_data));
                        } else {
                            // Added to the same list object the adapter holds, so notifying it is
                            // enough; 20 rows plus a page of 20 gives lastIndex 39.
                            positions.addAll(positions.size(), data.Data);
                            adapter.notifyDataSetChanged();
                            lastIndex = positions.size() - 1;
                        }
                    } else {
                        if (data.Data.size() != 0) {
                            recyclerView.setVisibility(View.VISIBLE);
                            noJobLayout.setVisibility(View.GONE);
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            noJobLayout.setVisibility(View.VISIBLE);
                        }
                        // Replaces the reference, so the adapter must be rebuilt to show the new
                        // list.
                        positions = data.Data;
                        adapter = new PositionAdapter(positions, getContext(), getActivity());
                        recyclerView.setAdapter(adapter);
                        //记录最后一个可见item的位置
                        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        lastVisibleItem = manager.findLastVisibleItemPosition();
                        // An empty list returns before reflag is cleared; the spinner was already
                        // stopped at the top of handleResponse.
                        if (positions.size() == 0) {
                            return;
                        }
                        lastIndex = positions.size() - 1;
                    }
                    if (reflag) {
                        handler.sendEmptyMessage(1);
                        reflag = false;
                    }
                } else {
                    // A non-zero Code hides the list, shows the empty layout and shows the
                    // server's Error text.
                    recyclerView.setVisibility(View.GONE);
                    noJobLayout.setVisibility(View.VISIBLE);
                    showToast(data.Error);
                }
            } else {
                recyclerView.setVisibility(View.GONE);
                noJobLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Refetches as many rows as are currently shown from the start, keeping the list length and
     * roughly the scroll position after changes made elsewhere.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            scrollMark = 0;
            refreshLayout.setRefreshing(true);
            reflag = true;
            tasks.add(new PositionMoreTask().execute("", String.valueOf(positions.size())));
        }
    };
}
