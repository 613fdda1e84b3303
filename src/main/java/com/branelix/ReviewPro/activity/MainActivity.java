/*
 * Hosts the app's four main tabs in a ViewPager and runs two start-up requests. onCreate creates
 * or restores the fragments in a fixed order (position, message, interview, mine) and binds the
 * bottom TabButtons in that same order, so tab i always selects page i. It then starts two
 * AsyncTasks. VersionCheckTask passes the server's severity to updateHandler, which shows an
 * update dialog that can start DownloadService. PopMessageTask can show a system message pop-up. A
 * "MainActity" broadcast rebuilds every fragment and reopens the pager on the last page, and
 * DownloadReceiver tracks the download and launches the installer when it reaches 100.
 */
package com.branelix.ReviewPro.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.YPSIntentService;
import com.branelix.ReviewPro.YPSPushService;
import com.branelix.ReviewPro.adapter.MainActivityPagerAdapter;
import com.branelix.ReviewPro.bean.SystemPopMessage;
import com.branelix.ReviewPro.bean.TabButton;
import com.branelix.ReviewPro.bean.UpdataVersionBases;
import com.branelix.ReviewPro.broadcast.DownloadService;
import com.branelix.ReviewPro.fragment.InterviewFragment;
import com.branelix.ReviewPro.fragment.MessageFragment;
import com.branelix.ReviewPro.fragment.MineFragment;
import com.branelix.ReviewPro.fragment.PositionFragment;
import com.branelix.ReviewPro.uitl.ApkDownloadHelper;
import com.branelix.ReviewPro.uitl.AppPrefs;
import com.branelix.ReviewPro.uitl.ExitApplication;
import com.branelix.ReviewPro.uitl.LoadingHelper;
import com.branelix.ReviewPro.uitl.ReviewApiClient;
import com.branelix.ReviewPro.uitl.StatusBarUtil;
import com.branelix.ReviewPro.uitl.ToastUtils;
import com.branelix.ReviewPro.uitl.UserSession;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * - 主界面 -
 */
public class MainActivity extends BaseActivity {
    /**
     * Set from the display width in initTabs; showSystemMessagePopup uses it to size the pop-up
     * image, which works because initTabs runs before PopMessageTask starts.
     */
    private int screenWidth;
    private AppPrefs preferenceStore;
    private UserSession userToken;
    private ReviewApiClient httpHelper;
    private String versionName;
    private LoadingHelper loadingDialog;

    /**
     * Static and reassigned each time setupViewPager or setupViewPagerAtMine runs; every
     * TabClickListener reads this field at click time, so clicks always reach the current pager.
     */
    public static ViewPager mainViewPager;
    private MainActivityPagerAdapter pagerAdapter;
    /**
     * Filled once by initTabs in tab order; tabCount must never exceed its size, or
     * refreshTabSelection goes out of range.
     */
    private List<TabButton> tabButtons = new ArrayList<>();


    private String[] tabTitles = null;
    private int[] selectedIconIds = null;
    private int[] deselectedIconIds = null;

    /**
     * Index of the highlighted tab; only onPageSelected changes it, so the highlight follows the
     * pager rather than the click itself.
     */
    private  int currentTab = 0;

    /**
     * Must match the length of tabTitles, both icon arrays and the fragments list; all five have
     * to change together.
     */
    private int tabCount = 4;

    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Read from the "fragid" extra; a value of 1 opens the message page and any other value opens
     * page 0.
     */
    private int initialPage;     //判断是否需要跳转到消息页面

    //对于需要销毁和重新初始化的fragment的处理。
    public Fragment positionFragment;
    /**
     * These fragment fields are replaced by mainReceiver and saved by onSaveInstanceState under
     * their class names, which onCreate uses again as keys on restore.
     */
    public Fragment messageFragment;
    public Fragment mineFragment;
    public Fragment interviewFragment;

    /**
     * Kept in fields so the click listeners created before the dialogs exist can dismiss them
     * later.
     */
    private AlertDialog updateDialog;
    private AlertDialog messageDialog;
    private ProgressBar progressBar;
    /**
     * Filled by VersionCheckTask before it posts to updateHandler, so showUpdateDialog always
     * reads the values from the latest response.
     */
    private String apkSize, latestVersion, updateMessage;
    private RelativeLayout progressLayout;
    /**
     * Both are hidden once the download starts, so the dialog cannot be closed with them or
     * started a second time.
     */
    private LinearLayout noLayout, okLayout;

    /**
     * 显示版本更新提示框
     */
    public void showUpdateDialog() {
        // A new dialog is built on every call and replaces the one held in updateDialog.
        updateDialog = new AlertDialog.Builder(this).create();
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_update_version, null);
        // Both sizes come from the display width. For example, a width of 1080 gives width 900 and
        // height 810. The text then gets side margins of 90, and the button row gets a bottom
        // margin of 40 (810/20 rounded down) and a height of 81.
        int width = getWindowManager().getDefaultDisplay().getWidth() / 6 * 5;
        int height = getWindowManager().getDefaultDisplay().getWidth() / 4 * 3;
        TextView content = (TextView) layout.findViewById(R.id.tv_unfollownotice);
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) content.getLayoutParams();
        layoutParams1.rightMargin = layoutParams1.leftMargin = width / 10;
        content.setLayoutParams(layoutParams1);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.findViewById(R.id.layout_btn).getLayoutParams();
        layoutParams.bottomMargin = height / 20;
        layoutParams.height = height / 10;
        layout.findViewById(R.id.layout_btn).setLayoutParams(layoutParams);
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        updateDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        content.setText(updateMessage);

        progressBar = (ProgressBar) layout.findViewById(R.id.probar);
        progressLayout = (RelativeLayout) layout.findViewById(R.id.rel_probar);
        TextView versionSize = (TextView) layout.findViewById(R.id.tv_version_size1);
        TextView version = (TextView) layout.findViewById(R.id.tv_version1);
        versionSize.setText(apkSize);
        version.setText(latestVersion);
        noLayout = (LinearLayout) layout.findViewById(R.id.layout_no);
        noLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
            }
        });
        okLayout = (LinearLayout) layout.findViewById(R.id.layout_ok);
        okLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                okLayout.setVisibility(View.GONE);
                noLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);

                // The receiver's Handler is created inside a click callback on the main thread, so
                // progress results arrive on the UI thread, where progressBar can be changed.
                Intent intent = new Intent(MainActivity.this.getApplicationContext(), DownloadService.class);
                intent.putExtra("url", getString(R.string.sever_url) + getString(R.string.download_apk_url));
                intent.putExtra("receiver", new DownloadReceiver(new Handler()));
                startService(intent);
            }
        });
        layout.findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
            }
        });

        // The content view is set after show(), so the custom layout replaces the content the
        // dialog sets up when shown. The window is then fixed at 720 by 1080 pixels whatever the
        // display size, while the inner margins above scale with the display width.
        updateDialog.show();
        updateDialog.getWindow().setContentView(layout);
        updateDialog.setCanceledOnTouchOutside(false);// 设置点击屏幕不消失
        WindowManager.LayoutParams params = updateDialog.getWindow().getAttributes();
        params.width = 720;// 设置宽度
        params.height = 1080;
        updateDialog.getWindow().setAttributes(params);
    }

    /**
     * Created on the main thread, so showUpdateDialog runs there. arg1 carries the server's
     * Severity: 1 and 2 both show the dialog, while 0 or any other value does nothing.
     */
    private Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.arg1 == 1)
            {
                showUpdateDialog();   //显示更新提示框
            } else if (msg.arg1 == 2)
            {
                showUpdateDialog();    //显示更新提示框
            } else if (msg.arg1 == 0) //不需要更新
            {
            }
        }
    };

    /**
     * 系统消息推送：
     */
    private void showSystemMessagePopup(final String title, String content, String imageUrl, final String htmlUrl) {
        // imageUrl must not be null, because equals is called on it; an empty imageUrl skips the
        // Picasso load.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogUI = View.inflate(this, R.layout.layout_sysmsgpop, null);
        builder.setView(dialogUI);
        builder.setCancelable(true);

        TextView tvTitle = (TextView) dialogUI.findViewById(R.id.tv_msgtitle);
        TextView tvContent = (TextView) dialogUI.findViewById(R.id.tv_msgcontent);
        TextView tvOpenMsg = (TextView) dialogUI.findViewById(R.id.tv_openmsg);

        tvTitle.setText(title);
        tvContent.setText(content);
        tvOpenMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // messageDialog is assigned at the end of this method, before the dialog can be
                // shown or clicked, so the dismiss calls always have a target.
                startActivity(new Intent(MainActivity.this, SystemMsgDetailesActivity.class).putExtra("url", htmlUrl).putExtra("title", title));
                //关闭弹窗
                messageDialog.dismiss();
            }
        });
        ImageView imageView = (ImageView) dialogUI.findViewById(R.id.iv_msgimg);
        if (!imageUrl.equals("")) {
            Picasso.with(this).load(imageUrl).placeholder(R.drawable.haed_gray).error(R.drawable.haed_gray).into(imageView);
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        // Gives the image a 16:9 height from the screen width minus 40 pixels: for a width of
        // 1080, (1080 - 40) * 9 / 16 = 585.
        lp.height = (screenWidth - 40) * 9 / 16;
        imageView.setLayoutParams(lp);

        dialogUI.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.dismiss();
            }
        });
        messageDialog = builder.create();
        messageDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so no menu items are added.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new LoadingHelper(this);
        // Stays up until PopMessageTask's result handler dismisses it.
        loadingDialog.show();

        // On a fresh start new fragments are created. After recreation they are fetched from the
        // FragmentManager by the keys onSaveInstanceState wrote. The list order must stay the same
        // as the tab arrays below.
        if (savedInstanceState == null) {
            positionFragment = PositionFragment.instantiate(this, PositionFragment.class.getName());
            messageFragment = MessageFragment.instantiate(this, MessageFragment.class.getName());
            mineFragment = MineFragment.instantiate(this, MineFragment.class.getName());
            interviewFragment = InterviewFragment.instantiate(this, InterviewFragment.class.getName());
            fragments.add(positionFragment);
            fragments.add(messageFragment);
            fragments.add(interviewFragment);
            fragments.add(mineFragment);
        } else {
            positionFragment = getSupportFragmentManager().getFragment(savedInstanceState, PositionFragment.class.getName());
            messageFragment = getSupportFragmentManager().getFragment(savedInstanceState, MessageFragment.class.getName());
            mineFragment = getSupportFragmentManager().getFragment(savedInstanceState, MineFragment.class.getName());
            interviewFragment = getSupportFragmentManager().getFragment(savedInstanceState, InterviewFragment.class.getName());
            fragments.add(positionFragment);
            fragments.add(messageFragment);
            fragments.add(interviewFragment);
            fragments.add(mineFragment);
        }

        Log.i("TAG", "MainActivityonCreate");

        setContentView(R.layout.activity_main);
        initStatusBar();

        ApkDownloadHelper.register(this);
        ApkDownloadHelper.deleteStaleApk(this);
        // Registered before the httpHelper check, so onDestroy can unregister it even when
        // onCreate returns early.
        registerMainReceiver();
        ExitApplication.getInstance().addActivity(this);

        if (preferenceStore == null) {
            preferenceStore = new AppPrefs(this);
        }
        if (userToken == null) {
            userToken = new UserSession(this);
        }
        // If the client cannot be built, a dialog is shown and onCreate returns, so the tabs, the
        // pager and both tasks are never set up.
        if (httpHelper == null) {
            try {
                httpHelper = new ReviewApiClient(this);
            } catch (Exception e) {
                new AlertDialog.Builder(this).setMessage(getString(R.string.error_network_required)).setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
                e.printStackTrace();
                return;
            }
        }

        tabTitles = new String[]{getResources().getString(R.string.tb_opening),
                getResources().getString(R.string.tb_message),
                getResources().getString(R.string.interview),
                getResources().getString(R.string.tb_me)};

        // The icons are indexed like tabTitles and the fragments list: position 0 is the first
        // tab, up to position 3 for the last.
        selectedIconIds = new int[]{R.drawable.xiangmu_lan, R.drawable.xiaoxi_lan, R.drawable.mianshi_lan, R.drawable.wode_lan};
        deselectedIconIds = new int[]{R.drawable.xiangmu_hui, R.drawable.xiaoxi_hui, R.drawable.mianshi_hui, R.drawable.wode_hui};

        // A stored "version" value takes priority. Otherwise the first five characters of the
        // package's versionName are used, for example "2.1.10" gives "2.1.1". A versionName
        // shorter than five characters leaves versionName null, and that is what checkVersion
        // receives.
        versionName = preferenceStore.getString("version");
        if (versionName == null) {
            PackageManager packageManager = this.getPackageManager();
            try {
                PackageInfo info = packageManager.getPackageInfo(this.getPackageName(), 0);
                String appVersionName = info.versionName;
                if (appVersionName.length() >= 5) {
                    versionName = appVersionName.substring(0, 5);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        //初始化四个tabButton
        initTabs();
        // Both tasks start only after preferenceStore, userToken and httpHelper are set, because
        // their background methods use them.
        new VersionCheckTask().execute();      //检查版本更新

        //是否需要跳转到消息页面
        initialPage = getIntent().getIntExtra("fragid", 0);

        //加载ViewPager和Fragment
        setupViewPager(fragments);

        //系统消息推送：
        new PopMessageTask().execute();
    }

    /**
     * Sends the stored "startDate" and the session token in the background, then handles the reply
     * on the UI thread.
     */
    class PopMessageTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            return requestPopMessage(params);
        }

        @Override
        protected void onPostExecute(String resp) {
            handlePopResponse(resp);
        }

        protected String requestPopMessage(String... params) {
            String startDate = preferenceStore.getString("startDate");
            return httpHelper.postStartDateWithAppCode(getString(R.string.sever_url) + getString(R.string.getPopSysMsg), startDate, userToken.getToken());
        }

        protected void handlePopResponse(String resp) {
            super.onPostExecute(resp);
            // Left (closed or rotated) before the answer came: its window is gone, so nothing is shown.
            if (isDestroyed()) {
                return;
            }
            // A null response skips parsing but still dismisses the loading dialog. On Code 0 the
            // returned startDate is stored for the next request. Any other code shows the server's
            // Error text as a toast.
            if (resp != null) {
                SystemPopMessage message = new Gson().fromJson(resp, SystemPopMessage.class);
                if (message.Code == 0) {
                    preferenceStore.putString("startDate", message.Data.startDate);
                    // newMessageCount is compared as text, so only the exact string "0" suppresses
                    // the pop-up.
                    if (!message.Data.newMessageCount.equals("0"))    //有消息才弹出
                    {
                        showSystemMessagePopup(message.Data.message.title, message.Data.message.content, message.Data.message.pictureUrl, message.Data.message.htmlUrl);
                    }
                } else {
                    ToastUtils.showLong(MainActivity.this, message.Error);
                }
            }
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The push SDK is initialised with the application context on every resume, not only once.
        PushManager.getInstance().initialize(getApplicationContext(), YPSPushService.class);
        PushManager.getInstance().registerPushIntentService(getApplicationContext(), YPSIntentService.class);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initStatusBar() {
        StatusBarUtil.setStatusBar(this, null);
    }

    /**
     * 初始化各个Button
     */

    private void initTabs() {
        // These view lookups need setContentView to have run first. The four buttons are added in
        // the same order as tabTitles.
        TabButton tabButton = new TabButton((TextView) findViewById(R.id.txt_chat), (ImageView) findViewById(R.id.ic_chat));
        tabButtons.add(tabButton);
        tabButton = new TabButton((TextView) findViewById(R.id.txt_favorite), (ImageView) findViewById(R.id.ic_favorite));
        tabButtons.add(tabButton);
        tabButton = new TabButton((TextView) findViewById(R.id.txt_interview), (ImageView) findViewById(R.id.ic_interview));
        tabButtons.add(tabButton);
        tabButton = new TabButton((TextView) findViewById(R.id.txt_contacts), (ImageView) findViewById(R.id.ic_contacts));
        tabButtons.add(tabButton);

        for (int i = 0; i < tabCount; i++) {
            TabButton tabButton1 = tabButtons.get(i);
            tabButton1.setTitle(tabTitles[i]);
            tabButton1.setSelectedImageId(selectedIconIds[i]);
            tabButton1.setDeselectedImageId(deselectedIconIds[i]);
            // Each listener captures its own index, and that index is the page it selects.
            tabButton1.setOnClickListener(new TabClickListener(i));
        }
        refreshTabSelection();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();

    }

    /**
     * refresh tables
     */
    private void refreshTabSelection() {
        // Exactly one button is selected at a time: the one at currentTab.
        for (int i = 0; i < tabCount; i++) {
            if (i == currentTab) {
                tabButtons.get(i).onSelect();
            } else {
                tabButtons.get(i).onDeselect();
            }
        }
    }

    /**
     * 加载ViewPager和Fragment
     */

    private void setupViewPager(ArrayList<Fragment> fragments) {
        mainViewPager = (ViewPager) findViewById(R.id.main_viewpager);
        // The adapter is built over the shared fragments list.
        pagerAdapter = new MainActivityPagerAdapter(getSupportFragmentManager(), fragments);
        mainViewPager.setAdapter(pagerAdapter);
        // Page 1 is the message fragment in the list order built by onCreate.
        if (initialPage == 1)//从首页跳转到消息页面
        {
            mainViewPager.setCurrentItem(1);
        } else {
            mainViewPager.setCurrentItem(0);
        }
        mainViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // A limit of 3 keeps all four pages alive, the current one plus three others, so no
        // fragment is destroyed while swiping.
        mainViewPager.setOffscreenPageLimit(3);
    }

    /**
     * Same as setupViewPager, except it always opens page 3, the mine fragment; mainReceiver uses
     * it after rebuilding the fragments.
     */
    private void setupViewPagerAtMine(ArrayList<Fragment> fragments) {
        mainViewPager = (ViewPager) findViewById(R.id.main_viewpager);
        pagerAdapter = new MainActivityPagerAdapter(getSupportFragmentManager(), fragments);
        mainViewPager.setAdapter(pagerAdapter);
        mainViewPager.setCurrentItem(3);
        mainViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        mainViewPager.setOffscreenPageLimit(3);
    }

    /**
     * ViewPager的监听器，可以获取当前选中的页面
     */

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int arg0) {
            // Keeps currentTab in step with the pager, whether the page changed by a swipe or by a
            // tab click.
            currentTab = arg0;
            Log.i("initPagerViewer", "onPageSelected" + arg0);
            refreshTabSelection();
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
            Log.i("viewpager", " onPageScrollStateChanged" + arg0);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            Log.i("viewpager", " onPageScrolled" + arg0 + arg1 + arg2);
        }
    }

    /**
     * 底部Button的监听器，管理和ViewPager的联动
     */

    public class TabClickListener implements View.OnClickListener {
        private int tabIndex = 0;

        public TabClickListener(int tabIndex) {
            this.tabIndex = tabIndex;
        }

        @Override
        public void onClick(View v) {
            // Only moves the pager; the tab highlight changes later through onPageSelected.
            mainViewPager.setCurrentItem(tabIndex);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in onCreate. mainReceiver is registered before any early
        // return there, so unregisterReceiver always has something to remove.
        ApkDownloadHelper.unregister(this);
        unregisterReceiver(mainReceiver);
        ExitApplication.getInstance().removeActivity(this);
        Log.i("TAG", "MainActivityonDestroy");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i("TAG", "MainActivityonRestart");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("TAG", "MainActivityonPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("TAG", "MainActivityonStop");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * 按下返回键，应该返回到android桌面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back starts the home screen instead of finishing, so this activity stays in the
        // background. Returning true consumes the key.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(home);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public class VersionCheckTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            return requestVersionInfo(params);
        }

        @Override
        protected void onPostExecute(String resp) {
            handleVersionResponse(resp);
        }

        protected String requestVersionInfo(String... params) {
            String url = getString(R.string.sever_url) + getString(R.string.GetCurrentVersion);
            // Sends the current versionName with the fixed language code "zh-Hans".
            return httpHelper.checkVersion(url, "zh-Hans", versionName);
        }

        protected void handleVersionResponse(String resp) {
            // Left (closed or rotated) before the answer came: its window is gone, so nothing is shown.
            if (isDestroyed()) {
                return;
            }
            if (resp != null) {
                try {
                    // Parse errors are caught and only logged. The dialog fields are set before
                    // the message is sent, so showUpdateDialog reads this response.
                    UpdataVersionBases base = new Gson().fromJson(resp, UpdataVersionBases.class);
                    if (base.Code == 0) {
                        int severity = base.Data.Severity;
                        updateMessage = base.Data.Message;
                        latestVersion = base.Data.Version;
                        apkSize = base.Data.Size;
                        Message msg = new Message();
                        msg.arg1 = severity;
                        updateHandler.sendMessage(msg);
                    } else
                    {
                        ToastUtils.showLong(MainActivity.this, base.Error);
                    }
                } catch (Exception e) {
                    Log.i("TAG", e.getMessage());
                }
            }
        }
    }

    /**
     * 注册刷新页面的广播接收
     */
    public void registerMainReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Only broadcasts with exactly this action string reach mainReceiver.
        intentFilter.addAction("MainActity");
        registerReceiver(mainReceiver, intentFilter);
    }

    private BroadcastReceiver mainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Builds four new fragments and refills the shared list in place, keeping the same
            // order. It then recreates the adapter and opens page 3.
            positionFragment = PositionFragment.instantiate(getApplicationContext(), PositionFragment.class.getName());
            messageFragment = MessageFragment.instantiate(getApplicationContext(), MessageFragment.class.getName());
            mineFragment = MineFragment.instantiate(getApplicationContext(), MineFragment.class.getName());
            interviewFragment = InterviewFragment.instantiate(getApplicationContext(), InterviewFragment.class.getName());
            fragments.clear();
            fragments.add(positionFragment);
            fragments.add(messageFragment);
            fragments.add(interviewFragment);
            fragments.add(mineFragment);
            setupViewPagerAtMine(fragments);
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The fragments are written only when all four are attached; otherwise nothing is stored
        // under their keys.
        if (positionFragment.isAdded() && messageFragment.isAdded() && mineFragment.isAdded() && interviewFragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, PositionFragment.class.getName(), positionFragment);
            getSupportFragmentManager().putFragment(outState, MessageFragment.class.getName(), messageFragment);
            getSupportFragmentManager().putFragment(outState, InterviewFragment.class.getName(), interviewFragment);
            getSupportFragmentManager().putFragment(outState, MineFragment.class.getName(), mineFragment);
        }

    }

    private class DownloadReceiver extends ResultReceiver {
        public DownloadReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // The "progress" value moves the bar; at exactly 100 the installer is launched.
            if (resultCode == DownloadService.UPDATE_PROGRESS) {
                int progress = resultData.getInt("progress");
                progressBar.setIndeterminate(false);
                progressBar.setProgress(progress);
                if (progress == 100) {
                    // The package DownloadService kept in the app's own storage, which no other app can change.
                    File file = new File(getFilesDir(), "new.apk");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)   //判断版本大于等于7.0
                    {
                        // On Android 7.0 and above the file is shared through the FileProvider
                        // authority named after the package plus ".fileprovider". setFlags
                        // replaces all flags, so this branch carries only the read grant.
                        Uri uri = FileProvider.getUriForFile(MainActivity.this.getApplicationContext(), MainActivity.this.getApplicationContext().getPackageName() + ".fileprovider", file);
                        //7.0授予临时读权限
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    } else {
                        // Before 7.0 the installer reads the file by its path.
                        file.setReadable(true, false);
                        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    startActivity(intent);
                    // The process ends right after the installer is started, so the app is no
                    // longer running while the install goes on.
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        }
    }
}
