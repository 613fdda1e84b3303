/*
 * Shows a server page in a WebView, with the session token added to the URL's query and the
 * intent's "title" extra shown in the header. A JsBridge is exposed to the page's script as
 * "jsInterface" only while the activity is visible: it is added in onCreate, removed in onStop and
 * added again in onRestart.
 */
package com.branelix.ReviewPro.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.uitl.UserSession;

public class ManagerPeopleActivity extends BaseActivity
{
    private WebView webView;
    private UserSession userToken;

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_managerpeople);
        if (userToken == null)
        {
            userToken = new UserSession(ManagerPeopleActivity.this);
        }
        // The token comes from UserSession and is placed as-is in the "token" query parameter of
        // the page URL.
        String title = getIntent().getStringExtra("title");
        String token = userToken.getToken();
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        ((TextView)findViewById(R.id.tv_manager)).setText(title);
        webView = (WebView)findViewById(R.id.web_managerpeople);

        WebSettings webSettings = webView.getSettings();

        //设置WebView属性，能够执行Javascript脚本
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLightTouchEnabled(true);
        //不支持缩放
        webSettings.setSupportZoom(false);
        webSettings.setDomStorageEnabled(true);
        // With LOAD_NO_CACHE the page is always fetched from the network, never served from cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不加载缓存内容
        /**
         * 与js交互接口
         */
        webView.removeJavascriptInterface("jsInterface");

        webView.loadUrl(getString(R.string.sever_url) + "assets/reviewApp/user.html?token=" + token);
        webView.setWebViewClient(new ManagerWebViewClient());
        //WebChromeClient主要处理解析，渲染网页等浏览器做的事情。回调函数大部分与页面实现有关
        webView.setWebChromeClient(new WebChromeClient());

        webView.addJavascriptInterface(new JsBridge(), "jsInterface");
    }

     @Override
    protected void onStop()
    {
        super.onStop();
        // Paired with onRestart, so the page has no bridge while the activity is stopped.
        webView.removeJavascriptInterface("jsInterface");
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        webView.addJavascriptInterface(new JsBridge(), "jsInterface");
    }

    class ManagerWebViewClient extends WebViewClient
    {
        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            Log.i("TAG", "???onPageFinished??");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
        }
    }

    class JsBridge
    {
        @JavascriptInterface
        public void GoBack()
        {
            Log.i("TAG", "???getPhoto??");
        }
    }
}
