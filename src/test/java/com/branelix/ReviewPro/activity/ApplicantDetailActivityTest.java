/*
 * Robolectric tests that drive ApplicantDetailActivity against the review test server for several
 * seeded applicants. Each test signs in and opens the detail for one applicant. It then clicks
 * views, answers the newest dialog or popup and hands the activity results as the screens it
 * starts would. Last, it asserts on views, toasts, started intents or the server's replies.
 * Loading and most actions finish asynchronously, so each assertion on server-driven content waits
 * first. The static helpers are package-visible so other screen tests can open the detail and read
 * it the same way. The popup helpers always read the popup shown last, so a test must open the
 * popup it means before reading it.
 */
package com.branelix.ReviewPro.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.ServerTest;
import com.branelix.ReviewPro.bean.ApplicantDetail;
import com.branelix.ReviewPro.bean.RadarView;
import com.branelix.ReviewPro.uitl.ReviewApiClient;
import com.branelix.ReviewPro.uitl.UserSession;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

import stubserver.ReviewServer;

/**
 * J11, J82-J84, J89, J91-J96, J98, J100-J105, J107: the applicant detail on the applicants of C003 (position p5,
 * signed in as its admin 刘洋): a13 with a video interview, video, files, form, rating rule, ratings, comments and a
 * report; a14 with an interview; a15 and a19 new; a16 and a17 shortlisted; a18 offered, not notified.
 */
public class ApplicantDetailActivityTest extends ServerTest {
    /**
     * Account signed in by openAsAdmin; the later open calls in a test reuse this session rather
     * than signing in again.
     */
    static final String ADMIN = "liuyang@lab.test";

    /** Opens the detail as the applicant list does and waits until it is filled; sign in first. */
    static ApplicantDetailActivity open(String applicantId) throws Exception {
        // setup() runs create, start and resume, so the detail's load starts here; the only extra
        // is the applicant id.
        ApplicantDetailActivity detail = Robolectric.buildActivity(ApplicantDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ApplicantDetailActivity.class).putExtra("applicantId", applicantId)).setup().get();
        TextView name = detail.findViewById(R.id.tv_name);
        // A non-empty name is taken as the sign that the detail reply has been bound; every other
        // field is read only after this returns.
        waitUntil(() -> name.getText().length() > 0);
        return detail;
    }

    private ApplicantDetailActivity openAsAdmin(String applicantId) throws Exception {
        // Order matters: the session must exist before the activity is built, since building it
        // starts the request.
        signIn(ADMIN);
        return open(applicantId);
    }

    static String text(Activity screen, int id) {
        // Throws ClassCastException if the id is not a TextView and NullPointerException if the
        // layout lacks it.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static int children(Activity screen, int id) {
        // Counts the rows inflated into a container; tests compare it before and after an action
        // to see a comment, report or process step added.
        return ((ViewGroup) screen.findViewById(id)).getChildCount();
    }

    static View popup(int id) {
        // Only views of the most recently shown popup window are reachable; if no popup was ever
        // shown, getLatestPopupWindow gives null and this throws.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    static void confirm() {
        // Clicks the positive button of the newest alert dialog, then idles the main looper so
        // work posted by the click runs before the test continues.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void layout(View view) {
        // An exact 480 by 1600 pass gives a RecyclerView room to bind its rows; without a layout,
        // findViewHolderForAdapterPosition returns null for every position.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
    }

    /** Posts to an endpoint with the session's token, as the screens the detail opens do; the raw reply. */
    static String post(String endpoint, String json) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The endpoint is the path below "api/", so for example "ChangeState_url" becomes the
        // sever_url resource followed by "api/ChangeState_url".
        HttpsURLConnection c = (HttpsURLConnection) new URL(app.getString(R.string.sever_url) + "api/" + endpoint).openConnection();
        c.setDoOutput(true);
        // The token is sent as the whole header value, with no scheme in front.
        c.setRequestProperty("Authorization", new UserSession(app).getToken());
        // With doOutput set, writing the body makes HttpURLConnection send a POST.
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        // The "\A" delimiter makes next() return the whole body as one token; an empty body makes
        // it throw NoSuchElementException.
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    private String lastProcessTitle(Activity detail) {
        ViewGroup process = detail.findViewById(R.id.linear_applicantdetail_process01);
        // The last child is the newest step, which is where state changes show. An empty list
        // gives getChildAt(-1), which returns null, so this throws.
        return ((TextView) process.getChildAt(process.getChildCount() - 1).findViewById(R.id.tv_process_title)).getText().toString();
    }

    @Test
    public void applicantIsLoadedAndShown() throws Exception {
        // a13 is the fullest fixture: a video interview, one video, two process steps and rated
        // rules.
        ApplicantDetailActivity detail = openAsAdmin("a13");
        assertEquals("林青", text(detail, R.id.tv_name));
        assertEquals("已安排面试", text(detail, R.id.tv_state));
        assertEquals("13900000013", text(detail, R.id.tv_phone));
        assertEquals("linqing@mail.test", text(detail, R.id.tv_email));
        assertEquals("87", text(detail, R.id.tv_formScore));
        assertEquals("视频面试", text(detail, R.id.tv_interviewdetail_title));
        assertEquals(1, children(detail, R.id.linear_applicantdetail_interviewvideo));
        assertEquals(2, children(detail, R.id.linear_applicantdetail_process01));
        // The "more" row is visible for this applicant when signed in as admin.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rel_more).getVisibility());
        // the rule row's average, in the colour of a rated rule (wiring 4.1.5)
        TextView average = ((ViewGroup) detail.findViewById(R.id.linear_pingfen_new)).getChildAt(0).findViewById(R.id.tv_rate_new_smallAvg);
        // Compares the resolved colour int, so the check holds only if the row for a rated rule
        // uses exactly colorpositionitemcount.
        assertEquals(detail.getColor(R.color.colorpositionitemcount), average.getCurrentTextColor());
    }

    @Test
    public void unknownApplicantShowsTheErrorAndCloses() throws Exception {
        signIn(ADMIN);
        // Built by hand rather than with open, because open waits for a name that an unknown
        // applicant never gets.
        ApplicantDetailActivity detail = Robolectric.buildActivity(ApplicantDetailActivity.class,
                new Intent(app, ApplicantDetailActivity.class).putExtra("applicantId", "a1")).setup().get();
        // The error toast comes first, and the screen then finishes itself; both are waited for,
        // since neither happens on setup.
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("申请不存在", ShadowToast.getTextOfLatestToast());
        waitUntil(detail::isFinishing);
    }

    @Test
    public void callOpensTheDialer() throws Exception {
        ApplicantDetailActivity detail = openAsAdmin("a13");
        detail.findViewById(R.id.rel_moblie).performClick();
        // getNextStartedActivity consumes the intent, so each started activity can be checked only
        // once.
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000013", dial.getDataString());

        // a15 has no phone; it is opened in the same session, and clicking call must start
        // nothing.
        ApplicantDetailActivity noPhone = open("a15");
        noPhone.findViewById(R.id.rel_moblie).performClick();
        assertNull(shadowOf(noPhone).getNextStartedActivity());
    }

    @Test
    public void emailOpensAMailApp() throws Exception {
        ApplicantDetailActivity detail = openAsAdmin("a13");
        detail.findViewById(R.id.tv_email).performClick();
        // The started intent is a chooser, and the ACTION_SEND intent sits inside it under
        // EXTRA_INTENT.
        Intent mail = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // Recipients go in the EXTRA_EMAIL string array, here exactly the one address shown on
        // screen.
        assertArrayEquals(new String[]{"linqing@mail.test"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void ratersOpenThePositionParticipants() throws Exception {
        ApplicantDetailActivity detail = openAsAdmin("a13");
        // The head row lists the raters; it opens AllInterviewerActivity keyed by the position,
        // not by the applicant.
        detail.findViewById(R.id.linear_detail_head).performClick();
        Intent raters = shadowOf(detail).getNextStartedActivity();
        assertEquals(AllInterviewerActivity.class.getName(), raters.getComponent().getClassName());
        assertEquals("p5", raters.getStringExtra("positionId"));
    }

    /** Opens the quick rating popup and gives the first tags the stars listed; the others stay unrated. */
    private View rate(ApplicantDetailActivity detail, float... stars) throws Exception {
        // The score row opens the rating popup asynchronously, so the helper waits until the
        // latest popup window is showing before touching it.
        detail.findViewById(R.id.linear_applicantdetail_score).performClick();
        waitUntil(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        RecyclerView list = (RecyclerView) popup(R.id.listview_mark);
        // The list has to be laid out before view holders exist to rate.
        layout(list);
        // Star values go to positions 0 to n-1 in order. A position with no bound holder after
        // layout would give null and throw.
        for (int i = 0; i < stars.length; i++) {
            ((RatingBar) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.ratingBar)).setRating(stars[i]);
        }
        // Returns the send button unclicked, so each test chooses when to send and what to check.
        return popup(R.id.iv_rate);
    }

    @Test
    public void quickRatingIsSentAndTheAverageShown() throws Exception {
        ApplicantDetailActivity detail = openAsAdmin("a13");
        // a13's rule has three tags; all get five stars, so this rater's mean is 5.0.
        rate(detail, 5, 5, 5).performClick();
        // 陈静 gave 4, 5 and 3 (4.0); with 刘洋's 5.0 the average is 4.5 of two raters
        waitUntil(() -> "4.5".equals(text(detail, R.id.tv_scores)));
        // The rater count rises to two once the admin's rating is stored.
        assertEquals("2", text(detail, R.id.tv_rate_number));
        assertEquals(1, children(detail, R.id.layout_tags));
    }

    @Test
    public void ratingWithATagLeftOutIsNotSent() throws Exception {
        // a14's rule has more tags than the one rated here, so at least one stays at zero stars.
        ApplicantDetailActivity detail = openAsAdmin("a14");
        View send = rate(detail, 4);
        send.performClick();
        // An unrated tag blocks the send with the select_rating toast.
        assertEquals(detail.getString(R.string.select_rating), ShadowToast.getTextOfLatestToast());
        // The popup stays open after the refusal, so the rater can finish the missing tags.
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    private String commentText(ApplicantDetailActivity detail, int row) {
        // Reads the text of one comment row, where row is the index in the comment list in display
        // order.
        return ((TextView) ((ViewGroup) detail.findViewById(R.id.linear_applicantdetail_comment)).getChildAt(row).findViewById(R.id.tv_content)).getText().toString();
    }

    @Test
    public void commentWithAMentionAndAReplyArePosted() throws Exception {
        signIn(ADMIN);
        // Uses a controller instead of open because this test has to move the activity through the
        // lifecycle while the mention picker covers it.
        ActivityController<ApplicantDetailActivity> screen = Robolectric.buildActivity(ApplicantDetailActivity.class,
                new Intent(app, ApplicantDetailActivity.class).putExtra("applicantId", "a13")).setup();
        ApplicantDetailActivity detail = screen.get();
        waitUntil(() -> text(detail, R.id.tv_name).length() > 0);
        // New comments are appended, so the first one posted here lands at index before.
        int before = children(detail, R.id.linear_applicantdetail_comment);

        detail.findViewById(R.id.iv_comments).performClick();
        EditText input = (EditText) popup(R.id.ev_comment);
        input.append("请 ");
        // The "@" is appended on its own, as a typed key would be, and that alone starts
        // ChooseAterActivity for a result.
        input.append("@");
        Intent picker = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(ChooseAterActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("p5", picker.getStringExtra("positionId"));
        // the picker covers the detail until 陈静 is chosen
        screen.pause().stop().restart();
        // Result code 1005 carries the display name under AtStr and the mentioned users as JSON
        // under AtJson.
        shadowOf(detail).receiveResult(picker, 1005, new Intent().putExtra("AtStr", "陈静").putExtra("AtJson", "[{\"userId\":\"u6\",\"userName\":\"陈静\"}]"));
        screen.resume();
        // The comment popup survives the pause and stop, so the same input field is used to finish
        // the text.
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        input.append("看一下");
        popup(R.id.iv_btn_send).performClick();
        waitUntil(() -> children(detail, R.id.linear_applicantdetail_comment) == before + 1);
        // The mention is inserted after "请 " and followed by a space before the rest of the text.
        assertEquals("请 @陈静 看一下", commentText(detail, before));
        ViewGroup comments = detail.findViewById(R.id.linear_applicantdetail_comment);
        // A comment of one's own gets no reply listener, so its reply row does nothing when
        // tapped.
        assertFalse(comments.getChildAt(before).findViewById(R.id.rel_huifu).hasOnClickListeners());

        // a reply to 陈静's first comment
        comments.getChildAt(0).findViewById(R.id.rel_huifu).performClick();
        EditText reply = (EditText) popup(R.id.ev_comment);
        // In reply mode, the hint ends with the name of the comment's author.
        assertTrue(reply.getHint().toString().endsWith("陈静"));
        reply.setText("同意");
        popup(R.id.iv_btn_send).performClick();
        waitUntil(() -> children(detail, R.id.linear_applicantdetail_comment) == before + 2);
        // A reply is shown with the to string, the author's name and a colon in front of the text.
        assertEquals(detail.getString(R.string.to) + " 陈静: 同意", commentText(detail, before + 1));
    }

    @Test
    public void commentPostedAsTheScreenClosesIsKept() throws Exception {
        signIn(ADMIN);
        ActivityController<ApplicantDetailActivity> screen = Robolectric.buildActivity(ApplicantDetailActivity.class,
                new Intent(app, ApplicantDetailActivity.class).putExtra("applicantId", "a13")).setup();
        waitUntil(() -> text(screen.get(), R.id.tv_name).length() > 0);
        int before = children(screen.get(), R.id.linear_applicantdetail_comment);
        // The comment is typed and sent on the same screen whose lifecycle ends next.
        screen.get().findViewById(R.id.iv_comments).performClick();
        ((EditText) popup(R.id.ev_comment)).setText("明天再谈");
        popup(R.id.iv_btn_send).performClick();
        // The screen is destroyed right after the send, before any reply can arrive.
        screen.pause().stop().destroy();
        finishTasks();
        // A fresh open must count one more comment, so the send has to finish even though the
        // screen that started it is gone.
        assertEquals(before + 1, children(open("a13"), R.id.linear_applicantdetail_comment));
    }

    private static void touch(View view, int action) {
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state; (10, 10)
        // lies inside the button's bounds.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
    }

    /** Holds the talk button down for the given time; the microphone records an AMR file meanwhile. */
    private void talk(View button, long millis) throws Exception {
        // The down touch starts the gesture that the up touch ends in talk, and the long click is
        // what brings up VoiceRecordDialog.
        touch(button, MotionEvent.ACTION_DOWN);
        button.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        VoiceRecordDialog dialog = (VoiceRecordDialog) ShadowDialog.getLatestDialog();
        // Reads the dialog's private recorder field by reflection, so renaming that field breaks
        // this helper.
        Field recorder = VoiceRecordDialog.class.getDeclaredField("recorder");
        recorder.setAccessible(true);
        // Builds the six-byte AMR header followed by zero bytes. ShadowMediaRecorder writes
        // nothing to disk, so the test puts the file at the recorder's output path itself.
        byte[] amr = new byte[6 + 50 * 32 * 2];
        System.arraycopy("#!AMR\n".getBytes(StandardCharsets.ISO_8859_1), 0, amr, 0, 6);
        Files.write(Paths.get(shadowOf((MediaRecorder) recorder.get(dialog)).getOutputPath()), amr);
        // Real time passes between the two touches: 1100 ms passes the length check, while 0 ms
        // gets the too-short toast.
        Thread.sleep(millis);
        touch(button, MotionEvent.ACTION_UP);
    }

    @Test
    public void voiceCommentIsRecordedAndSent() throws Exception {
        ApplicantDetailActivity detail = openAsAdmin("a13");
        int before = children(detail, R.id.linear_applicantdetail_comment);
        detail.findViewById(R.id.iv_comments).performClick();
        popup(R.id.iv_newvoice).performClick();
        View button = popup(R.id.btn_talk);
        assertEquals(View.VISIBLE, button.getVisibility());

        // Held for 1100 ms, the clip is long enough to be uploaded and appended as a new comment.
        talk(button, 1100);
        waitUntil(() -> children(detail, R.id.linear_applicantdetail_comment) == before + 1);
        View voice = ((ViewGroup) detail.findViewById(R.id.linear_applicantdetail_comment)).getChildAt(before);
        assertEquals(View.VISIBLE, voice.findViewById(R.id.layout_audio).getVisibility());
        // The length label is a whole number of at least 1 followed by two apostrophes.
        assertTrue(((TextView) voice.findViewById(R.id.tv_audiolength)).getText().toString().matches("[1-9]\\d*''"));

        detail.findViewById(R.id.iv_comments).performClick();
        popup(R.id.iv_newvoice).performClick();
        talk(popup(R.id.btn_talk), 0);
        // A zero-length hold is refused with the toast before any upload.
        assertEquals("太短了", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // After the looper drains, the count is unchanged, so the short clip was never posted.
        assertEquals(before + 1, children(detail, R.id.linear_applicantdetail_comment));
    }

    @Test
    public void voiceCommentIsDownloadedAndPlayed() throws Exception {
        // Every media source reports a duration of 2000 ms with no preparation delay, so a player
        // can be prepared and started in the test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // The create listener records every MediaPlayer, and the check uses the newest, since each
        // tap may create another.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ApplicantDetailActivity detail = openAsAdmin("a13");
        // 陈静's two-second voice comment, second in the list
        ((ViewGroup) detail.findViewById(R.id.linear_applicantdetail_comment)).getChildAt(1).findViewById(R.id.layout_audio).performClick();
        // The clip is expected to be downloaded to audio/c13-2.amr under the app's files
        // directory.
        File file = new File(detail.getFilesDir(), "audio/c13-2.amr");
        // Both must hold: the file is on disk and the newest player has reached STARTED.
        waitUntil(() -> file.exists() && shadowOf(players.get(players.size() - 1)).getState() == ShadowMediaPlayer.State.STARTED);
        // The player plays the local downloaded file, not the remote address.
        assertEquals(DataSource.toDataSource(file.getPath()), shadowOf(players.get(players.size() - 1)).getDataSource());
    }

    @Test
    public void aKeptVoiceCommentThatCannotBeReadIsNotPlayed() throws Exception {
        ApplicantDetailActivity detail = openAsAdmin("a13");
        File file = new File(detail.getFilesDir(), "audio/c13-2.amr");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{0}); // a damaged copy of the clip
        // Makes setting this path as a data source throw IOException, as a file that cannot be
        // read would.
        ShadowMediaPlayer.addException(DataSource.toDataSource(file.getPath()), new IOException("damaged"));
        View voice = ((ViewGroup) detail.findViewById(R.id.linear_applicantdetail_comment)).getChildAt(1);
        voice.findViewById(R.id.layout_audio).performClick();
        ImageView icon = voice.findViewById(R.id.iv_audio_icon);
        // After the failure the speaker icon's animation must not be left running.
        assertFalse(((AnimationDrawable) icon.getDrawable()).isRunning());
    }

    @Test
    public void shortlistMovesTheApplicantOn() throws Exception {
        ApplicantDetailActivity detail = openAsAdmin("a15");
        // a15 is new; shortlisting asks for confirmation before it is sent.
        detail.findViewById(R.id.rel_shortlist).performClick();
        confirm();
        // After the server accepts, the interview action appears and the shortlist action is
        // hidden.
        waitUntil(() -> detail.findViewById(R.id.rel_interview).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.findViewById(R.id.rel_shortlist).getVisibility());
        assertEquals("候选", lastProcessTitle(detail));
    }

    @Test
    public void interviewersChosenInviteToAnInterview() throws Exception {
        ApplicantDetailActivity detail = openAsAdmin("a16");
        detail.findViewById(R.id.rel_interview).performClick();
        // "Recommend interview" asks for confirmation and then opens ChooseInterviewerOrganizer
        // for a result keyed by the position.
        popup(R.id.tv_recommendInterview).performClick();
        confirm();
        Intent chooser = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(ChooseInterviewerOrganizer.class.getName(), chooser.getComponent().getClassName());
        assertEquals("p5", chooser.getStringExtra("positionId"));
        // Result code 1500 carries the chosen interviewers as a JSON list under
        // interviewDetailJson; the detail then sends it and adds a new step.
        shadowOf(detail).receiveResult(chooser, 1500, new Intent().putExtra("interviewDetailJson",
                "[{\"interviewerId\":\"u6\",\"interviewerName\":\"陈静\",\"email\":\"chenjing@lab.test\"}]"));
        waitUntil(() -> "待安排面试".equals(lastProcessTitle(detail)));
    }

    @Test
    public void scheduledInterviewIsShown() throws Exception {
        // a13 has one already: the form does not open
        ApplicantDetailActivity busy = openAsAdmin("a13");
        // a13 already has an interview, so the appointment option is refused with a toast and no
        // form is opened.
        busy.findViewById(R.id.rel_interview).performClick();
        popup(R.id.tv_appointmentInterview).performClick();
        waitUntil(() -> "已经安排了面试".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(busy).getNextStartedActivity());

        // a16 is opened in the same session and has no interview yet, so the same option opens
        // InterviewActivity.
        ApplicantDetailActivity detail = open("a16");
        detail.findViewById(R.id.rel_interview).performClick();
        popup(R.id.tv_appointmentInterview).performClick();
        // The form opens after an asynchronous check; peek leaves the intent in place so the next
        // line can take it.
        waitUntil(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
        Intent form = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(InterviewActivity.class.getName(), form.getComponent().getClassName());
        // The interview_id extra carries the applicant id, and interviewWho carries the
        // applicant's name.
        assertEquals("a16", form.getStringExtra("interview_id"));
        assertEquals("宋雨", form.getStringExtra("interviewWho"));
        assertEquals("p5", form.getStringExtra("positionId"));
        // what the form posts, and hands back raw under 1003
        String reply = post("ChangeState_url", "{\"applicationId\":\"a16\",\"interviewTime\":\"" + (System.currentTimeMillis() / 1000 + 7 * 86400)
                + "\",\"state\":\"1\",\"currentState\":\"1\",\"interviewAddress\":\"深圳市南山区科技园1号\",\"detailedAddress\":\"3楼\","
                + "\"interviewer\":\"[{\\\"interviewerId\\\":\\\"u5\\\",\\\"interviewerName\\\":\\\"刘洋\\\"}]\",\"title\":\"C++ 一面\","
                + "\"remark\":\"带简历 + 作品 100%\",\"scheduleState\":\"2\",\"interviewType\":\"0\"}") + "\n";
        // Result code 1003 passes the raw reply under "s" with listid -1. The assertions follow at
        // once without waiting, so the detail must update from the reply while handling the
        // result.
        shadowOf(detail).receiveResult(form, 1003, new Intent().putExtra("s", reply).putExtra("listid", -1));
        assertEquals("C++ 一面", text(detail, R.id.tv_interviewdetail_title));
        assertEquals("带简历 + 作品 100%", text(detail, R.id.tv_interviewdetail_remark));
        assertEquals("已安排面试", lastProcessTitle(detail));
    }

    @Test
    public void interviewIsCancelled() throws Exception {
        // a14 has an interview, so its card is visible on load.
        ApplicantDetailActivity detail = openAsAdmin("a14");
        View card = detail.findViewById(R.id.rel_interviewdetail);
        assertEquals(View.VISIBLE, card.getVisibility());
        detail.findViewById(R.id.calcel_interview).performClick();
        waitUntil(() -> card.getVisibility() == View.GONE);
        ViewGroup process = detail.findViewById(R.id.linear_applicantdetail_process01);
        // After cancelling, the first process row shows the cancelled marker rather than a step
        // being removed.
        assertEquals(View.VISIBLE, process.getChildAt(0).findViewById(R.id.rel_Meetingcancle).getVisibility());
    }

    @Test
    public void offerIsMade() throws Exception {
        // a17 is shortlisted; making an offer needs confirmation, and afterwards the offer action
        // is replaced by the offer-notify action.
        ApplicantDetailActivity detail = openAsAdmin("a17");
        detail.findViewById(R.id.rel_offer).performClick();
        confirm();
        waitUntil(() -> detail.findViewById(R.id.rel_offerNotify).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.findViewById(R.id.rel_offer).getVisibility());
        assertEquals("录用", lastProcessTitle(detail));
    }

    @Test
    public void applicantIsRejected() throws Exception {
        // a19 is new; rejecting needs confirmation, then the reject action hides and the
        // reject-notify action appears.
        ApplicantDetailActivity detail = openAsAdmin("a19");
        detail.findViewById(R.id.rel_applicantdetail_reject).performClick();
        confirm();
        waitUntil(() -> detail.findViewById(R.id.rel_rejectNotify).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.findViewById(R.id.rel_applicantdetail_reject).getVisibility());
        assertEquals("拒绝", lastProcessTitle(detail));
    }

    @Test
    public void offerNotificationIsSent() throws Exception {
        // a18 has an offer but no notice yet; sending it changes both the label and the last
        // process step.
        ApplicantDetailActivity detail = openAsAdmin("a18");
        detail.findViewById(R.id.rel_offerNotify).performClick();
        confirm();
        waitUntil(() -> detail.getString(R.string.Send_successful).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已通知录用", text(detail, R.id.tv_offernotify));
        assertEquals("已发送录用通知", lastProcessTitle(detail));
    }

    private int favouriteIcon(ApplicantDetailActivity detail) {
        // The favourite state is read from the resource id the icon bitmap was decoded from,
        // through Robolectric's bitmap shadow.
        return shadowOf(((BitmapDrawable) ((ImageView) detail.findViewById(R.id.iv_shoucang)).getDrawable()).getBitmap()).getCreatedFromResId();
    }

    private boolean favourite(String applicationId) {
        // Asks the server for up to "20" favourites and looks for the quoted id in the raw reply;
        // an id beyond that limit would not be found.
        return ReviewApiClient.fetchWithLimit(url(R.string.GetFavorite), new UserSession(app).getToken(), "20", "").contains("\"" + applicationId + "\"");
    }

    @Test
    public void favouriteIsAddedAndRemoved() throws Exception {
        ApplicantDetailActivity detail = openAsAdmin("a13");
        detail.findViewById(R.id.rel_detail_shoucang).performClick();
        // The icon is waited for first, then the server is asked, so the check covers both the
        // screen and the stored state.
        waitUntil(() -> favouriteIcon(detail) == R.drawable.yishoucang_icon);
        assertTrue(favourite("a13"));
        detail.findViewById(R.id.rel_detail_shoucang).performClick();
        waitUntil(() -> favouriteIcon(detail) == R.drawable.weishoucang_icon);
        assertFalse(favourite("a13"));
    }

    @Test
    public void applicantIsSharedToWeChatAndAsALink() throws Exception {
        // Installing a package named com.tencent.mm lets the screen see WeChat as installed.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        ApplicantDetailActivity detail = openAsAdmin("a13");
        detail.findViewById(R.id.rel_detail_fenxiang).performClick();
        popup(R.id.linear_wechat).performClick();
        // wxApi is a static field of the activity; the sent list of WXAPIFactory.Api holds each
        // request passed to it.
        WXAPIFactory.Api api = (WXAPIFactory.Api) ApplicantDetailActivity.wxApi;
        waitUntil(() -> !api.sent.isEmpty());
        SendMessageToWX.Req card = (SendMessageToWX.Req) api.sent.get(0);
        assertEquals("林青", card.message.title);
        assertTrue(card.message.description.contains("测试工程师"));
        String link = ((WXWebpageObject) card.message.mediaObject).webpageUrl;
        // The shared link must answer with HTTP 200 and name the application.
        assertEquals(200, ((HttpsURLConnection) new URL(link).openConnection()).getResponseCode());
        assertTrue(link.contains("application-a13"));

        // The share popup is opened again, since the WeChat choice closed it; this time the link
        // goes to the clipboard.
        detail.findViewById(R.id.rel_detail_fenxiang).performClick();
        popup(R.id.linear_copylink).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        waitUntil(clipboard::hasPrimaryClip);
        assertTrue(clipboard.getText().toString().contains("application-a13"));
    }

    @Test
    public void reportIsBoughtWithPointsThenOpened() throws Exception {
        ApplicantDetailActivity detail = openAsAdmin("a13");
        GridView person = detail.findViewById(R.id.GV_geren);
        // Clicks the first personal report with a null view and id 0, which is enough for the
        // grid's item listener.
        person.performItemClick(null, 0, 0);
        confirm();
        // With no report points the purchase is refused with a toast, and nothing is opened.
        waitUntil(() -> "报告点数不足".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(detail).getNextStartedActivity());

        // Ten points are granted to company C003 on the server, after which the same click
        // succeeds.
        ReviewServer.grantPoints("C003", 10);
        person.performItemClick(null, 0, 0);
        confirm();
        waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent report = shadowOf(detail).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("rp13-1", report.getStringExtra("reportId"));
        assertEquals("a13", report.getStringExtra("applicationId"));
        // The type extra is "0" for a personal report.
        assertEquals("0", report.getStringExtra("type"));
    }

    @Test
    public void customisedReportIsShownOnReturn() throws Exception {
        ApplicantDetailActivity detail = openAsAdmin("a13");
        detail.findViewById(R.id.ll_customreport).performClick();
        // The dialog's company option opens CustomizeReportActivity for a result, with reportType
        // "1".
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_dialog_company).performClick();
        Intent custom = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(CustomizeReportActivity.class.getName(), custom.getComponent().getClassName());
        assertEquals("a13", custom.getStringExtra("applcantionId"));
        assertEquals("1", custom.getStringExtra("reportType"));
        // what the customise screen saves before it returns 1011
        post("InsertCustomReport", "{\"applicationId\":\"a13\",\"reportName\":\"团队匹配报告\",\"interFaceIds\":[\"i5\"],\"type\":\"1\"}");
        shadowOf(detail).receiveResult(custom, 1011, new Intent());
        GridView company = detail.findViewById(R.id.GV_gongsi);
        waitUntil(() -> detail.findViewById(R.id.ll_qiye).getVisibility() == View.VISIBLE);
        // The company grid shows after the reload, with the new report as its last item.
        assertEquals("团队匹配报告", ((ApplicantDetail.Report) company.getAdapter().getItem(company.getAdapter().getCount() - 1)).name);
    }

    @Test
    public void reportsAreReloadedOnTheRefreshBroadcast() throws Exception {
        ApplicantDetailActivity detail = openAsAdmin("a13");
        GridView person = detail.findViewById(R.id.GV_geren);
        int before = person.getAdapter().getCount();
        // A personal (type "0") report is saved on the server without going through any screen.
        post("InsertCustomReport", "{\"applicationId\":\"a13\",\"reportName\":\"语言报告\",\"interFaceIds\":[\"i2\"],\"type\":\"0\"}");
        // The broadcast action and extras are the strings the detail listens for; with reportType
        // "0" only the personal grid is expected to grow.
        app.sendBroadcast(new Intent("applicantDetail_refersh").putExtra("customType", "customType").putExtra("reportType", "0"));
        waitUntil(() -> person.getAdapter().getCount() == before + 1);
    }

    /** A parsed detail can be handed on as a Serializable. */
    @Test
    public void parsedDetailSerializes() throws Exception {
        // Gson's fromJson on a string is lenient, so unquoted names and single quotes parse. Every
        // nested list and object is filled so that writing the detail reaches each nested class;
        // any class that is not Serializable makes writeObject throw NotSerializableException.
        ApplicantDetail detail = new Gson().fromJson("{Code:0,Data:{applicantName:'周杰',processState:{new:'新申请'},avgRateInfo:[{name:'沟通',score:'4'}],"
                + "rateUsers:[{userName:'刘洋'}],reader:[{userId:'u1'}],scoreArr:[{title:'沟通'}],interviewDetails:{title:'一面',interviewer:[{interviewerId:'u2'}]},applicantVideo:[{id:'v1'}],"
                + "comment:[{content:'好',at:[{userId:'u1'}]}],notifyInfo:[{userId:'u1'}],regulators:[{userId:'u1'}],InterviewInfo:[{title:'一面'}]}}", ApplicantDetail.class);
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(detail);
    }

    /** A four-axis radar chart (the left axis at 9 o'clock) in a colour of its own. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void radarChartDrawsItsAxesAroundTheTurnInItsColour() {
        RadarView radar = new RadarView(app, new String[]{"a", "b", "c", "d"}, new String[]{"5", "5", "5", "5"}, 4);
        radar.setValuePaintColor(Color.RED);
        // Laying out by hand gives the view its 200 by 200 size without a parent.
        radar.layout(0, 0, 200, 200); // radius 60 around (100, 100)
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        radar.draw(new Canvas(bitmap));
        // OR-ing with Color.BLACK sets the alpha byte to 0xFF, so a translucent red fill still
        // equals Color.RED.
        assertEquals(Color.RED, bitmap.getPixel(70, 110) | Color.BLACK); // inside the area, left of the centre
    }
}
