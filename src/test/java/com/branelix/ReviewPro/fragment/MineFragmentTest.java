/*
 * Drives the Me tab through its profile display, avatar replacement from the gallery or the
 * camera, its rows, the company switch and logout. Each test opens the tab with openTab as a
 * different seeded user. Activity launches are read back from the shadow of main and answered with
 * receiveResult, so each test plays both the user and the apps the fragment calls. Both avatar
 * tests end in assertNewAvatar, which checks the local file, the on-screen state and the server's
 * copy against each other.
 */
package com.branelix.ReviewPro.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.ScreenTest;
import com.branelix.ReviewPro.activity.AboutUsActivity;
import com.branelix.ReviewPro.activity.ChangepasswordActivity;
import com.branelix.ReviewPro.activity.FavoriteActivity;
import com.branelix.ReviewPro.activity.FeedbackActivity;
import com.branelix.ReviewPro.activity.LoginActivity;
import com.branelix.ReviewPro.activity.SettingsActivity;
import com.branelix.ReviewPro.calendar.CalendarTestActivity;
import com.branelix.ReviewPro.uitl.AppPrefs;
import com.branelix.ReviewPro.uitl.ReviewApiClient;
import com.branelix.ReviewPro.uitl.UserSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J47-J56: the Me tab. */
public class MineFragmentTest extends ScreenTest {

    /**
     * Set by each test from openTab before any helper below is used; view and text dereference it.
     */
    private MineFragment tab;

    private View view(int id) {
        return tab.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Consumes the next started-for-result intent, so two calls return two different launches. It
     * returns null once none is pending, which the gallery test uses to prove a cancel started
     * nothing.
     */
    private ShadowActivity.IntentForResult started() {
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /** A picture as the gallery, camera or crop app hands it. */
    private static Bitmap picture() {
        // A solid-colour bitmap; its content matters only because the saved and served bytes are
        // compared later.
        Bitmap picture = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF3A8EE6);
        return picture;
    }

    /** The avatar was saved where MineFragment keeps it, shown, uploaded, and is what the server serves now. */
    private void assertNewAvatar(String userId) throws Exception {
        // The path where the fragment writes the cropped avatar before uploading it.
        final File saved = new File("/sdcard/upload/head.jpg");
        final File served = new File(app.getCacheDir(), "served");
        // Downloads anew on each attempt because the upload may not have reached the server on
        // earlier ones; REPLACE_EXISTING lets each retry overwrite the previous copy.
        waitUntil(() -> {
            try (InputStream in = new URL(url(R.string.GetPictureByUserIdCompany_url) + userId).openStream()) {
                Files.copy(in, served.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            // Both must hold: the initials view goes once the image is shown, and byte equality
            // proves the server stores exactly the saved file and not a re-encoding of it.
            return view(R.id.tv_pic_username).getVisibility() == View.GONE
                    && Arrays.equals(Files.readAllBytes(saved.toPath()), Files.readAllBytes(served.toPath()));
        });
    }

    @Test
    public void profileShowsNameInitialsCompanyVersionAndAvatar() throws Exception {
        tab = openTab("boss@consult.test", R.id.txt_contacts);
        assertEquals("Grace Chen", text(R.id.tv_mime_usename));
        assertEquals("GC", text(R.id.tv_pic_username));
        assertEquals("示例咨询", text(R.id.iv_changecompanyname));
        assertEquals("1.0.0", text(R.id.tv_about));
        // The initials are a placeholder and hide only when the avatar image arrives.
        waitWithClock(() -> view(R.id.tv_pic_username).getVisibility() == View.GONE); // the avatar came
    }

    @Test
    public void galleryPictureIsCroppedUploadedAndServedAsTheNewAvatar() throws Exception {
        // Picking needs mounted external storage, so the shadow reports it as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        tab = openTab("writer@bulk.test", R.id.txt_contacts);
        view(R.id.iv_mime_portrait).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.me_pickphoto).performClick();
        ShadowActivity.IntentForResult pick = started();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A cancelled pick must not go on to a crop, which the next assertion checks.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_CANCELED, null); // the user went back
        assertNull(started());

        view(R.id.iv_mime_portrait).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.me_pickphoto).performClick();
        pick = started();
        Uri image = Uri.parse("content://media/external/images/media/7");
        // The gallery answers with a content URI as its data; the crop request must carry that
        // same URI.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        ShadowActivity.IntentForResult crop = started();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(image, crop.intent.getData());
        // This crop returns its image inline as the "data" extra, unlike the camera path, where
        // the crop writes to a file instead.
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture()));
        assertNewAvatar("u-writer");
    }

    @Test
    public void cameraPhotoIsCroppedUploadedAndServedAsTheNewAvatar() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        tab = openTab("many@bulk.test", R.id.txt_contacts);
        view(R.id.iv_mime_portrait).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.me_takephoto).performClick();
        ShadowActivity.IntentForResult capture = started();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The fragment chooses where the camera writes; the URI's last segment names the file in
        // the external cache dir.
        Uri photo = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(new File(main.getExternalCacheDir(), photo.getLastPathSegment()))) { // the camera writes the photo there
            picture().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The data is null because the camera only reports success; the fragment must find the
        // photo through EXTRA_OUTPUT.
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = started();
        assertEquals(photo, crop.intent.getData());
        // The crop output file is named by the fragment; the empty result intent below means the
        // fragment can only get the image from this file.
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(cropped.getPath())) { // the crop app writes its output there
            picture().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertNewAvatar("u-many");
    }

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        tab = openTab("hr@branelix.test", R.id.txt_contacts);
        // Parallel arrays: row i must open screens[i], so reordering one array without the other
        // breaks the test.
        int[] rows = {R.id.rel_mine_calendar, R.id.rel_mine_favorite, R.id.rel_mine_setting, R.id.rel_mine_feedback,
                R.id.rel_setting_changepassword, R.id.rel_setting_about};
        Class<?>[] screens = {CalendarTestActivity.class, FavoriteActivity.class, SettingsActivity.class, FeedbackActivity.class,
                ChangepasswordActivity.class, AboutUsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            view(rows[i]).performClick();
            // getNextStartedActivity consumes each launch, so every click is checked against its
            // own intent.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void companyNameReturnedByTheCompanySwitchIsShown() throws Exception {
        tab = openTab("admin@branelix.test", R.id.txt_contacts);
        assertEquals("布兰力克科技", text(R.id.iv_changecompanyname));
        view(R.id.rel_mine_changecompany).performClick();
        ShadowActivity.IntentForResult change = started();
        // A fragment's request goes through its activity, which packs the fragment's index into
        // the high 16 bits; masking with 0xffff recovers the code the fragment passed, 10000.
        assertEquals(10000, change.requestCode & 0xffff);
        // as ChangeCompanyActivity answers after the switch (ChangeCompanyActivityTest)
        shadowOf(main).receiveResult(change.intent, 1003, new Intent().putExtra("name", "示例咨询"));
        // The label must take the name straight from the "name" extra of the result.
        assertEquals("示例咨询", text(R.id.iv_changecompanyname));
    }

    @Test
    public void logoutEndsTheSessionAtTheServerAndHereAndGoesToLogin() throws Exception {
        // Seeded first so the test can show that logout removes it.
        new AppPrefs(app).putString("channelId", "channel-42"); // as LoginActivity stores the push id
        tab = openTab("hr@branelix.test", R.id.txt_contacts);
        // Kept before logout so it can be replayed against the server afterwards.
        String token = new UserSession(app).getToken();
        view(R.id.rel_setting_logout).performClick();
        tapInDialog(app.getString(android.R.string.ok));
        final Intent[] next = new Intent[1];
        // A lambda cannot assign a local, so the launch goes into a one-element array; it must be
        // kept because getNextStartedActivity consumes it.
        waitUntil(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        // CLEAR_TOP drops the screens above login from the back stack.
        assertTrue((next[0].getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertNull(new UserSession(app).getToken());
        assertNull(new AppPrefs(app).getString("channelId"));
        // Replays the old token: a reply with Code 2 shows the server no longer accepts it, so
        // logout ended the session there too and not only on the device.
        String reply = new ReviewApiClient(app).postEmptyBody(url(R.string.getCompanyList), token);
        assertTrue(reply, reply.contains("\"Code\":2"));
    }
}
