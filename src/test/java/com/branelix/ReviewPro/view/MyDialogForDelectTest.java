/*
 * Drives MyDialogForDelect inside a Robolectric activity. Setting its message must show it, and
 * its buttons are found by their text and clicked. The listeners passed in must run in click
 * order, and dismissing the dialog is left to the listener.
 */
package com.branelix.ReviewPro.view;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyDialogForDelectTest {

    /**
     * findViewsWithText matches any view whose text contains the search text, ignoring case.
     * Requiring exactly one match keeps the test from clicking the wrong view.
     */
    private static View viewWithText(MyDialogForDelect dialog, CharSequence text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        return found.get(0);
    }

    // SettingsActivity and MineFragment never call show(): setting the message shows the dialog
    @Test
    public void showsItselfWithTheMessageAndItsButtonsRunTheListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final MyDialogForDelect dialog = new MyDialogForDelect(activity);
        assertFalse(dialog.isShowing());
        dialog.setDialogInfo("Log out?");
        final StringBuilder clicks = new StringBuilder();
        dialog.dialogSureListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks.append("sure ");
                dialog.dismiss();
            }
        });
        dialog.dialogCancleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks.append("cancel ");
            }
        });
        assertTrue(dialog.isShowing());
        viewWithText(dialog, "Log out?");

        // The buttons carry the platform cancel and ok labels. Cancel runs its listener, but the
        // dialog stays open because that listener never dismisses it.
        viewWithText(dialog, activity.getString(android.R.string.cancel)).performClick();
        assertTrue(dialog.isShowing());
        viewWithText(dialog, activity.getString(android.R.string.ok)).performClick();
        assertEquals("cancel sure ", clicks.toString());
        assertFalse(dialog.isShowing());
    }
}
