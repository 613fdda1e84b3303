/*
 * Hosts the project creation page in a WebView under a native header that shows the title passed
 * in the intent. The session token is appended to the page URL as a query parameter. The
 * jsInterface bridge lets the page report a created project, which returns result code 1000 to the
 * caller and closes the screen. The back arrow closes the screen at once, while the back key first
 * walks the page history.
 */
package com.branelix.ReviewPro.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.uitl.UserSession;

/**
 * Hybrid发布项目页面
 */
public class ReleaseProjectActivity extends BaseActivity {
    private WebView webView;
    private UserSession sessionManager;

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_managerpeople);
        if (sessionManager == null) {// 用户登录信息缓存类为空就进行实例化
            sessionManager = new UserSession(this);

        }
        //传递过来的标题,这里改为发布项目的标题
        String title = getIntent().getStringExtra("title");

        // Read once here; the page receives it only through the URL query.
        String token = sessionManager.getToken();

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }

        });
        //设置标题
        TextView titleText = (TextView) findViewById(R.id.tv_manager);
        titleText.setText(title);
        webView = (WebView) findViewById(R.id.web_managerpeople);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLightTouchEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setDomStorageEnabled(true);
        //设置缓存策略 ：不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //根据token请求创建项目页面
        String url = getString(R.string.sever_url)+ "assets/reviewApp/createProject.html?token="+token;
        // Drops any bridge under this name before the load; a new one is added after the clients
        // are set.
        webView.removeJavascriptInterface("jsInterface");
        webView.loadUrl(url);
        webView.setWebViewClient(new ReleaseProjectPageClient());
        // Installs a default chrome client with no overrides.
        webView.setWebChromeClient(new WebChromeClient(){

        });
        webView.addJavascriptInterface(new ReleaseProjectJsBridge(), "jsInterface");
    }
    @Override
    protected void onStop() {
        super.onStop();
        // The bridge is removed whenever the screen stops being visible.
        webView.removeJavascriptInterface("jsInterface");
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history while there is any; otherwise the default handling
        // closes the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    class ReleaseProjectPageClient extends WebViewClient{
        @Override
        public void onPageStarted(WebView view,String url,Bitmap favicon){
            super.onPageStarted(view, url, favicon);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.i("TAG", "???onPageFinished??");

        }
    }

    class ReleaseProjectJsBridge{
        @JavascriptInterface
        public void GoBack() {
            // Only logs, so a page calling GoBack leaves the screen open.
            Log.i("TAG", "???getPhoto??");

        }
        //创建项目成功之后,在该方法里面关闭返回页面,并且返回更新信息
        @JavascriptInterface
        public void createProjectAfter(){
            Log.i("TAG", "???createProjectAfter??");

            // Sets result code 1000 with an empty intent before finishing, so the caller's
            // onActivityResult receives it.
            Intent intent =new Intent();
            setResult(1000,intent);
            finish();
        }
    }
}
