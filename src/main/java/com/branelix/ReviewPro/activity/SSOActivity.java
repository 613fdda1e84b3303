/*
 * Hosts a server login page in a WebView and turns its success callback into a saved session.
 * onCreate enables JavaScript and DOM storage, registers SSOJsBridge as jsInterface and loads the
 * page. When the page calls loginSuccess, the bridge splits the semicolon-separated string and
 * stores the first seven fields in UserSession and the eighth as the Email preference. It then
 * starts MainActivity in a cleared task. The bridge is removed again in onDestroy.
 */
package com.branelix.ReviewPro.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.uitl.AppPrefs;
import com.branelix.ReviewPro.uitl.StatusBarUtil;
import com.branelix.ReviewPro.uitl.UserSession;

/**
 * 单点登录: 服务器的登录页面在 WebView 里完成登录, 通过 jsInterface.loginSuccess 把会话
 * "token;name;id;language;company;isAdmin;companyCode;email" 交给 app, 像密码登录一样保存后进入主界面.
 */
public class SSOActivity extends BaseActivity {
    private WebView webView;

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sso);
        StatusBarUtil.setStatusBar(this, null);
        StatusBarUtil.setLightMode(this);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.wv_sso);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Each load goes to the network rather than the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Without a WebViewClient, links and redirects would open outside this WebView, away from
        // the registered bridge.
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new SSOJsBridge(), "jsInterface");
        webView.loadUrl(getString(R.string.sever_url) + "assets/sso/login.html");
    }

    @Override
    protected void onDestroy() {
        webView.removeJavascriptInterface("jsInterface");
        super.onDestroy();
    }

    /**
     * 页面的调用在后台线程到达, 所以转到 UI 线程处理.
     */
    class SSOJsBridge {
        @JavascriptInterface
        public void loginSuccess(final String userInfo) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The limit -1 keeps empty trailing fields, so a string ending in an empty
                    // email still yields eight values. A string with fewer than eight fields
                    // throws when it is indexed.
                    String[] values = userInfo.split(";", -1);
                    new UserSession(getApplicationContext()).saveAll(values[0], values[1], values[2], values[3], values[4], values[5], values[6]);
                    new AppPrefs(SSOActivity.this).putString("Email", values[7]);
                    Intent intent = new Intent(SSOActivity.this, MainActivity.class);
                    // 登录界面也一起关掉
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }
}
