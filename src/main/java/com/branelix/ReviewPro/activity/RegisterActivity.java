/*
 * Hosts the registration pages in a WebView. The language extra from the intent picks one of three
 * page names, which is appended to the server base URL and loaded with JavaScript and DOM storage
 * on and caching off. The jsInterface bridge lets the page close the screen or load another URL,
 * and the back key steps through the web history before leaving.
 */
package com.branelix.ReviewPro.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.branelix.ReviewPro.R;

/**
 * Hybrid注册页面
 */
public class RegisterActivity extends BaseActivity {
    private WebView webView;
    private String pageName;

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        Intent intent = getIntent();
        String langage =  intent.getStringExtra("langage");
            // Each of the three supported language codes maps to its own registration page.
            if(langage.equals("zh-Hans")) {
                pageName = "register.html";
            }else if(langage.equals("en")) {
                pageName = "register_en.html";
            }else if(langage.equals("zh-Hant")) {
                pageName = "register_hant.html";
            }
        webView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLightTouchEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setDomStorageEnabled(true);
        //设置缓存策略 ：不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        String url = getString(R.string.sever_url)+ "assets/reviewApp/"+pageName;
        // Clears any bridge already registered under that name before the new one is added after
        // the load.
        webView.removeJavascriptInterface("jsInterface");
        webView.loadUrl(url);
        webView.setWebViewClient(new RegisterPageClient());
        webView.addJavascriptInterface(new RegisterJsBridge(), "jsInterface");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removed while the screen is hidden; onRestart adds it again, so pages can call goBack
        // and openPage once the screen is back.
        webView.removeJavascriptInterface("jsInterface");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        webView.addJavascriptInterface(new RegisterJsBridge(), "jsInterface");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the page history; only when there is none left does the default
        // handling finish the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    class RegisterPageClient extends WebViewClient{
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.i("TAG", "???onPageFinished??");
        }
    }

    class RegisterJsBridge{
        @JavascriptInterface
        public void goBack() {
            Log.i("TAG", "???goBack??");

            // Called from the page's JavaScript to close the screen.
            finish();
        }
        @JavascriptInterface
        public void openPage(final String url) {
            Log.i("TAG", "???openPage??");
            // WebView methods must be called on its UI thread while bridge calls arrive on another
            // thread, so the load is posted.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(url);
                }
            });
        }

    }
}
