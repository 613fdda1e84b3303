// Stand-in for the video-call worker thread the app names io.agora.openvcall.a.f (renamed in the original build).
package io.agora.openvcall.a;

import android.content.Context;

/**
 * MyApplication.initRtcEngine starts it and then calls a(); the stand-in has no work to do, so
 * run() returns at once and a() returns without waiting.
 */
public class f extends Thread {

    public f(Context context) {
        super("rtc-worker");
    }

    @Override
    public void run() {
    }

    public void a() {
    }
}
