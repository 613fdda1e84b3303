/*
 * Tests the video interview screen from the moment the detail's interview card starts it. join
 * signs in, opens applicant a13's detail, taps the card and builds the call screen from the queued
 * intent. The screen then asks for the microphone and then the camera, one request after the
 * other, and answer replies to each request as the result of the permission activity. The
 * applicant is a second RtcEngine created in the test and joined to the same channel, and its
 * events reach the call screen on the main looper. Together the tests cover a full call, a refused
 * microphone, a camera granted in advance, a cancelled request, and the remote view after the
 * applicant on screen leaves.
 */
package com.branelix.ReviewPro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import stubserver.ReviewServer;

/**
 * J99, J113-J115: a13's video interview joined from the detail's interview card; the applicant is a second engine
 * in the same channel (the video-call stand-in joins the engines of this process).
 */
public class VideoChatViewActivityTest extends ServerTest {

    /** Starts the call from the interview card as the detail does; the screen asks for the microphone first. */
    private ActivityController<VideoChatViewActivity> join() throws Exception {
        signIn(ApplicantDetailActivityTest.ADMIN);
        ApplicantDetailActivity detail = ApplicantDetailActivityTest.open("a13");
        detail.findViewById(R.id.layout_startinterview).performClick();
        // The card's click is handled after a server round trip, so the test waits until the
        // intent is queued before taking it.
        waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(VideoChatViewActivity.class.getName(), call.getComponent().getClassName());
        // The channel name comes from the extra spelled ecHANEL. The applicant engines below join
        // the same name so both sides meet.
        assertEquals("channel-a13", call.getStringExtra("ecHANEL"));
        // setup runs create, start and resume, and during these the screen sends its first
        // permission request. Callers must answer that request before the call can start.
        return Robolectric.buildActivity(VideoChatViewActivity.class, call).setup();
    }

    /** Answers the screen's permission request as the user does in the system's permission dialog. */
    private void answer(VideoChatViewActivity chat, String permission, boolean grant) {
        // Checks that the pending request is for the expected permission, which enforces the order
        // of microphone first, then camera.
        assertEquals(permission, shadowOf(chat).getLastRequestedPermission().requestedPermissions[0]);
        if (grant) {
            // Granting at the application level makes the grant visible to later permission checks
            // as well as to the result delivered below.
            shadowOf(app).grantPermissions(permission);
        }
        // Robolectric turns requestPermissions into an activity started for a result. Delivering
        // RESULT_OK with these two platform extras hands the activity the names and grant results
        // given here.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
    }

    /**
     * The controls are found by content description, not by id. found.get(0) throws
     * IndexOutOfBoundsException if no view carries that text.
     */
    private static View button(VideoChatViewActivity chat, int description) {
        ArrayList<View> found = new ArrayList<>();
        chat.getWindow().getDecorView().findViewsWithText(found, chat.getString(description), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    @Test
    public void videoInterviewRunsUntilHungUp() throws Exception {
        ActivityController<VideoChatViewActivity> screen = join();
        VideoChatViewActivity chat = screen.get();
        answer(chat, Manifest.permission.RECORD_AUDIO, true);
        // The camera is answered second; answering out of order fails the check inside answer.
        answer(chat, Manifest.permission.CAMERA, true);
        FrameLayout local = chat.findViewById(R.id.local_video_view_container);
        FrameLayout remote = chat.findViewById(R.id.remote_video_view_container);
        // A single child shows the local preview was added once both permissions were granted.
        assertEquals(1, local.getChildCount());
        // The waiting label stays visible until someone else joins the channel.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.tv_waitingfor).getVisibility());

        // the applicant joins with video
        List<String> applicantSaw = new ArrayList<>();
        // The engine is created with the app id "applicant". Its handler records what the
        // applicant sees of the interviewer, in order.
        RtcEngine applicant = RtcEngine.create(app, "applicant", new IRtcEngineEventHandler() {
            @Override
            public void onUserMuteVideo(int uid, boolean muted) {
                applicantSaw.add("muted " + muted);
            }

            @Override
            public void onUserOffline(int uid, int reason) {
                applicantSaw.add("left");
            }
        });
        applicant.enableVideo();
        applicant.joinChannel(null, "channel-a13", null, 0);
        // Engine events are posted to the main looper, so idling it delivers the applicant's join
        // to the call screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, remote.getChildCount());
        assertEquals(View.GONE, chat.findViewById(R.id.tv_waitingfor).getVisibility());
        // Once a remote user is present, the local preview shrinks to a width of 400.
        assertEquals(400, local.getLayoutParams().width);
        applicant.muteLocalVideoStream(true);
        // The applicant's video mute shows the camera-off label and hides the remote view; no
        // looper idle is needed before checking.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.tv_usercolse).getVisibility());
        assertEquals(View.GONE, remote.getChildAt(0).getVisibility());

        // the controls: camera off, microphone off, other camera, hang up
        View camera = button(chat, R.string.lbl_camera);
        camera.performClick();
        assertTrue(camera.isSelected());
        assertEquals(View.GONE, local.getChildAt(0).getVisibility());
        // The camera button mutes the interviewer's video stream, and the applicant's handler
        // records that as its first event.
        assertEquals("muted true", applicantSaw.get(0));
        View mute = button(chat, R.string.lbl_mute);
        mute.performClick();
        assertTrue(mute.isSelected());
        // Switching camera has no visible result to assert here; the click only has to complete.
        button(chat, R.string.lbl_switch_camera).performClick();
        button(chat, R.string.lbl_end_call).performClick();
        assertTrue(chat.isFinishing());
        // Finishing alone does not run the remaining lifecycle, so it is driven here. The
        // applicant then sees the interviewer leave as its second event.
        screen.pause().stop().destroy();
        assertEquals("left", applicantSaw.get(1));
        // The call screen's intent carries a logId. The server records the end of the call under
        // it after the hang-up, which takes time, hence the wait.
        String logId = chat.getIntent().getStringExtra("logId");
        waitUntil(() -> !ReviewServer.callEnd(logId).isEmpty());
    }

    @Test
    public void noMicrophoneNoCall() throws Exception {
        ActivityController<VideoChatViewActivity> screen = join();
        VideoChatViewActivity chat = screen.get();
        answer(chat, Manifest.permission.RECORD_AUDIO, false);
        // The refusal's toast and the finish are posted, so the looper is idled before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No permission for " + Manifest.permission.RECORD_AUDIO, ShadowToast.getTextOfLatestToast());
        assertTrue(chat.isFinishing());
        // No local preview was added, since the call never started.
        assertFalse(((FrameLayout) chat.findViewById(R.id.local_video_view_container)).getChildCount() > 0);
    }

    @Test
    public void cameraGrantedBeforeCallStartsOnceTheMicrophoneIs() throws Exception {
        // The camera is granted before the screen opens, so only the microphone request needs an
        // answer.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<VideoChatViewActivity> screen = join();
        answer(screen.get(), Manifest.permission.RECORD_AUDIO, true);
        // The preview appears straight after the microphone answer, with no second request to
        // answer.
        assertEquals(1, ((FrameLayout) screen.get().findViewById(R.id.local_video_view_container)).getChildCount());
        screen.pause().stop().destroy();
    }

    @Test
    public void cancelledPermissionRequestClosesTheScreen() throws Exception {
        VideoChatViewActivity chat = join().get();
        // A cancelled permission activity returns RESULT_CANCELED with no data, and the screen
        // closes on it.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(chat.isFinishing());
    }

    @Test
    public void cameraTurnedOffAfterTheShownApplicantLeft() throws Exception {
        ActivityController<VideoChatViewActivity> screen = join();
        answer(screen.get(), Manifest.permission.RECORD_AUDIO, true);
        answer(screen.get(), Manifest.permission.CAMERA, true);
        RtcEngine[] applicants = new RtcEngine[2];
        // Two applicants join one after the other; the first to join is the one shown in the
        // remote container.
        for (int i = 0; i < 2; i++) {
            applicants[i] = RtcEngine.create(app, "applicant", new IRtcEngineEventHandler() { });
            applicants[i].enableVideo();
            applicants[i].joinChannel(null, "channel-a13", null, 0);
        }
        // the first one, on screen, leaves; the second turns the camera off
        applicants[0].leaveChannel();
        // The second applicant mutes only after the first has left, so the mute concerns someone
        // not on screen.
        applicants[1].muteLocalVideoStream(true);
        shadowOf(Looper.getMainLooper()).idle();
        // The container is empty: the view of the applicant who left is gone, and the other
        // applicant's mute did not bring one back.
        assertEquals(0, ((FrameLayout) screen.get().findViewById(R.id.remote_video_view_container)).getChildCount());
        screen.pause().stop().destroy();
        // The remaining engine leaves so it is not still in the channel when other engines in this
        // process join.
        applicants[1].leaveChannel();
    }
}
