/*
 * Drives the applicant list screen end to end. Each test either signs in as the seeded admin or
 * creates its own company with PositionFragmentTest.register/publish and
 * ReviewServer.addApplication. It then opens the main screen, taps a position and builds
 * ApplicantActivity from the intent that tap queued. Helpers switch state tabs, scroll rows into
 * view and confirm dialogs, while waitUntil polls the main looper until background replies reach
 * the list. Child screens are built by hand from the intents the screen started, and their results
 * are handed back with receiveResult.
 */
package com.branelix.ReviewPro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.ServerTest;
import com.branelix.ReviewPro.fragment.PositionFragmentTest;
import com.branelix.ReviewPro.uitl.TimeFormatter;
import com.branelix.ReviewPro.uitl.UserSession;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import stubserver.ReviewServer;

/** A position's applicants (J10, J66-J68, J70-J80), reached from the positions tab, against the stand-in server. */
public class ApplicantActivityTest extends ServerTest {
    /**
     * Set by open() and used by every helper. Calling a helper before open fails with a
     * NullPointerException.
     */
    private ApplicantActivity screen;
    private RecyclerView list;

    /** Opens the main screen as the signed-in user and taps the first position's row, as a user reaches its applicants. */
    private void open() throws Exception {
        // Uses whatever session is stored, so signIn must come first. Waiting for the positions
        // adapter ensures row 0 exists before it is tapped.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView positions = main.positionFragment.getView().findViewById(R.id.recycler_view_positions);
        waitUntil(() -> positions.getAdapter() != null);
        positions.findViewHolderForAdapterPosition(0).itemView.performClick();
        // getNextStartedActivity takes the intent the tap queued, so it carries the position the
        // real list chose.
        screen = Robolectric.buildActivity(ApplicantActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        list = screen.findViewById(R.id.lv_grey_applicant_list);
        waitUntil(() -> list.getAdapter() != null);
    }

    /** A company of its own whose one position has applicants in the given state; its admin opens them. */
    private void open(String email, String state, int applicants) throws Exception {
        // A new company per email means the screen lists only this test's applicants. For example,
        // applicants 3 adds three applications numbered 1 to 3 in the given state, all present in
        // the first fetch.
        PositionFragmentTest.register(email);
        String position = PositionFragmentTest.publish(signIn(email), "职位");
        for (int i = 1; i <= applicants; i++) {
            ReviewServer.addApplication(position, state, "应聘者 " + i);
        }
        open();
    }

    /** Taps a state tab and waits for its list. */
    private void tab(int id) throws Exception {
        // Each tab's reply sets a new adapter, so a change of adapter identity marks the reload. A
        // reply that kept the same adapter would make this time out after 15 s.
        RecyclerView.Adapter before = list.getAdapter();
        screen.findViewById(id).performClick();
        waitUntil(() -> list.getAdapter() != before);
    }

    private View row(int index, int view) throws Exception {
        // Scrolling first lets rows beyond the visible area be bound. The holder appears only
        // after a layout pass, which is why the helper polls.
        list.scrollToPosition(index);
        waitUntil(() -> list.findViewHolderForAdapterPosition(index) != null);
        return list.findViewHolderForAdapterPosition(index).itemView.findViewById(view);
    }

    private String text(int index, int view) throws Exception {
        return ((TextView) row(index, view)).getText().toString();
    }

    /** Taps "yes" on the confirmation the last tap opened. */
    private static void yes() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Scans every broadcast sent during the test, not only the latest one.
     */
    private boolean positionsToldToReload() {
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("Position_refersh".equals(sent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void tabsListApplicantsByState() throws Exception {
        // The seeded admin's first position lists different counts per tab, and each tab's first
        // row shows the action button for its state.
        signIn("admin@branelix.test");
        open();
        assertEquals("Android 开发工程师", ((TextView) screen.findViewById(R.id.tv_select)).getText().toString());
        assertEquals("新申请", ((TextView) screen.findViewById(R.id.tv_news)).getText().toString());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("赵磊", text(0, R.id.tv_username));
        assertEquals(View.VISIBLE, row(0, R.id.rel_applicant_shortlist).getVisibility());
        tab(R.id.tv_houxuan);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(0, R.id.rel_applicant_scheduleInterview).getVisibility());
        tab(R.id.tv_ruwei);
        assertEquals("吴静", text(0, R.id.tv_username));
        assertEquals(View.VISIBLE, row(0, R.id.rel_applicant_offernotify).getVisibility());
        tab(R.id.tv_jujue);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("已通知拒绝", text(1, R.id.tv_state));
    }

    @Test
    public void openedApplicantsChangesReachTheList() throws Exception {
        signIn("admin@branelix.test");
        open();
        // Opening a row passes the applicant id, the tab's state as typeFlag, the row index and
        // the position id.
        row(0, R.id.cardview).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(ApplicantDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("a1", detail.getStringExtra("applicantId"));
        assertEquals("0", detail.getStringExtra("typeFlag"));
        assertEquals(0, detail.getIntExtra("position", -1));
        assertEquals("p1", detail.getStringExtra("positionId"));

        // what the detail screen sends: a new rating, then a state change that takes the row off this tab
        app.sendBroadcast(new Intent("Applicant_refersh").putExtra("refershType", "Rate").putExtra("position", 0).putExtra("rateString", "4.5"));
        // Rate updates row 0's score in place. changeType with another state removes the row so
        // the next one moves up, and Refresh refetches all, bringing the count back to 2.
        waitUntil(() -> text(0, R.id.tv_score).contains("4.5"));
        app.sendBroadcast(new Intent("Applicant_refersh").putExtra("refershType", "changeType").putExtra("position", 0).putExtra("State", "1"));
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("钱多多", text(0, R.id.tv_username));
        app.sendBroadcast(new Intent("Applicant_refersh").putExtra("refershType", "Refresh"));
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void pullToRefreshShowsNewApplicants() throws Exception {
        // One applicant at first. onRefresh is called directly, as the swipe layout would, and the
        // new applicant is appended as row 1.
        open("refresh@j9.test", "0", 1);
        String position = screen.positionId;
        ReviewServer.addApplication(position, "0", "新来的");
        screen.onRefresh();
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("新来的", text(1, R.id.tv_username));
    }

    @Test
    public void scrollingToTheEndLoadsMoreApplicants() throws Exception {
        // With 22 applicants the first page holds 20. Reaching row 19 fetches the other 2.
        // Reaching row 21 asks again and gets the no-more-data toast, and the count stays 22.
        open("more@j9.test", "0", 22);
        assertEquals(20, list.getAdapter().getItemCount());
        list.scrollToPosition(19);
        waitUntil(() -> list.getAdapter().getItemCount() == 22);
        list.scrollToPosition(21);
        waitUntil(() -> ShadowToast.showedToast(app.getString(R.string.There_is_no_more_data)));
        assertEquals(22, list.getAdapter().getItemCount());
    }

    @Test
    public void shortlistMovesTheApplicantOn() throws Exception {
        open("shortlist@j9.test", "0", 1);
        // Shortlisting asks for confirmation. On success the row leaves this tab, the positions
        // list is told to reload, and the applicant appears on the candidates tab.
        row(0, R.id.rel_applicant_shortlist).performClick();
        yes();
        waitUntil(() -> list.getAdapter().getItemCount() == 0);
        assertTrue(positionsToldToReload());
        tab(R.id.tv_houxuan);
        assertEquals("候选", text(0, R.id.tv_state));
    }

    @Test
    public void shortlistConfirmedAfterAnEarlierRowLeftMovesTheApplicantTapped() throws Exception {
        open("shortlist2@j9.test", "0", 3);
        // Row 1's button is held before row 0 leaves, so when it is confirmed its index is out of
        // date. The third applicant remaining proves the row tapped was moved, not whatever sits
        // at the old index.
        String third = text(2, R.id.tv_username);
        View second = row(1, R.id.rel_applicant_shortlist);
        row(0, R.id.rel_applicant_shortlist).performClick();
        yes();
        second.performClick(); // its confirmation is still open when the first row leaves
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        yes();
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(third, text(0, R.id.tv_username));
    }

    @Test
    public void inviteSetsTheChosenOrganisers() throws Exception {
        open("invite@j9.test", "1", 1);
        tab(R.id.tv_houxuan);
        // Invite starts the organiser chooser for a result. The chooser is built from that intent
        // and its first person picked, then its result code and data are fed back to the list.
        row(0, R.id.rel_applicant_interview).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ChooseInterviewerOrganizer.class.getName(), choose.intent.getComponent().getClassName());
        ChooseInterviewerOrganizer organizer = Robolectric.buildActivity(ChooseInterviewerOrganizer.class, choose.intent).setup().get();
        pickFirst(organizer);
        shadowOf(screen).receiveResult(choose.intent, shadowOf(organizer).getResultCode(), shadowOf(organizer).getResultIntent());
        waitUntil(() -> text(0, R.id.tv_state).equals("待安排面试"));
    }

    /** Picks the first person of a chooser's list and confirms. */
    private static void pickFirst(android.app.Activity chooser) throws Exception {
        // performItemClick with the view from getView(0) stands for a tap on the first person. OK
        // must finish the chooser.
        ListView people = chooser.findViewById(R.id.lv_choose);
        waitUntil(() -> people.getAdapter() != null);
        people.performItemClick(people.getAdapter().getView(0, null, people), 0, 0);
        chooser.findViewById(R.id.iv_btn_ok).performClick();
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void scheduleOpensTheInterviewFormWhoseAnswerUpdatesTheRow() throws Exception {
        open("schedule@j9.test", "1", 1);
        tab(R.id.tv_houxuan);
        row(0, R.id.rel_applicant_scheduleInterview).performClick();
        // The form starts only after a background reply, so the test polls peek until an intent
        // with request code 1000 is queued and then takes it.
        waitUntil(() -> shadowOf(screen).peekNextStartedActivityForResult().requestCode == 1000);
        ShadowActivity.IntentForResult form = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(InterviewActivity.class.getName(), form.intent.getComponent().getClassName());
        // The form receives the applicant's name, the current state and the row index, which it
        // hands back so the row can be updated.
        assertEquals("应聘者 1", form.intent.getStringExtra("interviewWho"));
        assertEquals("1", form.intent.getStringExtra("currentState"));
        assertEquals(0, form.intent.getIntExtra("listid", -1));
        send(screen, form.intent);
        waitUntil(() -> text(0, R.id.tv_state).equals("已安排面试"));
    }

    /** Fills the interview form the opener started (two days on, the first interviewer), sends it and hands its answer back. */
    private static void send(android.app.Activity opener, Intent form) throws Exception {
        InterviewActivity interview = Robolectric.buildActivity(InterviewActivity.class, form).setup().get();
        ((TextView) interview.findViewById(R.id.tv_time)).setText(TimeFormatter.formatDateTime(System.currentTimeMillis() + 2 * 86400000L));
        interview.findViewById(R.id.tv_interviewer).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(interview).getNextStartedActivityForResult();
        ChooseInterviewer chooser = Robolectric.buildActivity(ChooseInterviewer.class, choose.intent).setup().get();
        pickFirst(chooser);
        // The interviewer chooser's result goes back to the form and OK sends it. Once the form
        // finishes, its result reaches the opener under the original request.
        shadowOf(interview).receiveResult(choose.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        interview.findViewById(R.id.iv_btn_ok).performClick();
        waitUntil(() -> interview.isFinishing());
        shadowOf(opener).receiveResult(form, shadowOf(interview).getResultCode(), shadowOf(interview).getResultIntent());
    }

    /** Taps a row and opens its applicant's detail as the list does; waits until it is filled. */
    private ApplicantDetailActivity detail(int index) throws Exception {
        row(index, R.id.cardview).performClick();
        // The detail is built from the intent the row queued. A filled name field shows the detail
        // reply has arrived.
        ApplicantDetailActivity detail = Robolectric.buildActivity(ApplicantDetailActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        waitUntil(() -> ((TextView) detail.findViewById(R.id.tv_name)).getText().length() > 0);
        return detail;
    }

    @Test
    public void changesOnTheDetailStayWithItsApplicant() throws Exception {
        open("detail@j15.test", "0", 2);
        // the first row shortlisted, then scheduled: it leaves this tab and the row that moved up keeps its state
        ApplicantDetailActivity first = detail(0);
        first.findViewById(R.id.rel_shortlist).performClick();
        // confirm and popup are ApplicantDetailActivityTest's helpers for the detail screen's own
        // dialogs and pop-up.
        ApplicantDetailActivityTest.confirm();
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        first.findViewById(R.id.rel_interview).performClick();
        ApplicantDetailActivityTest.popup(R.id.tv_appointmentInterview).performClick();
        waitUntil(() -> shadowOf(first).peekNextStartedActivityForResult().requestCode == 1212); // the form, once the server said no interview is set
        send(first, shadowOf(first).getNextStartedActivityForResult().intent);
        // The second applicant now sits at index 0 and still shows the new-applicant shortlist
        // action, so the scheduling done on the first detail did not land on it.
        assertEquals("应聘者 2", text(0, R.id.tv_username));
        assertEquals(View.VISIBLE, row(0, R.id.rel_applicant_shortlist).getVisibility());
        // the last row offered, then notified: the list is left empty
        ApplicantDetailActivity last = detail(0);
        last.findViewById(R.id.rel_offer).performClick();
        ApplicantDetailActivityTest.confirm();
        waitUntil(() -> list.getAdapter().getItemCount() == 0);
        last.findViewById(R.id.rel_offerNotify).performClick();
        ApplicantDetailActivityTest.confirm();
        waitUntil(() -> ShadowToast.showedToast(app.getString(R.string.Send_successful)));
        // Notifying from a detail whose row already left puts nothing back in the list.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void scheduleIsRefusedWhenAnInterviewIsSet() throws Exception {
        signIn("admin@branelix.test");
        open();
        tab(R.id.tv_houxuan);
        assertEquals("周杰", text(2, R.id.tv_username));
        // Row 2 of the candidates tab already has an interview. The server refuses with a toast
        // and no form is started.
        row(2, R.id.rel_applicant_scheduleInterview).performClick();
        waitUntil(() -> ShadowToast.showedToast("已经安排了面试"));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void offerThenItsNotification() throws Exception {
        open("offer@j9.test", "0", 1);
        row(0, R.id.rel_applicant_offer).performClick();
        yes();
        waitUntil(() -> list.getAdapter().getItemCount() == 0);
        assertTrue(positionsToldToReload());
        tab(R.id.tv_ruwei);
        // An offer moves the row to the offer tab marked as not notified. The notification then
        // changes that label in place.
        assertEquals("未通知录用", text(0, R.id.tv_state));
        row(0, R.id.rel_applicant_offernotify).performClick();
        yes();
        waitUntil(() -> ShadowToast.showedToast(app.getString(R.string.Send_successful)));
        waitUntil(() -> text(0, R.id.tv_state).equals("已通知录用"));
    }

    @Test
    public void longPressRejects() throws Exception {
        open("reject@j9.test", "0", 1);
        // A long press on the card asks to reject. Confirming moves the applicant to the reject
        // tab, marked as not notified.
        row(0, R.id.cardview).performLongClick();
        yes();
        waitUntil(() -> list.getAdapter().getItemCount() == 0);
        tab(R.id.tv_jujue);
        assertEquals("未通知拒绝", text(0, R.id.tv_state));
    }

    @Test
    public void starAddsAndRemovesAFavourite() throws Exception {
        open("star@j9.test", "0", 1);
        // The same star toggles: the first tap adds a favourite and the second removes it, each
        // confirmed by its toast.
        row(0, R.id.iv_addfavorite).performClick();
        waitUntil(() -> ShadowToast.showedToast(app.getString(R.string.Add_collection_success)));
        row(0, R.id.iv_addfavorite).performClick();
        waitUntil(() -> ShadowToast.showedToast(app.getString(R.string.delesucceed)));
    }

    /** Opens the description of p1 from its applicants' title bar, as a user does; waits for its title. */
    private JobDescriptionActivity description() throws Exception {
        signIn("admin@branelix.test");
        open();
        // The title bar's position text opens the description for the screen's own position id.
        screen.findViewById(R.id.tv_position).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals("p1", intent.getStringExtra("positionId"));
        JobDescriptionActivity page = Robolectric.buildActivity(JobDescriptionActivity.class, intent).setup().get();
        TextView title = page.findViewById(R.id.tv_positionDesription);
        waitUntil(() -> title.getText().toString().equals("Android 开发工程师"));
        return page;
    }

    @Test
    public void positionDescriptionPage() throws Exception {
        JobDescriptionActivity page = description();
        WebView web = page.findViewById(R.id.iv_statement);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(app.getString(R.string.sever_url) + "assets/reviewApp/positionDetail.html", url);
        // Opening the loaded address directly checks that the server serves the page over HTTPS
        // with status 200.
        assertEquals(200, ((HttpsURLConnection) new URL(url).openConnection()).getResponseCode());
        // once the page has loaded, the screen hands it the session and the position
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // The stored token and the position id are passed to loadPage as quoted strings.
        assertEquals("javascript:loadPage(\"" + new UserSession(app).getToken() + "\",\"p1\")", shadowOf(web).getLastLoadedUrl());
        // the page's back button
        JobDescriptionActivity.JsBridge bridge = (JobDescriptionActivity.JsBridge) shadowOf(web).getJavascriptInterface("jsInterface");
        // GoBack is the method the page calls on the bridge. It finishes the screen.
        bridge.GoBack();
        assertTrue(page.isFinishing());
    }

    /** Opens the share pop-up of the description and taps a channel; waits for the pop-up to close on the server's answer. */
    private static void share(JobDescriptionActivity page, int channel) throws Exception {
        page.findViewById(R.id.iv_share).performClick();
        // The latest pop-up is the share one just shown. Waiting for it to close lets the server
        // round trip finish before the test asserts.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(channel).performClick();
        waitUntil(() -> !popup.isShowing());
    }

    @Test
    public void descriptionSharesThePosition() throws Exception {
        JobDescriptionActivity page = description();
        // Each channel appends its own name to the channel parameter: Email, WhatsApp, or Unknown
        // for a copied link.
        String link = app.getString(R.string.sever_url) + "files/position-p1.html?channel=";
        // WeChat is a host app that is not installed here: the code asks the user to install it and sends nothing
        share(page, R.id.linear_wechat);
        assertTrue(ShadowToast.showedToast("请先安装微信APP"));
        // wxApi is cast to the test double from WXAPIFactory, whose sent list records every
        // request the screen sent.
        assertTrue(((WXAPIFactory.Api) JobDescriptionActivity.wxApi).sent.isEmpty());

        share(page, R.id.linear_email);
        // Email and WhatsApp start a chooser. Its EXTRA_INTENT holds the actual send intent.
        Intent email = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("布兰力克科技 招聘: Android 开发工程师", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(link + "Email"));

        share(page, R.id.linear_copylink);
        assertEquals(link + "Unknown", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        share(page, R.id.linear_whatsapp);
        Intent whatsApp = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertEquals("布兰力克科技\nAndroid 开发工程师\n" + link + "WhatsApp", whatsApp.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The description page for p1 as J70 opens it, whose description reply is cut off. */
    @Test
    public void descriptionThatNeverCameStillShares() throws Exception {
        signIn("admin@branelix.test");
        // cut withholds the description reply while the page loads. finishTasks lets the request
        // end before finally lifts the cut, so later tests get replies.
        ReviewServer.cut("jobdescription_url", true);
        JobDescriptionActivity page;
        try {
            page = Robolectric.buildActivity(JobDescriptionActivity.class, new Intent(app, JobDescriptionActivity.class).putExtra("positionId", "p1")).setup().get();
            finishTasks();
        } finally {
            ReviewServer.cut("jobdescription_url", false);
        }
        share(page, R.id.linear_whatsapp);
        Intent whatsApp = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // With no description the title line is empty, so two newlines separate the first line
        // from the link.
        assertEquals("布兰力克科技\n\n" + app.getString(R.string.sever_url) + "files/position-p1.html?channel=WhatsApp", whatsApp.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void descriptionPageBridgeIsBackWhenTheScreenIs() throws Exception {
        signIn("admin@branelix.test");
        ActivityController<JobDescriptionActivity> page = Robolectric.buildActivity(JobDescriptionActivity.class,
                new Intent(app, JobDescriptionActivity.class).putExtra("positionId", "p1")).setup();
        // After a full pause, stop, restart and resume cycle, the jsInterface must still be
        // registered on the WebView.
        page.pause().stop().restart().resume();
        assertNotNull(shadowOf((WebView) page.get().findViewById(R.id.iv_statement)).getJavascriptInterface("jsInterface"));
    }
}
