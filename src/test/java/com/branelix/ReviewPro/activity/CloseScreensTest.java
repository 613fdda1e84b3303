/*
 * Starts each listed screen with the extras its caller sends, clicks its back control and checks
 * that it finishes. The helper to gives every intent positionId and applicationId. Each table row
 * pairs a fuller intent with the id of that screen's back view. The loop takes the activity class
 * from the intent's component, so the table alone decides what runs.
 */
package com.branelix.ReviewPro.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.ServerTest;
import com.branelix.ReviewPro.bean.ApplicantDetail;
import com.branelix.ReviewPro.bean.PositionDeatil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

/** J12: each screen closes by its back arrow, started with the extras its caller sends. */
public class CloseScreensTest extends ServerTest {

    private Intent to(Class<? extends Activity> screen) {
        // Both extras go on every intent, and screens that read neither ignore them.
        return new Intent(app, screen).putExtra("positionId", "p1").putExtra("applicationId", "a1");
    }

    @Test
    public void backArrowClosesEachScreen() throws Exception {
        signIn("hr@branelix.test");
        ArrayList<PositionDeatil.MenuItems> menu = new ArrayList<>();
        // Four menu entries with states "0", "1", "2" and "-1" are built, each with count "1" and
        // named by its state, as the menu ApplicantActivity is started with.
        for (String state : new String[]{"0", "1", "2", "-1"}) {
            PositionDeatil.MenuItems item = new PositionDeatil.MenuItems();
            item.state = state;
            item.count = "1";
            item.name = state;
            menu.add(item);
        }
        // Each row is an intent followed by its back view id; the ids differ between screens, such
        // as iv_back, iv_btn_back, iv_settings_back and iv_applicantdetail_back.
        Object[][] screens = {
                {to(ApplicantActivity.class).putExtra("positionid", "p1").putExtra("state", "0").putExtra("positionName", "Android")
                        .putExtra("menuItems", menu), R.id.iv_back},
                {to(ApplicantDetailActivity.class).putExtra("applicantId", "a1").putExtra("position", 0), R.id.iv_applicantdetail_back},
                {to(ChangepasswordActivity.class), R.id.iv_back},
                {to(FavoriteActivity.class), R.id.iv_back},
                {to(SettingsActivity.class), R.id.iv_settings_back},
                {to(AddressActivity.class), R.id.iv_back},
                {to(AttachmentsActivity.class).putExtra("fileInfo", new ArrayList<ApplicantDetail.FileInfo>()), R.id.iv_back},
                {to(MoreInformationActivity.class), R.id.iv_back},
                {to(CustomizeReportActivity.class).putExtra("applcantionId", "a1").putExtra("reportType", "0"), R.id.iv_back},
                {to(JobDescriptionActivity.class), R.id.iv_back},
                {to(SystemMsgActivity.class), R.id.iv_back},
                {to(SystemMsgDetailesActivity.class).putExtra("url", url(R.string.getSysMsgList)).putExtra("title", "t"), R.id.iv_back},
                {to(AllInterviewerActivity.class), R.id.iv_btn_back},
                {to(ChooseAterActivity.class), R.id.iv_btn_back},
                {to(ChooseInterviewer.class), R.id.iv_btn_back},
                {to(ChooseInterviewerOrganizer.class).putExtra("posetion", 0), R.id.iv_btn_back},
                {to(InterviewActivity.class).putExtra("interviewWho", "赵磊").putExtra("interview_id", "a1").putExtra("currentState", "1"), R.id.iv_btn_back},
                {to(ManagerPeopleActivity.class).putExtra("title", "t"), R.id.iv_back},
                {to(ReleaseProjectActivity.class).putExtra("title", "t"), R.id.iv_back},
        };
        for (Object[] screen : screens) {
            Intent intent = (Intent) screen[0];
            // The class is recovered from the intent's component name, so no separate class column
            // is needed; asSubclass throws ClassCastException for a class that is not an Activity.
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // waitUntil is given a condition that already holds, so it does not wait for any
            // particular load before the click.
            waitUntil(() -> true);
            activity.findViewById((Integer) screen[1]).performClick();
            // The screen's simple class name is the failure message, so a failure names the screen
            // that stayed open.
            assertTrue(activity.getClass().getSimpleName(), activity.isFinishing());
        }
    }
}
