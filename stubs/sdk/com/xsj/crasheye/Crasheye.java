// Stand-in for the Crasheye crash-report SDK: no reports are sent; init only records that it ran.
package com.xsj.crasheye;

import android.content.Context;

public final class Crasheye {

    /** The app key of the last init call, null before it. */
    public static volatile String appKey;

    private Crasheye() {
    }

    public static void init(Context context, String appKey) {
        // Only stores the key; the real init installs crash reporting.
        Crasheye.appKey = appKey;
    }
}
