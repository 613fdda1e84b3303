/*
 * Shows a back arrow that closes the screen and a label with the installed version name, read from
 * the package manager.
 */
package com.branelix.ReviewPro.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.uitl.StatusBarUtil;

/**
 * 关于: app 的名字和版本号.
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        StatusBarUtil.setStatusBar(this, null);
        StatusBarUtil.setLightMode(this);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView versionText = (TextView) findViewById(R.id.tv_about_version);
        try {
            // Flag 0 asks only for the basic package info, which is enough for versionName; the
            // label is the localized prefix followed by that name.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionText.setText(getString(R.string.lbl_version) + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // The running app's own package is always found, but the checked exception must be
            // caught; on failure the label keeps its layout text.
            e.printStackTrace();
        }
    }
}
