/*
 * Login screen. On create it starts the push SDK, builds its preference stores, and works out two
 * values: a language tag sent with the login request and a language code later used to set the app
 * locale. Sign-in, from the button or the password field's editor action, checks both fields,
 * builds the API client on first use and runs at most one LoginTask at a time, cross-fading to a
 * loading view meanwhile. A successful reply saves the session, the email and the push channel id,
 * records the app version under the guide key, and posts message 1000 (first run, guide screen) or
 * 1001 (main screen). The handler applies the locale, opens that screen and finishes this one.
 */
package com.branelix.ReviewPro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.YPSIntentService;
import com.branelix.ReviewPro.YPSPushService;
import com.branelix.ReviewPro.bean.ChangeCompanyJson;
import com.branelix.ReviewPro.broadcast.PushReceiver;
import com.branelix.ReviewPro.uitl.AppPrefs;
import com.branelix.ReviewPro.uitl.CrossFadeAnimator;
import com.branelix.ReviewPro.uitl.ExitApplication;
import com.branelix.ReviewPro.uitl.GuidePrefs;
import com.branelix.ReviewPro.uitl.LanguagePrefs;
import com.branelix.ReviewPro.uitl.ReviewApiClient;
import com.branelix.ReviewPro.uitl.UserSession;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {

    private EditText usernameField, passwordField;

    private ReviewApiClient apiClient;
    private AppPrefs localStore = null;
    private LanguagePrefs settings;
    private GuidePrefs guidePrefs;
    private UserSession userSession;

    private CrossFadeAnimator loadingView = null;

    /**
     * App version name; stays null if the package lookup fails, and is what the guide key is set
     * to after a successful login.
     */
    String versionName;

    /**
     * Written by LoginTask on its worker thread; onLoginResult later saves it as the "Email"
     * preference.
     */
    private String account;
    /**
     * These are static because the static startGuide and startMain read languageCode. Every instance
     * shares them.
     */
    private static String languageTag;
    private static String languageCode;
    /**
     * Set by attemptLogin; on a new instance it is still null, so the field starts empty.
     */
    private String username;
    /**
     * Non-null while a request is in flight, which makes further sign-in taps return at once;
     * cleared in onLoginResponse and onCancelled.
     */
    private LoginTask loginTask = null;

    private LoginHandler handler = new LoginHandler(this);

    /**
     * Static and holding a WeakReference, so queued messages keep no strong reference to the
     * activity; onDestroy also clears the queue.
     */
    private static class LoginHandler extends Handler {
        private final WeakReference<LoginActivity> activity;

        private LoginHandler(LoginActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:/**第一次安装应用，点击登陆，进入引导界面*/
                    LoginActivity.startGuide(activity.get());
                    break;
                case 1001:
                    LoginActivity.startMain(activity.get());/**已有引导记录，点击登陆，进入主界面*/
                    break;
            }
            super.handleMessage(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        // The push SDK is started with the application context on every launch of this screen,
        // before any login.
        PushManager.getInstance().initialize(this.getApplicationContext(), YPSPushService.class);
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), YPSIntentService.class);
        if (localStore == null) {
            localStore = new AppPrefs(this);
        }

        if (settings == null) {
            settings = new LanguagePrefs(this);
        }
        if (userSession==null){
            userSession=new UserSession(this);
        }
        if (guidePrefs==null){
            guidePrefs=new GuidePrefs(this);
        }
        // A stored language preference wins. Otherwise the system locale maps "zh" to "zh-Hans",
        // "en" to "en" and "zh" of region TW (taken as "tw") to "zh-Hant". Any other code leaves
        // languageTag unchanged, and languageCode keeps the raw code, which applyLocale ignores.
        languageCode = settings.getString("language");
        if (languageCode != null) {
            // A stored value serves as both tag and code, so a stored "zh-Hans" reaches
            // applyLocale unchanged.
            languageTag = languageCode;
        } else {
            Locale locale = getResources().getConfiguration().locale;
            // Example: system locale zh_TW gives code "tw" and tag "zh-Hant"; zh_CN gives code
            // "zh" and tag "zh-Hans".
            languageCode = locale.getLanguage().equals("zh") && locale.getCountry().equals("TW") ? "tw" : locale.getLanguage();
            if (languageCode.equals("zh")) {
                languageTag = "zh-Hans";
            } else if (languageCode.equals("en")) {
                languageTag = "en";
            } else if (languageCode.equals("tw")) {
                languageTag = "zh-Hant";
            }
        }
        PackageManager manager = getPackageManager();
        try {
            PackageInfo packageInfo = manager.getPackageInfo(getPackageName(), 0);
            /**获取版本号*/
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        usernameField = (EditText) findViewById(R.id.username);
        usernameField.setText(username);
        passwordField = (EditText) findViewById(R.id.password);
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Enter on a hardware keyboard arrives as IME_NULL; R.id.login is matched as a
                // custom action id. Both start a login and consume the event.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
        final View loginForm = findViewById(R.id.login_form);
        final View loadingStatus = findViewById(R.id.login_status);
        final TextView loadingStatusMessage = (TextView) findViewById(R.id.login_status_message);

        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
        findViewById(R.id.froget_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openForgetPassword();
            }
        });
        findViewById(R.id.sso_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), SSOActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.register_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                // The extra key is spelled "langage", and the receiver must read that exact key;
                // the tag may be null if no language was matched.
                intent.putExtra("langage",languageTag);
                startActivity(intent);
            }
        });
        if (loadingView == null) {
            // Cross-fades between the form and the status view; fade(true) shows the loading state
            // and fade(false) brings the form back.
            loadingView = new CrossFadeAnimator(loginForm, loadingStatus, this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending 1000 or 1001 message so no navigation runs after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        ExitApplication.getInstance().removeActivity(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    public void openForgetPassword() {
        Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
        startActivity(intent);

    }

    /**
     * The password is checked before the username, so when both are empty the username field gets
     * the focus.
     */
    public void attemptLogin() {
        if (loginTask != null) {
            return;
        }
        usernameField.setError(null);
        passwordField.setError(null);
        // Store values at the time of the login attempt.
        username = usernameField.getText().toString();
        String password = passwordField.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password.
        if (TextUtils.isEmpty(password)) {
            passwordField.setError(getString(R.string.error_field_required));
            focusView = passwordField;
            cancel = true;
        }

        // Check for a valid username.
        if (TextUtils.isEmpty(username)) {
            usernameField.setError(getString(R.string.error_field_required));
            focusView = usernameField;
            cancel = true;
        }

        if (cancel) {
            // focusView is always set whenever cancel is true, because each failed check assigns
            // both.
            focusView.requestFocus();
        } else {
            if (apiClient == null) {
                // If the client cannot be built, a network dialog is shown and no task starts;
                // loginTask stays null, so the next tap tries again.
                try {
                    apiClient = new ReviewApiClient(this);
                } catch (Exception e) {
                    new AlertDialog.Builder(this)
                            .setMessage(getString(R.string.error_network_required))
                            .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .show();
                    e.printStackTrace();
                    return;
                }
            }
            // Push client id stored under "clientid"; it may be null if nothing has stored it yet.
            String clientid=localStore.getString("clientid");
            loadingView.fade(true);
            loginTask = new LoginTask();
            loginTask.execute(username, password,clientid);
        }
    }

    public class LoginTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... parameters) {
            return requestLogin(parameters);
        }

        @Override
        protected void onPostExecute(String data) {
            onLoginResponse(data);
        }

        protected String requestLogin(String... parameters) {
            String strUrl = getString(R.string.sever_url) +
                    getString(R.string.login_url);
            account = parameters[0];
            String password = parameters[1];
            String clientid=parameters[2];
            // Arguments arrive in the order attemptLogin passed them: username, password, client
            // id.
            return apiClient.login(strUrl, account, password,clientid, languageTag);
        }

        protected void onLoginResponse(String data) {
            // Cleared first so a new attempt is allowed even when the reply is null. A null reply
            // just brings the form back, with no dialog.
            loginTask = null;
            loadingView.fade(false);
            if (data != null) {
                Gson gson=new Gson();
                ChangeCompanyJson result=gson.fromJson(data,ChangeCompanyJson.class);
                onLoginResult(result);
            }
        }

        @Override
        protected void onCancelled() {
            loginTask = null;
        }
    }

    private void onLoginResult(ChangeCompanyJson result) {
        // Success needs both Code 0 and a non-null Data; anything else shows the generic failure
        // dialog.
        if (result.Code==0 && result.Data!=null){
            userSession.saveCompany(result);
            localStore.putString("Email",account);
            // Copies whatever PushReceiver's static channel id holds at this moment.
            localStore.putString("channelId", PushReceiver.channelIdString);
            // The guide is shown only when the key has never been written. Both branches store the
            // current version, so the first login goes to the guide and every later one goes to
            // the main screen.
            if (guidePrefs.getString("isFirstGuide")==null){
                guidePrefs.putString("isFirstGuide",versionName);
                // A zero delay still posts to the queue, so navigation runs after this callback
                // returns.
                handler.sendEmptyMessageDelayed(1000, 0);
            }else {
                guidePrefs.putString("isFirstGuide",versionName);
                handler.sendEmptyMessageDelayed(1001, 0);
            }
        }else {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.error_login_failed))
                    .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * The locale is applied before the next screen starts; this activity then finishes, so it is
     * not left behind it.
     */
    public static void startGuide(Activity mActivity) {
        Intent intent = new Intent(mActivity, GuideActivity.class);
        applyLocale(mActivity, languageCode);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mActivity.startActivity(intent);
        mActivity.finish();
    }

    private static void startMain(Activity mActivity) {
        Intent intent = new Intent(mActivity, MainActivity.class);
        applyLocale(mActivity, languageCode);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mActivity.startActivity(intent);
        mActivity.finish();
    }

    /**
     * Only "en", "zh-Hans" and "zh-Hant" change anything; any other value, such as the
     * system-derived "zh" or "tw", leaves the configuration alone. On API 24 and up the process
     * default LocaleList is replaced as well. On 19 to 23 only the configuration's locale is set,
     * and below 19 nothing happens.
     */
    private static void applyLocale(Context context, String language) {
        Configuration configuration = context.getResources().getConfiguration();
        if (language.equals("en")) {
            if (Build.VERSION.SDK_INT >= 24) {
                configuration.setLocale(Locale.ENGLISH);
                LocaleList localeList = new LocaleList(Locale.ENGLISH);
                LocaleList.setDefault(localeList);
                configuration.setLocales(localeList);
                context.createConfigurationContext(configuration);
            } else if (Build.VERSION.SDK_INT >= 19) {
                configuration.setLocale(Locale.ENGLISH);
                context.createConfigurationContext(configuration);
            }
        } else if (language.equals("zh-Hans")) {
            if (Build.VERSION.SDK_INT >= 24) {
                configuration.setLocale(Locale.CHINA);
                LocaleList localeList = new LocaleList(Locale.CHINA);
                LocaleList.setDefault(localeList);
                configuration.setLocales(localeList);
                context.createConfigurationContext(configuration);
            } else if (Build.VERSION.SDK_INT >= 19) {
                configuration.setLocale(Locale.CHINA);
                context.createConfigurationContext(configuration);
            }
        } else if (language.equals("zh-Hant")) {
            if (Build.VERSION.SDK_INT >= 24) {
                configuration.setLocale(Locale.TRADITIONAL_CHINESE);
                LocaleList localeList = new LocaleList(Locale.TRADITIONAL_CHINESE);
                LocaleList.setDefault(localeList);
                configuration.setLocales(localeList);
                context.createConfigurationContext(configuration);
            } else if (Build.VERSION.SDK_INT >= 19) {
                configuration.setLocale(Locale.TRADITIONAL_CHINESE);
                context.createConfigurationContext(configuration);
            }
        }
    }
}
