/*
 * Follows the system message list from loading to reading one message. The screen loads its list
 * when created and records a start date in the app preferences. onRefresh loads the list again and
 * installs a new adapter, which tells the test the refresh has finished. The open control on the
 * first row starts the detail screen. The test checks that screen's title, then fetches the URL
 * its web view loaded from the test server and checks the page text.
 */
package com.branelix.ReviewPro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.ServerTest;
import com.branelix.ReviewPro.uitl.AppPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

/** J131-J133: the system messages, opened from the message tab (no extras); seed: s2 "新功能上线" (newest), s1 "欢迎使用". */
public class SystemMsgActivityTest extends ServerTest {

    @Test
    public void messagesAreListedRefreshedAndOpenedOnTheirPage() throws Exception {
        signIn("olivia@northwind.test");
        SystemMsgActivity screen = Robolectric.buildActivity(SystemMsgActivity.class, new Intent(app, SystemMsgActivity.class)).setup().get();
        RecyclerView list = screen.findViewById(R.id.rview_systeme);
        waitUntil(() -> list.getAdapter() != null);
        // The first adapter is kept so the refresh can be detected by identity; a refresh that
        // reused it would never satisfy the wait below.
        RecyclerView.Adapter first = list.getAdapter();
        assertEquals(2, first.getItemCount());
        // Only the presence of startDate is checked, not its value.
        assertNotNull(new AppPrefs(app).getString("startDate"));

        screen.onRefresh();
        waitUntil(() -> list.getAdapter() != first);
        // Advances the main looper by 100 ms so the posted layout work runs and the first row
        // exists as a child.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Child 0 is the top row, and the seed's newest message is expected there.
        View row = list.getChildAt(0);
        assertEquals("新功能上线", ((TextView) row.findViewById(R.id.tv_msgtitle)).getText().toString());
        row.findViewById(R.id.tv_openmsg).performClick();

        Intent started = shadowOf(screen).getNextStartedActivity();
        SystemMsgDetailesActivity page = Robolectric.buildActivity(SystemMsgDetailesActivity.class, started).setup().get();
        assertEquals("新功能上线", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        String url = shadowOf((WebView) page.findViewById(R.id.wb_sysmsg)).getLastLoadedUrl();
        // The page is loaded from a URL rather than passed as inline HTML, so its content has to
        // be fetched to check the text.
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter makes Scanner return the whole stream as a single token.
            assertTrue(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next().contains("现在可以给申请人发送语音评论了."));
        }
    }
}
