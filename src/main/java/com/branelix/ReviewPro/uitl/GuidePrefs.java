/*
 * Stores and reads strings in a private SharedPreferences file, committing each write
 * synchronously; a missing key reads as null.
 */
package com.branelix.ReviewPro.uitl;

import android.content.Context;
import android.content.SharedPreferences;

public class GuidePrefs {
    private SharedPreferences prefs;

    public GuidePrefs(Context context){
        this.prefs=context.getSharedPreferences("pre_guide", Context.MODE_PRIVATE);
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
