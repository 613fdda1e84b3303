/*
 * Gives access to one private SharedPreferences file through a lazily created singleton. The file
 * handle is static and is set only by init. init must therefore run before any getter or putString
 * call on the instance.
 */
package com.branelix.ReviewPro.uitl;

import android.content.Context;
import android.content.SharedPreferences;

public class HobbeesPrefs {
    private static HobbeesPrefs instance;
    private static SharedPreferences prefs;

    private HobbeesPrefs(){
    }

    public static void init(Context context){
        prefs=context.getSharedPreferences("hobbees",Context.MODE_PRIVATE);
    }

    public static HobbeesPrefs getInstance(){
        if(instance==null){
            // Double-checked locking: the synchronized block stops two threads from each creating
            // an instance on first use.
            synchronized (HobbeesPrefs.class){
                if(instance==null){
                    instance=new HobbeesPrefs();
                }
            }
        }
        return instance;
    }

    public long getLong(String key,long fallback){
        return prefs.getLong(key,fallback);
    }

    public String getString(String key,String fallback){
        return prefs.getString(key,fallback);
    }

    public void putString(String key,String value){
        SharedPreferences.Editor editor= prefs.edit();
        editor.putString(key,value);
        editor.commit();
    }
}
