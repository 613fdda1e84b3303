/*
 * Exercises the positions tab of MainActivity against the test server: listing, paging, reloads by
 * pull, broadcast and network return, the title-bar menu (scan, people management, publishing),
 * row navigation and sharing. Tests sign in with signIn and then open the screen. Some first
 * create their own company and positions through page, register and publish, which call the
 * server's JSON API the way its web pages do, so that they start from a known list. A reload is
 * detected by the RecyclerView getting a new adapter instance, and most checks wait with waitUntil
 * instead of asserting at once.
 */
package com.branelix.ReviewPro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.ServerTest;
import com.branelix.ReviewPro.activity.AllInterviewerActivity;
import com.branelix.ReviewPro.activity.ApplicantActivity;
import com.branelix.ReviewPro.activity.MainActivity;
import com.branelix.ReviewPro.activity.ManagerPeopleActivity;
import com.branelix.ReviewPro.activity.ReleaseProjectActivity;
import com.branelix.ReviewPro.adapter.PositionAdapter;
import com.branelix.ReviewPro.bean.PositionModel;
import com.branelix.ReviewPro.uitl.ReviewApiClient;
import com.branelix.ReviewPro.uitl.UserSession;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

/** The positions tab of the main screen (J8, J9, J24-J32, J134, J135) against the stand-in server. */
public class PositionFragmentTest extends ServerTest {
    /**
     * Rebuilt by start in every test; fragment and list are taken from it and would be stale after
     * another start.
     */
    private MainActivity main;
    private PositionFragment fragment;
    private RecyclerView list;

    /** Opens the main screen as the signed-in user; its first tab is the positions list. */
    private void start() {
        // setup runs the activity through create, start and resume, so the fragment's view exists
        // and its first load has begun.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        fragment = (PositionFragment) main.positionFragment;
        list = fragment.getView().findViewById(R.id.recycler_view_positions);
    }

    /** Opens the main screen and waits for the list's first load. */
    private void open() throws Exception {
        start();
        // The adapter is set only when the first load completes, so its presence marks that load
        // as done.
        waitUntil(() -> list.getAdapter() != null);
    }

    private void open(String email) throws Exception {
        signIn(email);
        open();
    }

    private View row(int index, int view) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so only
        // bound rows can be read.
        return list.findViewHolderForAdapterPosition(index).itemView.findViewById(view);
    }

    private TextView title(int index) {
        return (TextView) row(index, R.id.tv_position_title);
    }

    /** Waits until the list has a new adapter, as every reload makes. */
    private void waitForReload(RecyclerView.Adapter before) throws Exception {
        // Compares identity, so it relies on every reload setting a fresh adapter; a reload that
        // reused the adapter would never satisfy it.
        waitUntil(() -> list.getAdapter() != before);
    }

    /** Taps the menu icon in the title bar, then a row of the menu it opens. */
    private void menu(int item) {
        fragment.getView().findViewById(R.id.iv_position_share).performClick();
        // The menu is a PopupWindow, found as the latest one the application's shadow recorded.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(item).performClick();
        // Each menu item must close the menu when tapped.
        assertFalse(popup.isShowing());
    }

    /** POSTs to the stand-in's API as its web pages do (api.js); returns the reply. */
    public static JsonObject page(String api, String token, String json) throws Exception {
        String server = RuntimeEnvironment.getApplication().getString(R.string.sever_url);
        // The endpoint is the server URL followed by "api/" and the API path, for example
        // "api/page/Register".
        HttpsURLConnection http = (HttpsURLConnection) new URL(server + "api/" + api).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        // Registration is sent with no token; every other call is authorised by putting the token
        // itself in the header.
        if (token != null) {
            http.setRequestProperty("Authorization", token);
        }
        try (OutputStream out = http.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // "\\A" matches only at the start of input, so next returns the whole body as one token,
        // which is parsed as a JSON object. An error status makes getInputStream throw, which
        // fails the test.
        try (Scanner in = new Scanner(http.getInputStream(), "UTF-8")) {
            return new Gson().fromJson(in.useDelimiter("\\A").next(), JsonObject.class);
        }
    }

    /** Registers a company of its own through the register page's API; email is its admin's. */
    public static void register(String email) throws Exception {
        // The company name is set to the email, so every registering test gets a company of its
        // own; Code 0 means success.
        assertEquals(0, page("page/Register", null, "{email:'" + email + "',password:'123456',userName:'Tester',companyName:'" + email + "'}")
                .get("Code").getAsInt());
    }

    /** Publishes a position as the create page does (the newest comes first); returns its id. */
    public static String publish(String token, String title) throws Exception {
        // The new position's id is read from Data._id of the reply.
        return page("page/CreateProject", token, "{position:'" + title + "'}").getAsJsonObject("Data").get("_id").getAsString();
    }

    @Test
    public void listsPositionsAndReloadsOnPull() throws Exception {
        open("admin@branelix.test");
        assertEquals("布兰力克科技", ((TextView) fragment.getView().findViewById(R.id.tv_opening)).getText().toString());
        // The seeded admin company lists three positions; row 0 shows the new-applicants label
        // with a count of 2.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Android 开发工程师", title(0).getText().toString());
        assertEquals("新申请", ((TextView) row(0, R.id.tv_total_txt)).getText().toString());
        assertEquals("2", ((TextView) row(0, R.id.tv_total)).getText().toString());
        RecyclerView.Adapter before = list.getAdapter();
        // Calling onRefresh directly stands in for the pull gesture.
        fragment.onRefresh();
        waitForReload(before);
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void positionRefershReloadsTheLoadedRows() throws Exception {
        open("hr@branelix.test");
        RecyclerView.Adapter before = list.getAdapter();
        assertEquals(2, before.getItemCount());
        // Any component may send this action; the fragment reloads and keeps the same two rows.
        app.sendBroadcast(new Intent("Position_refersh"));
        waitForReload(before);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        register("pages@j9.test");
        String token = signIn("pages@j9.test");
        // 21 positions is one more than the first page of 20, so exactly one extra row arrives
        // with the next page.
        for (int i = 1; i <= 21; i++) {
            publish(token, "职位 " + i);
        }
        open();
        // Newest first: page one holds positions 21 down to 2, so "职位 21" is row 0.
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals("职位 21", title(0).getText().toString());
        // Row 19 is the last of page one; reaching it asks for page two, which holds only position
        // 1.
        list.scrollToPosition(19);
        waitUntil(() -> list.getAdapter().getItemCount() == 21);
        // Reaching row 20, the end again, asks for page three. The server has none, so a toast
        // says there is no more data and the count stays 21.
        list.scrollToPosition(20);
        waitUntil(() -> ShadowToast.showedToast(app.getString(R.string.There_is_no_more_data)));
        assertEquals(21, list.getAdapter().getItemCount());
    }

    @Test
    public void endedSessionShowsTheServerErrorAndTheEmptyView() throws Exception {
        String token = signIn("lead@branelix.test");
        // Ends the session at the server before the screen opens, so the first load is refused.
        new ReviewApiClient(app).requestWithAuth(url(R.string.LogOut_url), token);
        start();
        waitUntil(() -> fragment.getView().findViewById(R.id.rel_nojob).getVisibility() == View.VISIBLE);
        // The toast shows the server's own message, and the list is hidden in favour of the
        // no-jobs view.
        assertTrue(ShadowToast.showedToast("登录已失效, 请重新登录"));
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void networkLossShowsTheBannerAndItsReturnReloads() throws Exception {
        open("hr@branelix.test");
        View banner = fragment.getView().findViewById(R.id.failstatus);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored later.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the connectivity broadcast must show the failure banner.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> banner.getVisibility() == View.VISIBLE);

        RecyclerView.Adapter before = list.getAdapter();
        // Restoring the network and broadcasting again must reload the list and hide the banner.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitForReload(before);
        assertEquals(View.GONE, banner.getVisibility());
    }

    private List<View> windows() {
        // The views added to the activity's window manager; the guide overlay appears there as one
        // more view.
        return ((ShadowWindowManagerImpl) Shadow.extract(main.getWindowManager())).getViews();
    }

    @Test
    public void shareGuideShowsOnceAndATapRemovesIt() throws Exception {
        open("hr@branelix.test");
        int count = windows().size();
        // The first connectivity broadcast after opening adds the share guide as a new window view
        // at index count.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> windows().size() == count + 1);
        View guide = windows().get(count);
        assertEquals(app.getString(R.string.lbl_share_guide), ((TextView) ((ViewGroup) guide).getChildAt(0)).getText().toString());
        guide.performClick();
        // Tapping the guide removes it at once.
        assertEquals(count, windows().size());
        RecyclerView.Adapter before = list.getAdapter();
        // A later broadcast reloads the list but must not show the guide again, so the window
        // count stays the same.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitForReload(before);
        assertEquals(count, windows().size());
    }

    @Test
    public void scanSignsTheWebConsoleIn() throws Exception {
        open("hr@branelix.test");
        String token = new UserSession(app).getToken();
        menu(R.id.ll_popmenu_scan);
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The capture screen is run with the same intent, and its code is typed into input in
        // place of a camera scan; its result is then fed back to main as if it had returned.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        capture.input.setText("scan-j27");
        capture.confirm.performClick();
        shadowOf(main).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());

        // The server's scan-login endpoint for the same code; polling it with the user's token
        // yields Code 0 once the app has signed that code in.
        String console = app.getString(R.string.sever_url) + "api/page/ScanLogin?scan=scan-j27";
        waitUntil(() -> new Gson().fromJson(new ReviewApiClient(app).requestWithAuth(console, token), JsonObject.class).get("Code").getAsInt() == 0);
    }

    @Test
    public void adminOpensPeopleManagement() throws Exception {
        open("admin@branelix.test");
        String token = new UserSession(app).getToken();
        menu(R.id.ll_popmenu_manager);
        ShadowActivity.IntentForResult people = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ManagerPeopleActivity.class.getName(), people.intent.getComponent().getClassName());
        ManagerPeopleActivity screen = Robolectric.buildActivity(ManagerPeopleActivity.class, people.intent).setup().get();
        assertEquals("人员管理", ((TextView) screen.findViewById(R.id.tv_manager)).getText().toString());
        // The page is a web view whose URL carries the token as a query parameter, so the page can
        // call the API as this user.
        String url = shadowOf((WebView) screen.findViewById(R.id.web_managerpeople)).getLastLoadedUrl();
        assertEquals(app.getString(R.string.sever_url) + "assets/reviewApp/user.html?token=" + token, url);
        // Confirms that the page itself is served.
        assertEquals(200, ((HttpsURLConnection) new URL(url).openConnection()).getResponseCode());
        // what the page shows: the company's users
        assertEquals(3, page("page/Users", token, "{}").getAsJsonObject("Data").getAsJsonArray("users").size());
    }

    @Test
    public void peopleManagementIsForAdminsOnly() throws Exception {
        open("hr@branelix.test");
        menu(R.id.ll_popmenu_manager);
        // A non-admin gets the notice toast, and no screen opens.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.managernotify)));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void publishedPositionJoinsTheList() throws Exception {
        register("publish@j9.test");
        String token = signIn("publish@j9.test");
        open();
        // A freshly registered company has no positions, so the no-jobs view shows.
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.rel_nojob).getVisibility());
        menu(R.id.ll_popmenu_release);
        ShadowActivity.IntentForResult publish = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ReleaseProjectActivity.class.getName(), publish.intent.getComponent().getClassName());
        ReleaseProjectActivity screen = Robolectric.buildActivity(ReleaseProjectActivity.class, publish.intent).setup().get();
        assertEquals("发布职位", ((TextView) screen.findViewById(R.id.tv_manager)).getText().toString());
        WebView web = screen.findViewById(R.id.web_managerpeople);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(app.getString(R.string.sever_url) + "assets/reviewApp/createProject.html?token=" + token, url);
        assertEquals(200, ((HttpsURLConnection) new URL(url).openConnection()).getResponseCode());
        // what the page does on "发布": create the position, then call the bridge (on a thread of its own)
        publish(token, "测试工程师");
        // The object the page reaches under the name jsInterface.
        Object bridge = shadowOf(web).getJavascriptInterface("jsInterface");
        Thread js = new Thread(() -> {
            try {
                // Calls the bridge method by reflection, as the page would through JavaScript;
                // setAccessible allows the call whatever the method's visibility.
                java.lang.reflect.Method after = bridge.getClass().getDeclaredMethod("createProjectAfter");
                after.setAccessible(true);
                after.invoke(bridge);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        js.start();
        // join waits for the call, so the assertions below see its effect.
        js.join();
        assertTrue(screen.isFinishing());
        // Result code 1000 tells main a position was published; forwarding it below triggers the
        // reload that brings in the new row.
        assertEquals(1000, shadowOf(screen).getResultCode());

        shadowOf(main).receiveResult(publish.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("测试工程师", title(0).getText().toString());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.rel_nojob).getVisibility());
    }

    @Test
    public void rowOpensApplicantsAndAvatarsOpenParticipants() throws Exception {
        open("admin@branelix.test");
        row(0, R.id.rl_item_position).performClick();
        Intent applicants = shadowOf(main).getNextStartedActivity();
        assertEquals(ApplicantActivity.class.getName(), applicants.getComponent().getClassName());
        // The applicants screen gets the position id, state "0", the name and the position's state
        // labels: four menu items, of which the shortlist and new-applicants labels are checked.
        assertEquals("p1", applicants.getStringExtra("positionid"));
        assertEquals("0", applicants.getStringExtra("state"));
        assertEquals("Android 开发工程师", applicants.getStringExtra("positionName"));
        assertEquals(4, ((List<?>) applicants.getSerializableExtra("menuItems")).size());
        assertEquals("候选", applicants.getStringExtra("shortList"));
        assertEquals("新申请", applicants.getStringExtra("newCreat"));

        // Tapping the row's avatars opens the participants list for the same position.
        row(0, R.id.linear_head).performClick();
        Intent participants = shadowOf(main).getNextStartedActivity();
        assertEquals("p1", participants.getStringExtra("positionId"));
        AllInterviewerActivity screen = Robolectric.buildActivity(AllInterviewerActivity.class, participants).setup().get();
        ListView users = screen.findViewById(R.id.lv_choose);
        // The participants adapter arrives after the load completes; this position has three
        // participants.
        waitUntil(() -> users.getAdapter() != null);
        assertEquals(3, users.getAdapter().getCount());
        assertEquals("王芳", ((TextView) users.getAdapter().getView(0, null, users).findViewById(R.id.tv_username)).getText().toString());
    }

    @Test
    public void refusedParticipantsShowTheErrorAndCloseTheLoading() throws Exception {
        signIn("olivia@northwind.test");   // p1 is not of her company
        // Opens the participants list directly for a position of another company, so the server
        // refuses it.
        Robolectric.buildActivity(AllInterviewerActivity.class, new Intent(app, AllInterviewerActivity.class).putExtra("positionId", "p1")).setup();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("职位不存在", ShadowToast.getTextOfLatestToast());
        // The loading dialog must be dismissed on failure too, not only on success.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Opens the share pop-up of the first row and taps a channel; waits for the pop-up to close on the server's answer. */
    private void share(int channel) throws Exception {
        // Each row has its own share icon; row 0 is the seeded position p1.
        row(0, R.id.iv_position_share).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(channel).performClick();
        waitUntil(() -> !popup.isShowing());
    }

    @Test
    public void sharesThePositionLink() throws Exception {
        open("admin@branelix.test");
        // Each channel appends its own name to this link, such as Email or WhatsApp, or Unknown
        // for a copied link.
        String link = app.getString(R.string.sever_url) + "files/position-p1.html?channel=";
        // WeChat is a host app that is not installed here: the code asks the user to install it and sends nothing
        share(R.id.linear_wechat);
        assertTrue(ShadowToast.showedToast("请先安装微信APP"));
        // wxApi keeps what it sent; an empty list shows nothing went out.
        assertTrue(((WXAPIFactory.Api) PositionAdapter.wxApi).sent.isEmpty());

        share(R.id.linear_email);
        // The started activity is a chooser, and the share itself is its EXTRA_INTENT.
        Intent email = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // The subject combines the company name and the position title.
        assertEquals("布兰力克科技 招聘: Android 开发工程师", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(link + "Email"));

        share(R.id.linear_copylink);
        // Copying uses channel Unknown and confirms with a toast.
        assertEquals(link + "Unknown", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertTrue(ShadowToast.showedToast("分享链接已经放入剪切板"));

        share(R.id.linear_whatsapp);
        Intent whatsApp = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Aimed at that app's package, with company, title and link on separate lines.
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertEquals("布兰力克科技\nAndroid 开发工程师\n" + link + "WhatsApp", whatsApp.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void refreshBroadcastAfterAFailedFirstLoadListsThePositions() throws Exception {
        String token = signIn("hr@branelix.test");
        // Ending the session first makes the opening loads fail.
        new ReviewApiClient(app).requestWithAuth(url(R.string.LogOut_url), token);
        start();
        finishTasks(); // the first loads fail: the session has ended
        assertEquals(View.GONE, list.getVisibility());
        // A new sign-in gives a valid session. The refresh broadcast must then load the list even
        // though the list was hidden after the failure.
        signIn("hr@branelix.test");
        app.sendBroadcast(new Intent("Position_refersh"));
        waitUntil(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /** A served position, its process state included, can travel in an intent as a Serializable. */
    @Test
    public void servedPositionSerializes() throws Exception {
        String token = signIn("hr@branelix.test");
        // Fetches the first page of positions as the app does and parses it into PositionModel.
        PositionModel served = new Gson().fromJson(new ReviewApiClient(app).postPositionQuery(url(R.string.getposition_url), 20, "", token), PositionModel.class);
        // writeObject throws NotSerializableException if any reachable field is not Serializable,
        // so the test passes simply by not throwing.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(served.Data.get(0));
    }
}
