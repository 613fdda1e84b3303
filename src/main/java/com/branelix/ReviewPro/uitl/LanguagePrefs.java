/*
 * Stores and reads strings in its own private SharedPreferences file; each put commits
 * synchronously, and a missing key reads as null.
 */
package com.branelix.ReviewPro.uitl;

import android.content.Context;
import android.content.SharedPreferences;

public class LanguagePrefs {
    private SharedPreferences prefs;

    public LanguagePrefs(Context context){
        this.prefs=context.getSharedPreferences("lanuage", Context.MODE_PRIVATE);
    }

    public void putString(String key,String value){
        SharedPreferences.Editor editor= prefs.edit();
        editor.putString(key,value);
        editor.commit();
    }
    public String getString(String key){
        return prefs.getString(key,null);
    }
}
