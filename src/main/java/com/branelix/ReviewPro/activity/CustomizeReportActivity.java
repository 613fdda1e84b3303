/*
 * Builds a custom report from interface items grouped into pages, where each group is a tab in a
 * ViewPager. onCreate runs InterfaceTypeTask, which posts the report type and token; showReports
 * parses the reply into reportData, and setupTabs fills titles and counts and attaches the
 * adapter. The chosen items live in the static selectedInterfaces list, and updateSelectionSummary
 * turns that list into point totals, per-tab counts and names. Tapping submit opens the buy popup.
 * Its button posts the chosen ids (submitReport), then checks the points for the new report
 * (checkReportPurchase), and then either opens ReportActivity for a result or broadcasts a refresh
 * and finishes.
 */
package com.branelix.ReviewPro.activity;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.bean.CustomReportBases;
import com.branelix.ReviewPro.bean.CustomReportDataBases;
import com.branelix.ReviewPro.bean.ReportBuy;
import com.branelix.ReviewPro.fragment.CustomReportFragment;
import com.branelix.ReviewPro.uitl.LoadingHelper;
import com.branelix.ReviewPro.uitl.ReviewApiClient;
import com.branelix.ReviewPro.uitl.StatusBarUtil;
import com.branelix.ReviewPro.uitl.ToastUtils;
import com.branelix.ReviewPro.uitl.UserSession;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：定制报告
 * (选择接口项目并上传选定的interfaces)
 */
public class CustomizeReportActivity extends BaseActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Static, so one list is shared by every instance and by any code that reaches it through the
     * class. onDestroy empties it. updateSelectionSummary matches it against reportData with
     * contains, so entries must be the same objects as in reportData, or equal to them.
     */
    public static List<CustomReportDataBases.interFacesBase> selectedInterfaces = new ArrayList<>();//选定的接口项目
    /**
     * Set by showReports when the page list arrives. getFragment and updateSelectionSummary index
     * into its Data list, so both need it loaded first.
     */
    public CustomReportDataBases reportData;
    /**
     * One tab title per page, in reportData.Data order. Its size is the adapter's page count.
     */
    private List<String> titles = new ArrayList<>();
    /**
     * Rebuilt by updateSelectionSummary in page order, not in the order items were picked.
     * showBuyDialog joins it for the popup text.
     */
    private List<String> selectedNames = new ArrayList<>();
    private TextView titleText;
    private EditText nameEdit;
    private AlertDialog nameDialog;
    /**
     * Holds one entry per page, in the same order as titles and reportData.Data. updateSelectionSummary
     * writes into it by index, so setupTabs must fill it first.
     */
    private List<Integer> counts = new ArrayList<>();//每个fragment的选定数量统计
    /**
     * Written only by CustomReportOnPageChangeListener.onPageSelected.
     */
    public int selectedPage;//获取当前fragment的下标
    private String applicationId;
    private String reportType;
    private TextView totalText;
    private TextView numsText;
    /**
     * Created only in setupTabs, and only when at least one page came back.
     */
    ReportPagerAdapter pagerAdapter;
    private PopupWindow popupWindow;
    private String authToken;
    /**
     * Written on the OkHttp callback thread in submitReport.
     */
    private String responseBody;
    boolean hasChanged = false;
    private LoadingHelper loadingDialog;
    private ReviewApiClient httpHelper;
    private UserSession tokenManager;
    /**
     * Set by updateSelectionSummary and shown in the buy dialog. It is not recomputed when the dialog
     * opens.
     */
    private int totalPoints = 0;//记录price总和
    private CustomReportBases reportBases;

    /**
     * Passed to startActivityForResult. onActivityResult checks only resultCode, never this value.
     */
    private final int reportRequestCode = 1134;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custmreport);
        StatusBarUtil.setStatusBar(this, null);
        StatusBarUtil.setLightMode(this);
        loadingDialog = new LoadingHelper(this);
        Intent intent = getIntent();
        // Sent as applicationId in the submit body and passed on to ReportActivity.
        applicationId = intent.getStringExtra("applcantionId");
        reportType = intent.getStringExtra("reportType");
        initViews();
        authToken = ReviewApiClient.getAuthToken();

        // The page list is requested with reportType and authToken in that order. fetchReportPages
        // reads them as params[0] and params[1].
        new InterfaceTypeTask().execute(new String[]{reportType, authToken});
    }

    /**
     * Example: page 0 holds A (3 points) and B, page 1 holds C (5 points), and A and C are
     * selected. This gives price 8, tv_toatel 2, counts [1, 1] and selectedNames [A, C]. The last
     * step refreshes the tab labels, which are built from counts.
     */
    public void updateSelectionSummary() {
        int price = 0;
        for (int i = 0; i < selectedInterfaces.size(); i++) {
            price += selectedInterfaces.get(i).points;
        }
        totalPoints = price;
        numsText.setText(price + "");
        totalText.setText(selectedInterfaces.size() + "");

        selectedNames.clear();
        // The loop bound is counts.size(), which is zero until setupTabs runs, so no page is
        // counted before the page list is loaded.
        for (int i = 0; i < counts.size(); i++) {
            int selectedCount = 0;
            for (int j = 0; j < reportData.Data.get(i).interFaces.size(); j++) {
                if (selectedInterfaces.contains(reportData.Data.get(i).interFaces.get(j))) {
                    selectedNames.add(reportData.Data.get(i).interFaces.get(j).name);
                    selectedCount++;
                }
                Log.i("TAG", "count>>" + selectedCount);
            }
            // Overwrites the page's previous count. setupTabs must already have added a slot at
            // this index.
            counts.set(i, selectedCount);
        }
        // getItemPosition returns POSITION_NONE, so this rebuilds every page and relabels the tabs
        // with the new counts.
        pagerAdapter.notifyDataSetChanged();
    }


    /**
     * 选定项目的interFaceId列表
     */
    public List<String> selectedInterfaceIds() {
        // Ids come out in the order items were added to selectedInterfaces. submitReport sends
        // them in that order as interFaceIds.
        List<String> interfaceIds = new ArrayList<>();
        for (int i = 0; i < selectedInterfaces.size(); i++) {
            interfaceIds.add(selectedInterfaces.get(i).interFaceId);
        }
        return interfaceIds;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Because the list is static, clearing it here keeps the next screen from starting with
        // old picks.
        selectedInterfaces.clear();
    }

    /**
     * Creates the session and HTTP helper only if they are not set yet. If the ReviewApiClient
     * constructor throws, the stack trace is printed and httpHelper stays null. fetchReportPages
     * later calls through httpHelper.
     */
    private void initViews() {
        if (tokenManager == null)
            tokenManager = new UserSession(this);

        if (httpHelper == null)
            try {
                httpHelper = new ReviewApiClient(this);
            } catch (Exception e) {
                e.printStackTrace();
            }

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText = (TextView) findViewById(R.id.tv_title);
        ImageView customIV = (ImageView) findViewById(R.id.iv_custum);

        customIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRenameDialog();
            }
        });
        viewPager = (ViewPager) findViewById(R.id.viewPage);
        viewPager.setOnPageChangeListener(new CustomReportOnPageChangeListener());

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);//初始化tabLayout
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        List<Fragment> fragment = new ArrayList<>();
        CustomReportFragment customeReportFragment = new CustomReportFragment();
        fragment.add(customeReportFragment);

        totalText = (TextView) findViewById(R.id.tv_toatel);
        numsText = (TextView) findViewById(R.id.tv_nums);
        RelativeLayout submitLayout = (RelativeLayout) findViewById(R.id.rel_submit);
        submitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The buy popup opens only when at least one item is selected; otherwise a toast
                // is shown.
                if (selectedInterfaces.size() > 0) {
                    showBuyDialog();
                } else {
                    ToastUtils.showShort(CustomizeReportActivity.this, "内容不能为空");
                }

            }
        });

    }

    /**
     * 用“、”拼接字符串
     */
    public String joinNames(ArrayList<String> names) {
        // A null list returns null and an empty list returns "". flag skips the separator before
        // the first name, so ["A", "B", "C"] becomes "A、B、C".
        if (names == null) {
            return null;
        }
        StringBuilder sbnames = new StringBuilder();
        boolean flag = false;
        for (String name : names) {
            if (flag) {
                sbnames.append("、");
            } else {
                flag = true;
            }
            sbnames.append(name);
        }
        return sbnames.toString();
    }

    /**
     * Fills the popup with the joined names, the current title, and totalPoints as last set by
     * updateSelectionSummary. Its submit button shows the loading dialog before the request chain
     * starts. submitReport or checkReportPurchase dismisses it when the chain ends.
     */
    private void showBuyDialog() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.buyreportdialog, null);
        RelativeLayout userPay = (RelativeLayout) contentView.findViewById(R.id.rel_pay03);
        TextView submit = (TextView) contentView.findViewById(R.id.tv_pay_submit);
        TextView content = (TextView) contentView.findViewById(R.id.tv_payreport_content);
        // The cast holds because selectedNames is created as an ArrayList.
        content.setText(joinNames((ArrayList<String>) selectedNames));

        TextView name = (TextView) contentView.findViewById(R.id.tv_payreport_name);
        name.setText(titleText.getText().toString().trim());

        TextView pay = (TextView) contentView.findViewById(R.id.tv_pay);
        pay.setText(totalPoints + "");

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.show();
                submitReport();
            }
        });

        contentView.findViewById(R.id.iv_diss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        showPopup(contentView);
    }

    /**
     * The popup is full width and two thirds of the screen tall: a 1920 px screen gives 1920 * 2 /
     * 3 = 1280 px. It sits at the bottom. The window is dimmed to 0.2 alpha while it shows and set
     * back to 1 when it is dismissed.
     */
    @SuppressLint("WrongConstant")
    private void showPopup(View contentView) {
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, screenHeight * 2 / 3, true);
        popupWindow.setTouchable(true);
        popupWindow.setAnimationStyle(R.style.popupAnimation);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        // ARGB colour: alpha 0xb0 (176 of 255) over black, used as a translucent backdrop.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);//如果不设置，软键盘会遮挡在popupwindow上

        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);

        //产生背景变暗效果
        setWindowAlpha(0.2f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
    }

    /**
     * Changes the alpha of the whole activity window. showPopup and its dismiss listener call it
     * in pairs.
     */
    public void setWindowAlpha(Float f) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);

    }

    /**
     * 向定制报告接口提交选定的项目
     */
    private void submitReport() {
        // The body is JSON holding applicationId, reportName (the trimmed title text), the
        // interFaceIds array and type. It is posted with the token from onCreate as the
        // Authorization header.
        String url = getString(R.string.sever_url) + getString(R.string.InsertCustomReport);
        List<String> interfaceIds = selectedInterfaceIds();
        if (interfaceIds.size() > 0) {

            JSONArray jsonArray = new JSONArray();
            for (String interfaceId : interfaceIds) {
                jsonArray.put(interfaceId);
            }

            //采用JSONObject将字符串&整型转换成后台接受的json格式
            JSONObject postDates = new JSONObject();
            try {
                postDates.put("applicationId", applicationId);
                postDates.put("reportName", titleText.getText().toString().trim());
                postDates.put("interFaceIds", jsonArray);
                postDates.put("type", reportType);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            String postStr = postDates.toString();

            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), postStr);

            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .addHeader("Authorization", authToken)
                    .build();

            //创建连接对象
            OkHttpClient okHttpClient = new OkHttpClient();
            Call call = okHttpClient.newCall(request);

            // OkHttp runs these callbacks on a background thread, not the main thread.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.i("ContentValues", "失败");
                    loadingDialog.dismiss();
                    showToast(getString(R.string.internet_error));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // response.body().string() reads the body; it can be read only once.
                    responseBody = response.body().string();
                    if (responseBody != null) {
                        reportBases = new Gson().fromJson(responseBody, CustomReportBases.class);
                        // Code 0 means the report was created. Its Data.cId becomes the reportId
                        // for the points check, and the loading dialog stays up until that check
                        // ends.
                        if (reportBases.Code == 0) {
                            checkReportPurchase(reportBases.Data.cId);//先检查报告
                        } else {
                            loadingDialog.dismiss();
                            showToast(reportBases.Error);
                        }
                    }
                }
            });

        } else {
            ToastUtils.showShort(this, "请选择项目");
        }

    }

    /**
     * 修改项目名称
     */
    public void showRenameDialog() {
        // A new dialog and view are built on each call. Confirming copies the trimmed text into
        // titleText, which submitReport sends as reportName and showBuyDialog shows.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.item_xiugainame, null);
        nameEdit = (EditText) dialogView.findViewById(R.id.edt_name);
        TextView submitText = (TextView) dialogView.findViewById(R.id.tv_ok);
        TextView cancelText = (TextView) dialogView.findViewById(R.id.tv_no);
        nameDialog = new AlertDialog.Builder(this).setView(dialogView).create();
        nameDialog.getWindow().setGravity(Gravity.CENTER);
        nameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        nameDialog.show();

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameDialog.dismiss();
            }
        });

        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleText.setText(nameEdit.getText().toString().trim());

                nameDialog.dismiss();
            }
        });
    }

    /**
     * 检测点数是否够
     */
    private void checkReportPurchase(final String reportId) {

        // Posts only {reportId} with the same Authorization header as submitReport.
        String url = getString(R.string.sever_url) + getString(R.string.IsEnoughReportPoints);

        //采用JSONObject将字符串&整型转换成后台接受的json格式
        JSONObject postDates = new JSONObject();
        try {
            postDates.put("reportId", reportId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String postStr = postDates.toString();

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), postStr);

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("Authorization", authToken)
                .build();

        //创建连接对象
        OkHttpClient okHttpClient = new OkHttpClient();
        Call call = okHttpClient.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("ContentValues", "失败");
                loadingDialog.dismiss();
                showToast(getString(R.string.internet_error));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String responseBody = response.body().string();
                if (responseBody != null) {
                    // The loading dialog is dismissed before the reply is parsed, whichever branch
                    // follows.
                    loadingDialog.dismiss();
                    final ReportBuy reportBuy = new Gson().fromJson(responseBody, ReportBuy.class);
                    // Code 0 opens ReportActivity with applicationId, reportId, type and isUpdate
                    // false. Any other code sends the applicantDetail_refersh broadcast with
                    // customType and reportType, finishes this screen and shows the server's Error
                    // text.
                    if (reportBuy.Code == 0) {//跳转到报告界面
                        Intent intent = new Intent(CustomizeReportActivity.this, ReportActivity.class);
                        intent.putExtra("applicationId", applicationId);
                        intent.putExtra("reportId", reportId);
                        intent.putExtra("type", reportType);
                        intent.putExtra("isUpdate", false);
                        startActivityForResult(intent, reportRequestCode);//用于判定返回
                    } else {
                        //发送刷新通知
                        Intent refresh = new Intent("applicantDetail_refersh");
                        refresh.putExtra("customType", "customType");
                        refresh.putExtra("reportType", reportType);
                        sendBroadcast(refresh);//发送广播

                        finish();
                        showToast(reportBuy.Error);
                    }

                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child result of 1010 is passed up as 1011 with an empty Intent, and this screen
        // closes.
        if (resultCode == 1010) {
            setResult(1011, new Intent());//返回上一级页面,知道需要刷新了
            finish();
        }
    }

    /**
     * 设置分页
     */
    private void setupTabs(CustomReportDataBases reportDataBases) {
        // Appends one title and one zero count per page. With an empty Data list, no adapter is
        // created and the tabs stay empty.
        int dataSize = reportDataBases.Data.size();
        if (dataSize > 0) {
            for (int i = 0; i < dataSize; i++) {
                titles.add(reportDataBases.Data.get(i).name);
                counts.add(0);
            }
            // Tab labels come from ReportPagerAdapter.getPageTitle once the adapter is set.
            tabLayout.setupWithViewPager(viewPager);
            pagerAdapter = new ReportPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
        }
    }


    //获取对应位置的fragment
    public Fragment getFragment(int position) {
        // The array is new on every call, so f is always null here. Each call makes a new
        // CustomReportFragment from that page's interFaces and name.
        Fragment f = null;
        Fragment[] mFragment = new Fragment[titles.size()];
        f = mFragment[position];
        if (f == null) {
            f = CustomReportFragment.newInstance(reportData.Data.get(position).interFaces, reportData.Data.get(position).name);
            mFragment[position] = f;

        }
        return f;

    }

    public class CustomReportOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Tracks the visible page index; selecting a page needs no other handling.
            selectedPage = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * fragment页面适配
     */
    class ReportPagerAdapter extends FragmentPagerAdapter {
        /**
         * Kept so instantiateItem can run its own show transaction.
         */
        private FragmentManager fm;
        /**
         * instantiateItem adds one tag on every call, including when a page is rebuilt, so tags
         * can repeat.
         */
        private List<String> FragmentTags = new ArrayList<>();//每个fragment的标签

        public ReportPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        @Override
        public Fragment getItem(int position) {

            return getFragment(position);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Example: title "Basic" with two selected items gives "Basic(2)".
            return titles.get(position) + "(" + counts.get(position) + ")";
        }

        private String makeFragmentName(int viewId, long id) {
            // Example: container id 100 and item id 0 give "android:switcher:100:0".
            return "android:switcher:" + viewId + ":" + id;

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            FragmentTags.add(makeFragmentName(container.getId(), getItemId(position)));
            // super.instantiateItem finds the fragment by tag or calls getItem, and attaches it to
            // the container.
            final Fragment fragment = (Fragment) super.instantiateItem(container, position);
            //能唯一识别每一个Fragment用来更新数据的标签

            //显示fragment
            fm.beginTransaction()
                    .show(fragment)
                    .commit();

            return fragment;

        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every page as changed, so notifyDataSetChanged destroys and re-creates all
            // pages and redraws their titles.
            return POSITION_NONE;
        }
    }

    /**
     * 定制博告种分页请求
     */
    public class InterfaceTypeTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {

            // Runs on a worker thread. onPostExecute then hands the result to showReports on the
            // main thread, where setupTabs touches views.
            return fetchReportPages((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {

            showReports((String) o);
        }

        protected String fetchReportPages(String... params) {
            // 根据固定URL网站获取信息
            String url = getString(R.string.sever_url) + getString(R.string.GetReportInterFaceType);
            // params[0] is reportType and params[1] is the auth token, as passed from onCreate.
            // 获取页面信息
            return httpHelper.postByType(url, params[0], params[1]);
        }

        protected void showReports(String json) {
            // A null reply does nothing. A nonzero Code shows the server's Error text and builds
            // no tabs.
            if (json != null) {
                reportData = new Gson().fromJson(json, CustomReportDataBases.class);

                if (reportData.Code == 0) {

                    setupTabs(reportData);
                } else {
                    showToast(reportData.Error);
                }
            }
        }

    }

}
