/*
 * Wraps a private preferences file named "ExoPlayerV2" that stores a default flag, a
 * privacy-accepted flag, login strings and a URL. The constructor creates one editor, and every
 * writer reuses it and commits synchronously, so values are on disk when the call returns. Readers
 * fall back when a key was never written: true for isDefault, false for isPrivacy, and null
 * strings in the maps.
 */
package com.welnodor.bharat.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class SessionManagerV2 {
    // Shared Preferences
    SharedPreferences pref;
    // Editor for Shared preferences
    SharedPreferences.Editor editor;
    // Context
    Context _context;
    // Shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    // Sharedpref file name
    private static final String PREF_NAME = "ExoPlayerV2";
    // All Shared Preferences Keys
    private static final String IS_DEFAULT = "IsDefault";
    private static final String IS_PRIVACY = "ISPrivacy";
    public static final String KEY_USERID = "userId";

    public static final String KEY_USERNAME = "username";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_FCMID = "fcmid";
    public static final String KEY_IMEINo = "IMEINo";
    public static final String KEY_APPID = "appId";
    public static final String KEY_URL = "url";
    /**
     * Uses the same key text as KEY_URL, so both names address one stored entry.
     */
    public static final String VIDEO_URL = "url";

    // Constructor
    public SessionManagerV2(Context context){
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // This single editor is shared by all writers. Each writer commits its own puts before
        // returning.
        editor = pref.edit();
    }
    public void createIsDefault(Boolean isDefault){

        editor.putBoolean(IS_DEFAULT, isDefault);
        // commit changes
        editor.commit();
    }
    /**
     * SplashV2 calls this with true from either privacy button. A null argument fails when it is
     * unboxed for putBoolean.
     */
    public void createisPrivacy(Boolean ISPrivacy){

        editor.putBoolean(IS_PRIVACY, ISPrivacy);
        // commit changes
        editor.commit();
    }
    public boolean isDefault(){
        // An absent key counts as default, so a fresh install reports true.
        return pref.getBoolean(IS_DEFAULT, true);
    }
    public boolean isPrivacy(){
        return pref.getBoolean(IS_PRIVACY, false);
    }
    public void clearSession(){
        // Removes every key in this file, including the privacy flag, so SplashV2 shows its prompt
        // again on the next launch.
        editor.clear();
        editor.commit();
    }
    // Create login session
    public void createLoginSession(String userId, String uname, String pass,String fcmId,String imeiNo,String appId,String url){

        // Unlike SessionManager, no logged-in flag is stored here. Only the seven strings are
        // written, and they are committed together in one commit.
        editor.putString(KEY_USERID, userId);
        editor.putString(KEY_USERNAME, uname);
        editor.putString(KEY_PASSWORD, pass);
        editor.putString(KEY_FCMID, fcmId);
        editor.putString(KEY_IMEINo, imeiNo);
        editor.putString(KEY_APPID, appId);
        editor.putString(KEY_URL, url);
        // commit changes
        editor.commit();
    }

    public void createUrlSession(String url){

        // Shares the url key with createLoginSession, so whichever call runs last decides the
        // stored value.
        editor.putString(KEY_URL, url);
        // commit changes
        editor.commit();
    }


    /**
     * Get stored session data
     * */
    public HashMap<String, String> getUserDetails(){
        // Builds a new map on each call. All seven keys are always present, holding null when
        // nothing was stored.
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(KEY_USERID, pref.getString(KEY_USERID, null));
        user.put(KEY_USERNAME,pref.getString(KEY_USERNAME, null));
        user.put(KEY_PASSWORD,pref.getString(KEY_PASSWORD, null));
        user.put(KEY_FCMID,pref.getString(KEY_FCMID, null));
        user.put(KEY_IMEINo,pref.getString(KEY_IMEINo, null));
        user.put(KEY_APPID,pref.getString(KEY_APPID, null));
        user.put(KEY_URL,pref.getString(KEY_URL, null));
        // return user
        return user;
    }
    public HashMap<String, String> getUrl(){
        // Returns a one-entry map under KEY_URL, whose value is null until createUrlSession or
        // createLoginSession has run.
        HashMap<String, String> app = new HashMap<String, String>();
        // video url
        app.put(KEY_URL,pref.getString(KEY_URL, null));
        return app;
    }
}
