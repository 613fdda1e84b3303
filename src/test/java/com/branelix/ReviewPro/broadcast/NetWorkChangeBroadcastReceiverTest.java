/*
 * Checks that NetWorkChangeBroadcastReceiver's own onReceive writes a "Network" extra into the
 * intent it receives, which a subclass can read after calling super. The extra is "ok" while
 * Robolectric reports an active network and "no" once that network is cleared.
 */
package com.branelix.ReviewPro.broadcast;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetWorkChangeBroadcastReceiverTest {

    @Test
    public void subclassReadsOkOrNoAfterSuper() {
        Context context = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous subclass hand the value back to the test.
        final String[] seen = new String[1];
        NetWorkChangeBroadcastReceiver receiver = new NetWorkChangeBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                seen[0] = intent.getStringExtra("Network");
            }
        };

        receiver.onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("ok", seen[0]);

        // Clearing the active network info is the only change between the two broadcasts, so it
        // alone decides the second answer.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        receiver.onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("no", seen[0]);
    }
}
