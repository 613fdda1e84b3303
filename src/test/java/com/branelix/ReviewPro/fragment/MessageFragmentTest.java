/*
 * Opens the messages tab through ScreenTest and checks the comment messages it lists, paging and
 * the system-message mark. It also checks taps that open an applicant or the system messages,
 * voice-clip playback followed through Robolectric's ShadowMediaPlayer and MessageAdapter's public
 * mediaPlayer field, and that leaving the main screen before the tabs' loads run throws nothing.
 */
package com.branelix.ReviewPro.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.widget.ImageView;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.ScreenTest;
import com.branelix.ReviewPro.activity.ApplicantDetailActivity;
import com.branelix.ReviewPro.activity.MainActivity;
import com.branelix.ReviewPro.activity.SystemMsgActivity;
import com.branelix.ReviewPro.adapter.MessageAdapter;
import com.branelix.ReviewPro.uitl.AppPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J33-J38: the messages tab. */
public class MessageFragmentTest extends ScreenTest {

    private MessageFragment tab;
    private RecyclerView list;

    private void open(String email) throws Exception {
        // The txt_favorite button opens this tab; the test waits for the list's adapter before
        // reading any row.
        tab = openTab(email, R.id.txt_favorite);
        list = (RecyclerView) tab.getView().findViewById(R.id.message_recyclerView);
        waitUntil(() -> list.getAdapter() != null);
    }

    @Test
    public void messagesLoadAndPullToRefreshAsksForTheSystemMessageMarkAgain() throws Exception {
        open("admin@branelix.test"); // others' comments on C001's applicants
        // a plain comment, a comment that mentions 王芳, and a reply to another user's comment
        assertEquals(String.format(app.getString(R.string.comentstring), "张伟", "赵磊"), title("基础不错, 建议进入候选."));
        assertEquals(String.format(app.getString(R.string.atstring), "李明", "周杰"), title("简历很扎实, 项目经验丰富."));
        assertEquals(String.format(app.getString(R.string.comentstring), "张伟", "周杰"), title("同意, 面试时重点问架构."));
        // the system messages were last looked at a day and a half ago: yesterday's is new
        new AppPrefs(app).putString("startDate", String.valueOf(System.currentTimeMillis() / 1000 - 129600));
        final View unread = tab.getView().findViewById(R.id.tv_sysmsg_title2);
        // With startDate set back 36 hours, this first pull must show the unread mark.
        tab.onRefresh(); // the swipe layout's pull
        waitUntil(() -> unread.getVisibility() == View.VISIBLE);
        // A second pull must hide the mark again, so the first pull has to change what counts as
        // new.
        tab.onRefresh();
        waitUntil(() -> unread.getVisibility() == View.GONE);
        assertTrue(list.getAdapter().getItemCount() >= 4);

        tab.getView().findViewById(R.id.layout_sysmsg).performClick();
        assertEquals(SystemMsgActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private String title(String content) throws Exception {
        return ((TextView) row(list, content).findViewById(R.id.tv_content_title)).getText().toString();
    }

    @Test
    public void aReplyToTheUsersOwnCommentSaysSo() throws Exception {
        open("hr@branelix.test"); // 张伟 replied to 李明's comment on 周杰
        assertEquals(String.format(app.getString(R.string.replystring), "张伟", "周杰"), title("同意, 面试时重点问架构."));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageThenSaysNoMore() throws Exception {
        open("many@bulk.test"); // 25 comments
        // The first page shows 20 of the 25 comments.
        assertEquals(20, list.getAdapter().getItemCount());
        dragToEnd(list);
        waitUntil(() -> list.getAdapter().getItemCount() == 25);
        // The last comment must now be reachable as a row.
        row(list, "评语25");
        dragToEnd(list);
        // A further drag finds no more pages, shows the no-data toast and leaves the count at 25.
        waitUntil(() -> app.getString(R.string.nodata).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(25, list.getAdapter().getItemCount());
    }

    @Test
    public void tappingAMessageOpensItsApplicant() throws Exception {
        open("admin@branelix.test");
        row(list, "基础不错, 建议进入候选.").performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ApplicantDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("a1", next.getStringExtra("applicantId"));
    }

    @Test
    public void tappingAVoiceMessageFetchesTheClipAndPlaysIt() throws Exception {
        open("admin@branelix.test"); // c4: a 3 second voice comment by 李明 on 周杰
        // The fetched clip is expected at this path under the app's files directory.
        final File clip = new File(app.getFilesDir(), "audio/c4.amr");
        // The media player shadow prepares only data sources it has media info for; this registers
        // a 3000 ms clip at that path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // "3''" is the row's label for the 3 second voice comment.
        row(list, "3''").findViewById(R.id.layout_audio).performClick();
        final MessageAdapter adapter = (MessageAdapter) list.getAdapter();
        // The clip is fetched in the background, so the test waits for the player to start.
        waitUntil(() -> shadowOf(adapter.mediaPlayer).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(DataSource.toDataSource(clip.getPath()), shadowOf(adapter.mediaPlayer).getDataSource());
        // The saved file must begin with the AMR file header, so it holds the fetched clip.
        assertEquals("#!AMR\n", new String(Files.readAllBytes(clip.toPath()), StandardCharsets.ISO_8859_1).substring(0, 6));
    }

    @Test
    public void playingAVoiceMessageAgainReleasesTheEarlierPlayer() throws Exception {
        open("admin@branelix.test");
        File clip = new File(app.getFilesDir(), "audio/c4.amr");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        View voice = row(list, "3''").findViewById(R.id.layout_audio);
        voice.performClick();
        final MessageAdapter adapter = (MessageAdapter) list.getAdapter();
        waitUntil(() -> shadowOf(adapter.mediaPlayer).getState() == ShadowMediaPlayer.State.STARTED);
        MediaPlayer first = adapter.mediaPlayer;
        voice.performClick(); // the clip is kept now: it plays at once
        // The earlier player must be released, reaching END, while the field holds a new, started
        // player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(adapter.mediaPlayer).getState());
    }

    @Test
    public void aKeptVoiceClipThatCannotBeReadIsNotPlayed() throws Exception {
        open("admin@branelix.test");
        File clip = new File(app.getFilesDir(), "audio/c4.amr");
        clip.getParentFile().mkdirs();
        Files.write(clip.toPath(), new byte[]{0}); // a damaged copy of the clip
        // setDataSource on this path now throws an IOException, as it would for an unreadable
        // file.
        ShadowMediaPlayer.addException(DataSource.toDataSource(clip.getPath()), new IOException("damaged"));
        View row = row(list, "3''");
        row.findViewById(R.id.layout_audio).performClick();
        ImageView icon = row.findViewById(R.id.iv_audio_icon);
        // The failure must leave the audio icon's animation stopped and the player not started.
        assertFalse(((AnimationDrawable) icon.getDrawable()).isRunning());
        assertFalse(shadowOf(((MessageAdapter) list.getAdapter()).mediaPlayer).getState() == ShadowMediaPlayer.State.STARTED);
    }

    /** The main screen is left before the tabs' first loads ran (they wait here behind a held task). */
    @Test
    public void leavingTheMainScreenBeforeTheTabsLoadedCrashesNothing() throws Exception {
        signIn("admin@branelix.test");
        // A task blocking AsyncTask's serial executor makes every task queued after it wait until
        // countDown.
        CountDownLatch hold = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle(); // the tabs are made and queue their loads
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on other threads reach the default handler; collecting them lets the
        // test fail on any crash after the screen is gone.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // The activity is destroyed first, and only then are the held loads released to
            // finish.
            screen.pause().stop().destroy();
            hold.countDown();
            finishTasks();
        } finally {
            // The previous handler is restored even if a step fails, so later tests keep normal
            // crash reporting.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // Comparing the list's text puts any caught throwables into the failure message.
        assertEquals("[]", crashes.toString());
    }
}
