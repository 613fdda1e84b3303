/*
 * Checks the language and about screens, each built from an empty intent. The language test ticks
 * one option and expects the choice stored in the language preferences that login reads, and the
 * screen to close. It then opens a second instance to see the stored value decide which option is
 * checked. The about test compares the version text with the label followed by the version name.
 */
package com.branelix.ReviewPro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.ServerTest;
import com.branelix.ReviewPro.uitl.LanguagePrefs;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * J146 and J147: the language and about screens, started as SettingsActivity's rows do (no extras).
 */
public class SettingsScreensTest extends ServerTest {

    @Test
    public void pickedLanguageIsStoredWhereLoginReadsIt() {
        ChangeLanguage screen = Robolectric.buildActivity(ChangeLanguage.class, new Intent(app, ChangeLanguage.class)).setup().get();
        // The click on the radio button itself stores the choice and finishes the screen; there is
        // no confirm step.
        screen.findViewById(R.id.rb_zh_hant).performClick();
        assertEquals("zh-Hant", new LanguagePrefs(app).getString("language"));
        assertTrue(screen.isFinishing());

        // opened again, the stored language is the one ticked
        screen = Robolectric.buildActivity(ChangeLanguage.class, new Intent(app, ChangeLanguage.class)).setup().get();
        // The intent is empty, so the new instance can only get the checked option from the stored
        // preference.
        assertTrue(((RadioButton) screen.findViewById(R.id.rb_zh_hant)).isChecked());
    }

    @Test
    public void aboutShowsTheVersionName() {
        AboutUsActivity screen = Robolectric.buildActivity(AboutUsActivity.class, new Intent(app, AboutUsActivity.class)).setup().get();
        // The label and the version name are joined with no space, so the text must equal that
        // concatenation exactly.
        assertEquals(app.getString(R.string.lbl_version) + "1.0.0", ((TextView) screen.findViewById(R.id.tv_about_version)).getText().toString());
    }
}
