/*
 * Wraps one private SharedPreferences file with string reads and writes, a boolean read and a full
 * clear.
 */
package com.branelix.ReviewPro.uitl;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {
    private SharedPreferences prefs;

    public AppPrefs(Context context) {
        this.prefs = context.getSharedPreferences("JoberviewEnt_Pre", Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit writes synchronously, so the value is on disk when this method returns.
        editor.commit();
    }

    public void clearAll(){
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear().commit();
    }

    public String getString(String key) {
        // A missing key gives null here and false from getBoolean.
        return prefs.getString(key, null);
    }

    public boolean getBoolean(String key){
        return prefs.getBoolean(key,false);
    }
}
