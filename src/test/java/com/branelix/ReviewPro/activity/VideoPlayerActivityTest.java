/*
 * Covers the video players and the résumé viewer. The VideoView player is started through play,
 * which holds back the task that loads the video. play sets a duration on the view's shadow and
 * only then runs the task, and the tests fire the prepared and error listeners by hand. The
 * surface player runs on ShadowMediaPlayer: its media info provider sets each clip's length and
 * preparation delay, and its create listener captures the player the screen makes. Both players
 * show a watermark driven by a handler, and after a screen closes the test checks by reflection
 * that the handler has stopped queuing message 1.
 */
package com.branelix.ReviewPro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.ServerTest;
import com.branelix.ReviewPro.uitl.AppPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

/**
 * J88 and J112: a13's answer video played from the detail, with the signed-in account as a watermark; J136-J138:
 * the résumé viewer and the two video screens nothing opens, started with the extras they read.
 */
public class VideoPlayerActivityTest extends ServerTest {
    static final String VIDEO = "localhost:8443/files/v13.mp4";
    /**
     * Kept in a field so tests can drive the lifecycle of the activity that play built.
     */
    private ActivityController<VideoPlayerActivity> opened;

    /** The watermark: the account typed at login (LoginActivity keeps it under "Email"). */
    private static String watermark(android.app.Activity player) {
        // The watermark text is the first child of the watermark layout.
        return ((TextView) ((ViewGroup) player.findViewById(R.id.layout_shuiyin)).getChildAt(0)).getText().toString();
    }

    /**
     * Starts the player. On a device the view reports playing only once the video is prepared, when its length is
     * known; the stand-in view reports it at once, so the video gets its length before the load task hands it over.
     */
    private VideoPlayerActivity play(Intent open) {
        List<Runnable> tasks = new ArrayList<>();
        // ShadowPausedAsyncTask runs tasks through this executor, so the load task is collected in
        // the list instead of running. setDuration below therefore happens before the task hands
        // the video over.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        opened = Robolectric.buildActivity(VideoPlayerActivity.class, open).setup();
        VideoPlayerActivity player = opened.get();
        // 60000 ms gives the video a length of one minute before it starts.
        shadowOf((VideoView) player.findViewById(R.id.video)).setDuration(60000);
        tasks.forEach(Runnable::run);
        // The load task's results are posted to the main looper, so it is idled after the tasks
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    @Test
    public void answerVideoPlaysWithTheWatermark() throws Exception {
        signIn(ApplicantDetailActivityTest.ADMIN);
        // Stored under "Email", where the login screen keeps the typed account and the watermark
        // reads it.
        new AppPrefs(app).putString("Email", ApplicantDetailActivityTest.ADMIN);
        ApplicantDetailActivity detail = ApplicantDetailActivityTest.open("a13");
        ((ViewGroup) detail.findViewById(R.id.linear_applicantdetail_interviewvideo)).getChildAt(0)
                .findViewById(R.id.rel_applicantdetail_thumbnail).performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(VIDEO, open.getStringExtra("videoId"));

        VideoPlayerActivity player = play(open);
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video));
        assertEquals("https://" + VIDEO, video.getVideoURIString());
        // Opens the URL to show the server delivers it with the video/mp4 content type.
        HttpsURLConnection served = (HttpsURLConnection) new URL(video.getVideoURIString()).openConnection();
        assertEquals("video/mp4", served.getContentType());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // The view has started, but the wait layout stays visible until preparation is reported.
        assertEquals(View.VISIBLE, player.findViewById(R.id.layout_wait).getVisibility());

        // The shadow never prepares on its own, so onPrepared is called by hand, with null as the
        // player.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, player.findViewById(R.id.layout_wait).getVisibility());
        assertEquals(ApplicantDetailActivityTest.ADMIN, watermark(player));

        player.findViewById(R.id.cancel).performClick();
        // Cancel stops the video and finishes the screen.
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
        assertTrue(player.isFinishing());
    }

    /** True when the watermark's timer has handed on a tick since the looper last ran. */
    private static boolean watermarkMoves(android.app.Activity player) throws Exception {
        // The field is found by the name positionHandler; renaming it in the activity makes this
        // throw NoSuchFieldException.
        Field handler = player.getClass().getDeclaredField("positionHandler");
        handler.setAccessible(true);
        // A real 1.2 s sleep rather than a looper advance: the watermark is moving only if message
        // 1 is still queued on the handler after the wait.
        Thread.sleep(1200);
        return ((Handler) handler.get(player)).hasMessages(1);
    }

    @Test
    public void closedPlayerStopsMovingTheWatermark() throws Exception {
        VideoPlayerActivity player = play(new Intent(app, VideoPlayerActivity.class).putExtra("videoId", VIDEO));
        shadowOf((VideoView) player.findViewById(R.id.video)).getOnPreparedListener().onPrepared(null);
        player.findViewById(R.id.cancel).performClick();
        // The full teardown runs before the check, so the check covers what happens to the timer
        // on destroy.
        opened.pause().stop().destroy();
        assertFalse(watermarkMoves(player));
    }

    @Test
    public void videoThatCannotPlayIsClosed() throws Exception {
        VideoPlayerActivity player = play(new Intent(app, VideoPlayerActivity.class).putExtra("videoId", "localhost:8443/files/missing.mp4"));
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video));
        // Reports an unknown playback error through the view's error listener. The dialog may come
        // after a post, hence the wait.
        video.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the dialog closes the player, and the close may itself be posted.
        waitUntil(player::isFinishing);
    }

    @Test
    public void surfacePlayerPlaysTheVideoItIsGiven() throws Exception {
        new AppPrefs(app).putString("Email", ApplicantDetailActivityTest.ADMIN);
        // Every clip reports a length of 3000 ms and no preparation delay, so the player prepares
        // at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // The screen gives no access to its MediaPlayer, so the create listener captures it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        VideoPlayerActivityHttps screen = Robolectric.buildActivity(VideoPlayerActivityHttps.class,
                new Intent(app, VideoPlayerActivityHttps.class).putExtra("videoId", VIDEO)).setup().get();
        // Index 0 is the first MediaPlayer the screen created after the listener was set.
        ShadowMediaPlayer player = shadowOf(players.get(0));
        // once prepared it plays
        waitUntil(() -> player.getState() == ShadowMediaPlayer.State.STARTED);
        // The data source is compared with one built from the https URI, which shows the screen
        // added the scheme.
        assertEquals(DataSource.toDataSource(app, Uri.parse("https://" + VIDEO)), player.getDataSource());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_wait).getVisibility());
        assertEquals(ApplicantDetailActivityTest.ADMIN, watermark(screen));
    }

    /** Opens the surface player on the video; its MediaPlayer, prepared after the given delay, is added to players. */
    private ActivityController<VideoPlayerActivityHttps> surfacePlayer(String video, int delay, List<MediaPlayer> players) {
        // A delay of 0 prepares at once. A negative delay leaves the player preparing until the
        // test acts, which lets the error test find it still in PREPARING.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, delay));
        // Both settings are static on ShadowMediaPlayer, and each call replaces what an earlier
        // test set.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        return Robolectric.buildActivity(VideoPlayerActivityHttps.class,
                new Intent(app, VideoPlayerActivityHttps.class).putExtra("videoId", video)).setup();
    }

    @Test
    public void surfacePlayerReleasesThePlayerWhenLeft() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        ActivityController<VideoPlayerActivityHttps> screen = surfacePlayer(VIDEO, 0, players);
        waitUntil(() -> shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.STARTED);
        screen.pause().stop().destroy();
        // The END state shows the player was released when the screen was destroyed.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        // The surface player's watermark timer must stop on destroy as well.
        assertFalse(watermarkMoves(screen.get()));
    }

    @Test
    public void surfacePlayerWaitsFreelyThenReportsAVideoThatCannotPlay() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        VideoPlayerActivityHttps screen = surfacePlayer("localhost:8443/files/missing.mp4", -1, players).get();
        ShadowMediaPlayer player = shadowOf(players.get(0));
        // the video loads while the screen goes on
        waitUntil(() -> player.getState() == ShadowMediaPlayer.State.PREPARING);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_wait).getVisibility());
        // An error reported during preparation must lead to the same dialog and close as in the
        // VideoView player.
        player.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(screen::isFinishing);
    }

    @Test
    public void localVideoPlays() {
        // Built with no intent: Robolectric supplies a default one, and this screen reads no
        // extras.
        VideoDetailActivity screen = Robolectric.buildActivity(VideoDetailActivity.class).setup().get();
        // The VideoView is found as the first child of the content root, not by id.
        ShadowVideoView video = shadowOf((VideoView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0));
        // The expected path is built from external storage plus the file name, and the comparison
        // is made through Uri.
        assertEquals(Uri.parse(Environment.getExternalStorageDirectory() + "/ziranyouli.3gp").toString(), video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void resumeOpensInTheDocumentViewer() {
        // The résumé is a file on the app's configured server URL.
        String resume = app.getString(R.string.sever_url) + "files/linqing-resume.pdf";
        ShowResumeActivity screen = Robolectric.buildActivity(ShowResumeActivity.class,
                new Intent(app, ShowResumeActivity.class).putExtra("resumeUrl", resume)).setup().get();
        // The viewer URL carries the résumé address escaped with Uri.encode, so its slashes and
        // colon are percent-encoded inside the query.
        assertEquals("http://docs.google.com/gview?embedded=true&url=" + Uri.encode(resume),
                shadowOf((WebView) screen.findViewById(R.id.webview_resume)).getLastLoadedUrl());
    }
}
