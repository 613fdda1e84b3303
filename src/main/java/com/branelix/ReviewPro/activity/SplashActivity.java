/*
 * Shows a full-screen splash layout and forwards to the next screen. If the launch intent carries
 * FLAG_ACTIVITY_BROUGHT_TO_FRONT, the activity finishes at once, so a task brought back to the
 * front is not routed again. Otherwise it reads the app's version name, saves it under
 * "isFirstLogin" and posts message 1000 to the handler, which opens NavigateActivity and finishes.
 * Message 1001 would open LoginActivity instead.
 */
package com.branelix.ReviewPro.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.uitl.AppPrefs;
import com.branelix.ReviewPro.uitl.LanguagePrefs;

public class SplashActivity extends Activity {
    String versionName,firstLogin;
    boolean skipSplash=false;
    private AppPrefs prefs;
    private LanguagePrefs languagePrefs;
    /**
     * Messages are handled on the main thread that created this handler; onDestroy sets the field
     * to null.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    openNavigate();
                    break;
                case 1001:
                    openLogin();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {

        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash);

        boolean amReturningFromFinish = (getIntent().getFlags()
                & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0;
        if (amReturningFromFinish) {
            finish();
            return;
        }

        if(prefs==null)
        {
            prefs=new AppPrefs(getApplicationContext());
        }

        if(languagePrefs==null)
        {
            languagePrefs=new LanguagePrefs(getApplicationContext());
        }
        PackageManager pm=getPackageManager();

        // If the package lookup fails, versionName stays null and that null is what
        // checkFirstLogin stores.
        try {
            PackageInfo packageInfo=pm.getPackageInfo(getPackageName(),0);
            versionName=packageInfo.versionName;
           firstLogin=versionName;
        } catch ( PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
         checkFirstLogin();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler = null;
    }

    /**
     * Both branches do the same thing: whether or not a version was stored before, the navigate
     * screen is posted with zero delay and the current version name overwrites the stored one.
     */
    private void checkFirstLogin() {
        getSharedPreferences("first_pref", 0);
        firstLogin=prefs.getString("isFirstLogin");
        if(firstLogin==null)
        {
            handler.sendEmptyMessageDelayed(1000,0);
            this.prefs.putString("isFirstLogin",versionName);
        }
        else
        {
            handler.sendEmptyMessageDelayed(1000,0);
            this.prefs.putString("isFirstLogin",versionName);
        }
    }

    /**
     * finish() takes the splash off the back stack, so pressing back on the next screen does not
     * return here.
     */
    private void openNavigate() {
        Intent intent = new Intent(SplashActivity.this, NavigateActivity.class);
        startActivity(intent);
        finish();
    }

    private void openLogin() {
        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
}
