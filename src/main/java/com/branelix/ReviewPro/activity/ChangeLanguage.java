/*
 * Lets the user pick English, Traditional Chinese or Simplified Chinese. The stored choice is
 * pre-checked on open, and the first new selection is saved under "language" and closes the
 * screen.
 */
package com.branelix.ReviewPro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.uitl.LanguagePrefs;
import com.branelix.ReviewPro.uitl.StatusBarUtil;

/**
 * 选择 app 的语言, 存进 LanguagePrefs 的 "language" (LoginActivity 和 RateDetailActivity 读它).
 */
public class ChangeLanguage extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changelanguage);
        StatusBarUtil.setStatusBar(this, null);
        StatusBarUtil.setLightMode(this);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final LanguagePrefs languagePrefs = new LanguagePrefs(this);
        RadioGroup languageGroup = (RadioGroup) findViewById(R.id.rg_language);
        // 勾上当前的语言
        String language = languagePrefs.getString("language");
        // An unset or unknown stored value leaves no button checked.
        if ("en".equals(language)) {
            languageGroup.check(R.id.rb_en);
        } else if ("zh-Hant".equals(language)) {
            languageGroup.check(R.id.rb_zh_hant);
        } else if ("zh-Hans".equals(language)) {
            languageGroup.check(R.id.rb_zh_hans);
        }
        // The listener is attached only after the initial check(), so pre-checking the stored
        // language neither saves it again nor closes the screen.
        languageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each button maps to the tag stored for it, e.g. rb_en stores "en"; finish() runs
                // even for an id that no case matches.
                switch (checkedId) {
                    case R.id.rb_zh_hans:
                        languagePrefs.putString("language", "zh-Hans");
                        break;
                    case R.id.rb_en:
                        languagePrefs.putString("language", "en");
                        break;
                    case R.id.rb_zh_hant:
                        languagePrefs.putString("language", "zh-Hant");
                        break;
                }
                finish();
            }
        });
    }
}
