/*
 * Shows one system message. The WebView loads the URL passed as the "url" extra, the header shows
 * the "title" extra when one is given and keeps the layout's text otherwise, and the back icon
 * finishes the activity.
 */
package com.branelix.ReviewPro.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.uitl.StatusBarUtil;
import com.branelix.ReviewPro.view.MyFontTextView;

public class SystemMsgDetailesActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sysmsgdatailes);
        StatusBarUtil.setStatusBar(this, null);
        StatusBarUtil.setLightMode(this);

        WebView wbsysmsg=(WebView)this.findViewById(R.id.wb_sysmsg);
        // No WebView setting is changed here, so the page loads with the WebView defaults.
        wbsysmsg.loadUrl(getIntent().getStringExtra("url"));
        MyFontTextView title=(MyFontTextView) this.findViewById(R.id.tv_title);
        this.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        if(getIntent().getStringExtra("title")!=null)
        {
            title.setText(getIntent().getStringExtra("title"));
        }

    }
}
