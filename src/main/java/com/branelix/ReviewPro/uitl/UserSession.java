/*
 * Stores and reads the signed-in user's session fields in AppPrefs, each under a key taken from a
 * string resource. A getter returns null for any field that has not been saved yet or has been
 * cleared. saveCompany, saveAll and saveFromString write the same keys from different sources, and
 * clear blanks all seven of them. The save methods and clear always return true.
 */
package com.branelix.ReviewPro.uitl;

import android.content.Context;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.bean.ChangeCompanyJson;

public class UserSession {
    private AppPrefs prefs=null;
    private Context context=null;
    public UserSession(Context context){
        this.prefs=new AppPrefs(context);
        this.context=context;
    }
    public String getToken(){
       return prefs.getString(this.context.getString(R.string.preference_token));
    }
    public String getUserName(){
       return prefs.getString(this.context.getString(R.string.preference_name));
    }
    public String getUserId(){
        return prefs.getString(this.context.getString(R.string.preference_id));
    }
    public String getLanguage(){
        return prefs.getString(this.context.getString(R.string.preference_language));
    }
    public String getCompanyName(){
        return prefs.getString(this.context.getString(R.string.preference_companyname));
    }
    public String getIsAdmin(){
        return prefs.getString(this.context.getString(R.string.preference_isAdmin));
    }
    public String getCompanyCode(){
        return prefs.getString(this.context.getString(R.string.preference_companycode));
    }
    public boolean saveCompany(ChangeCompanyJson data){
        // Each putString commits on its own, so the seven fields are written one at a time rather
        // than as a single batch.
        prefs.putString(this.context.getString(R.string.preference_token),data.Data.token);
        prefs.putString(this.context.getString(R.string.preference_name),data.Data.userName);
        prefs.putString(this.context.getString(R.string.preference_id),data.Data.userId);
        prefs.putString(this.context.getString(R.string.preference_language),data.Data.languageCode);
        prefs.putString(this.context.getString(R.string.preference_companyname),data.Data.companyName);
        prefs.putString(this.context.getString(R.string.preference_isAdmin),data.Data.isAdmin);
        prefs.putString(this.context.getString(R.string.preference_companycode),data.Data.companyCode);
        return true;
    }
    public boolean saveFromString(String userInfo){
        // Expects at least five ";"-separated parts, in the order token, name, id, language,
        // company name; for example, "tok;user;42;en;Co" fills those five keys.
        String[] values=userInfo.split(";");
        prefs.putString(this.context.getString(R.string.preference_token),values[0]);
        prefs.putString(this.context.getString(R.string.preference_name),values[1]);
        prefs.putString(this.context.getString(R.string.preference_id),values[2]);
        prefs.putString(this.context.getString(R.string.preference_language),values[3]);
        // With only four parts, this index throws ArrayIndexOutOfBoundsException after the first
        // four keys have already been written; split drops trailing empty strings, so "a;b;c;d;"
        // counts as four parts.
        prefs.putString(this.context.getString(R.string.preference_companyname),values[4]);
        // The isAdmin and company code keys are left as they were.
        return true;
    }
    public boolean saveAll(String token,String userName,String userId,String languageCode,String companyName,String isAdmin,String companyCode){
        prefs.putString(this.context.getString(R.string.preference_token),token);
        prefs.putString(this.context.getString(R.string.preference_name),userName);
        prefs.putString(this.context.getString(R.string.preference_id),userId);
        prefs.putString(this.context.getString(R.string.preference_language),languageCode);
        prefs.putString(this.context.getString(R.string.preference_companyname),companyName);
        prefs.putString(this.context.getString(R.string.preference_isAdmin),isAdmin);
        prefs.putString(this.context.getString(R.string.preference_companycode),companyCode);
        return true;
    }
    /**
     * Putting null removes each key, so the getters return null afterwards; the key names come
     * from the argument's resources rather than from the stored context.
     */
    public boolean clear(Context context){
        prefs.putString(context.getString(R.string.preference_token),null);
        prefs.putString(context.getString(R.string.preference_name),null);
        prefs.putString(context.getString(R.string.preference_id),null);
        prefs.putString(context.getString(R.string.preference_language),null);
        prefs.putString(context.getString(R.string.preference_companyname),null);
        prefs.putString(context.getString(R.string.preference_isAdmin),null);
        prefs.putString(context.getString(R.string.preference_companycode),null);
        return true;
    }
}
