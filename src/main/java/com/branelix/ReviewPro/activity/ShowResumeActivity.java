package com.branelix.ReviewPro.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.branelix.ReviewPro.R;

public class ShowResumeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shouresume);
        WebView wbresume=(WebView)findViewById(R.id.webview_resume);
        wbresume.getSettings().setJavaScriptEnabled(true);
        // The resume URL, encoded as a query value, is appended to the Google Docs viewer address,
        // so the document is rendered inside the WebView.
        wbresume.loadUrl("http://docs.google.com/gview?embedded=true&url="+Uri.encode(getIntent().getStringExtra("resumeUrl")));
        Log.i("url",getIntent().getStringExtra("resumeUrl"));
    }
}
