/*
 * Runs once per process start: it sets up preferences, builds the socket client from a string
 * resource, starts crash reporting and creates the event forwarder and language prefs. It then
 * forces Chinese as both the default locale and the resource locale. initRtcEngine makes the RTC
 * engine lazily and getRtcEngine reads it; both are synchronized on this instance, so concurrent
 * callers share one engine.
 */
package com.branelix.ReviewPro.app;

import android.app.Application;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.activity.RtcEventForwarder;
import com.branelix.ReviewPro.uitl.HobbeesPrefs;
import com.branelix.ReviewPro.uitl.LanguagePrefs;
import com.xsj.crasheye.Crasheye;

import io.agora.openvcall.a.c;
import io.agora.openvcall.a.f;

import java.net.URISyntaxException;
import java.util.Locale;

/**
 * 主要初始化一些基本信息
 */

public class MyApplication extends Application {
    public LanguagePrefs languagePrefs;
    private RtcEventForwarder rtcEventForwarder;
    /**
     * Static and final, so one shared helper exists for the whole process.
     */
    public static final c rtcHelper = new c();
    private f rtcEngine;//Agora的SDK
    public synchronized f getRtcEngine() {
        return rtcEngine;
    }

    public synchronized void initRtcEngine() {
        // Builds the engine only on the first call; later calls return without change, and start()
        // runs before a() on the new instance.
        if (rtcEngine == null) {
            rtcEngine = new f(getApplicationContext());
            rtcEngine.start();
            rtcEngine.a();
        }
    }

    public static Socket socket;
    @Override
    public void onCreate() {
        super.onCreate();
        HobbeesPrefs.init(this);
        try {
            // IO.socket only builds the client; nothing in this class connects it.
            socket = IO.socket(getString(R.string.sever_url));
        } catch (URISyntaxException e) {
        }
        Crasheye.init(this, "YOUR_CRASHEYE_APP_KEY");
        rtcEventForwarder = new RtcEventForwarder();
        languagePrefs = new LanguagePrefs(this);

        /**更改语言环境**/
        Locale.setDefault(new Locale("zh"));
        Configuration config = getResources().getConfiguration();
        DisplayMetrics dm = getResources().getDisplayMetrics();

        config.locale = Locale.SIMPLIFIED_CHINESE;

        // Changing config.locale has no effect until updateConfiguration applies it together with
        // the current display metrics.
        getResources().updateConfiguration(config, dm);
    }

}
