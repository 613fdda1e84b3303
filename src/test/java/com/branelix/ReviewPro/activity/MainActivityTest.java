/*
 * Exercises MainActivity with the server behind ServerTest: the version check and update dialog,
 * the download that ends in the installer, removal of an old downloaded package, company
 * switching, tabs, the system pop-up and Back. Every start goes through open(Intent), which
 * remembers the dialogs already shown, builds the activity and polls until no new LoadingDialog is
 * showing. Once that holds, dialog and text find the update or pop-up dialog by a view it
 * contains. ReviewServer.release sets the version the server offers, and the @After hook resets it
 * so that a release set in one test does not carry into the next.
 */
package com.branelix.ReviewPro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.ServerTest;
import com.branelix.ReviewPro.broadcast.DownloadService;
import com.branelix.ReviewPro.uitl.HobbeesPrefs;
import com.branelix.ReviewPro.uitl.LoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stubserver.ReviewServer;

/**
 * J4-J7 and J21-J23: the main screen, started as NavigateActivity and LoginActivity do, against the stand-in
 * server: version check and update, the stale-APK clean-up, tabs, the system pop-up, Back.
 */
public class MainActivityTest extends ServerTest {
    private static final File SDCARD = new File("/sdcard");

    /**
     * True when the run started with no /sdcard, so that clean-up removes only what the tests
     * created.
     */
    private boolean madeSdcard;

    @Before
    public void noteSdcard() {
        madeSdcard = !SDCARD.exists();
    }

    @After
    public void seedReleaseAndFiles() throws Exception {
        // Puts the server back to version 1.0, build 1, the release that tests which set none
        // expect. Deleting the Download folder succeeds only once it is empty.
        ReviewServer.release("1.0", 1);
        new File("/sdcard/Download").delete();
        if (madeSdcard) {
            SDCARD.delete();
        }
    }

    /** Starts the main screen and waits for both start-up replies (version, then pop-up message, which ends the loading). */
    private MainActivity open(Intent intent) throws Exception {
        // A copy of the dialogs shown before this start, so that a LoadingDialog left from an
        // earlier open in the same test is not waited on.
        final List<Dialog> before = new ArrayList<>(ShadowDialog.getShownDialogs());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Returns false while any LoadingDialog from this start is still showing, and true once
        // none is.
        waitUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof LoadingDialog && d.isShowing() && !before.contains(d)) {
                    return false;
                }
            }
            return true;
        });
        return main;
    }

    private MainActivity open() throws Exception {
        signIn("hr@branelix.test");
        return open(new Intent(app, MainActivity.class));
    }

    /** The shown dialog that holds the view, or null. */
    private static Dialog dialog(int viewId) {
        // Dismissed dialogs stay in the shown list, hence the isShowing check; the first match is
        // returned.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(viewId) != null) {
                return d;
            }
        }
        return null;
    }

    private static String text(Dialog d, int viewId) {
        return ((TextView) d.findViewById(viewId)).getText().toString();
    }

    @Test
    public void updateIsOfferedOnlyWhenTheServerHasANewerVersion() throws Exception {
        open();
        // At the default release there is nothing newer, so no dialog holds layout_ok.
        assertNull(dialog(R.id.layout_ok));

        // Version 1.2.0, build 2, is newer, so the next start shows its version, size and notes;
        // the delete icon only dismisses the dialog.
        ReviewServer.release("1.2.0", 2);
        open(new Intent(app, MainActivity.class));
        Dialog update = dialog(R.id.layout_ok);
        assertEquals("1.2.0", text(update, R.id.tv_version1));
        assertEquals("12MB", text(update, R.id.tv_version_size1));
        assertEquals("修复了一些问题", text(update, R.id.tv_unfollownotice));
        update.findViewById(R.id.iv_delete).performClick();
        assertFalse(update.isShowing());
    }

    @Test
    public void okDownloadsTheUpdateAndOpensTheInstaller() throws Exception {
        // The build number stays 1 and only the name changes to 1.1, yet the dialog appears, so
        // the check compares the version name and not only the build.
        ReviewServer.release("1.1", 1);
        open();
        Dialog update = dialog(R.id.layout_ok);
        update.findViewById(R.id.layout_ok).performClick();
        // Tapping OK shows the progress bar inside the same dialog rather than closing it.
        assertEquals(View.VISIBLE, update.findViewById(R.id.rel_probar).getVisibility());

        Intent download;
        // Services started in onResume come first in the queue, so entries are skipped until the
        // DownloadService intent appears.
        do {
            download = shadowOf(app).getNextStartedService();   // after the push services of onResume
        } while (!download.getComponent().getClassName().equals(DownloadService.class.getName()));
        // Robolectric does not run started services itself, so the service is built from the
        // captured intent and given one start command by hand.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        final Intent[] install = new Intent[1];
        // The one-element array lets the lambda keep the intent it found, and polling ends once
        // the installer has been started.
        waitUntil(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // the package is kept in the app's own storage, where no other app can replace it
        assertEquals("content://com.branelix.ReviewPro.fileprovider/files/new.apk", install[0].getDataString());
        assertEquals(100, ((ProgressBar) update.findViewById(R.id.probar)).getProgress());
        byte[] apk = Files.readAllBytes(new File(app.getFilesDir(), "new.apk").toPath());
        // The saved file must be the full 256 KiB and must begin with the 13-byte label of the 1.1
        // release, which proves the latest package was fetched.
        assertEquals(256 * 1024, apk.length);
        assertEquals("ReviewPro 1.1", new String(apk, 0, 13, StandardCharsets.UTF_8));   // the server's latest package
    }

    @Test
    public void finishedDownloadOpensTheInstallerAndIsDeletedAtTheNextStartOnceStale() throws Exception {
        open();
        // Writes a three-byte file where a system download would land and enqueues a request for
        // the download URL with that file as its destination.
        File apk = new File("/sdcard/Download/ReviewPro.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url(R.string.download_apk_url))).setDestinationUri(Uri.fromFile(apk));
        long id = manager.enqueue(request);
        // Marks the request successful in the shadow DownloadManager, then broadcasts completion
        // with its id. The app answers by starting the installer and recording the path under
        // downloadApk.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        waitUntil(() -> true);

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(apk.getPath(), HobbeesPrefs.getInstance().getString("downloadApk", null));
        assertTrue(apk.exists());
        // not a newer version of this app: removed when the main screen starts again
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        assertFalse(apk.exists());
    }

    @Test
    public void switchingCompanyRebuildsTheTabsOnMe() throws Exception {
        signIn("admin@branelix.test");
        MainActivity main = open(new Intent(app, MainActivity.class));
        // The old fragment object is kept so the test can show the tabs were rebuilt rather than
        // reused.
        Object oldMine = main.mineFragment;
        assertEquals(0, MainActivity.mainViewPager.getCurrentItem());

        // Me tab → switch company (CompanyAdapter sends "MainActity")
        final ChangeCompanyActivity change = Robolectric.buildActivity(ChangeCompanyActivity.class,
                new Intent(app, ChangeCompanyActivity.class)).setup().get();
        final RecyclerView list = (RecyclerView) change.findViewById(R.id.rlview_company);
        waitUntil(() -> list.getAdapter() != null);
        // The list is measured and laid out by hand at 480 by 800 so that RecyclerView creates its
        // rows; before that, findViewsWithText would find none.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        ArrayList<View> rows = new ArrayList<>();
        list.findViewsWithText(rows, "示例咨询", View.FIND_VIEWS_WITH_TEXT);
        // Tapping the row for the company 示例咨询 switches company, and the change screen finishes
        // once the switch is done.
        rows.get(0).performClick();
        waitUntil(change::isFinishing);

        // mainViewPager is static, so it reflects the main screen built above even though the
        // switch ran in another activity.
        assertEquals(3, MainActivity.mainViewPager.getCurrentItem());
        assertNotSame(oldMine, main.mineFragment);
        assertEquals("示例咨询", ((TextView) main.findViewById(R.id.iv_changecompanyname)).getText().toString());
    }

    @Test
    public void tabsFollowTapsAndSwipesAndFragidOpensMessages() throws Exception {
        MainActivity main = open();
        // txt_favorite selects tab 1 and ic_contacts selects tab 3. Moving to tab 2 swaps the
        // icons to mianshi_lan and wode_hui, checked through the resource each background was
        // created from.
        main.findViewById(R.id.txt_favorite).performClick();
        assertEquals(1, MainActivity.mainViewPager.getCurrentItem());
        main.findViewById(R.id.ic_contacts).performClick();
        assertEquals(3, MainActivity.mainViewPager.getCurrentItem());
        MainActivity.mainViewPager.setCurrentItem(2);
        assertEquals(R.drawable.mianshi_lan, shadowOf(((ImageView) main.findViewById(R.id.ic_interview)).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.wode_hui, shadowOf(((ImageView) main.findViewById(R.id.ic_contacts)).getBackground()).getCreatedFromResId());

        // A fragid extra of 1 on a new start opens tab 1 directly.
        open(new Intent(app, MainActivity.class).putExtra("fragid", 1));
        assertEquals(1, MainActivity.mainViewPager.getCurrentItem());
    }

    @Test
    public void systemPopUpOpensTheMessageOnceAndBackGoesHome() throws Exception {
        MainActivity main = open();
        Dialog pop = dialog(R.id.tv_msgtitle);
        assertEquals("新功能上线", text(pop, R.id.tv_msgtitle));
        // Tapping open dismisses the pop-up and starts the message detail, passing the message's
        // title and url.
        pop.findViewById(R.id.tv_openmsg).performClick();
        assertFalse(pop.isShowing());
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(SystemMsgDetailesActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("新功能上线", detail.getStringExtra("title"));
        assertNotNull(detail.getStringExtra("url"));
        open(new Intent(app, MainActivity.class));
        assertNull(dialog(R.id.tv_msgtitle));   // shown once: nothing newer since

        // Back on the main screen sends the user home with a CATEGORY_HOME intent instead of
        // finishing, so the activity stays alive.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
    }

    @Test
    public void closedBeforeTheStartRepliesShowsNoDialog() throws Exception {
        // A newer release is offered so that, if the replies were still handled, an update dialog
        // would appear.
        ReviewServer.release("1.2.0", 2);
        signIn("hr@branelix.test");
        CountDownLatch closed = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time, so this blocking task, queued first, holds back
        // the requests queued behind it until the latch opens.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                closed.await();   // the version and pop-up requests wait until the screen is gone
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        // The screen is destroyed before the latch opens, and finishTasks then lets the held
        // requests complete against the destroyed activity.
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().destroy();
        closed.countDown();
        finishTasks();
        assertNull(dialog(R.id.layout_ok));
        assertNull(dialog(R.id.tv_msgtitle));
    }
}
