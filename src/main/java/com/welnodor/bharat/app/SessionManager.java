package com.welnodor.bharat.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.welnodor.bharat.activity.SplashScreen;

import java.util.HashMap;

/**
 * Wraps the "CableSET" preferences file; this file is separate from the one SessionManagerV2 uses.
 */
public class SessionManager {
    // Shared Preferences
    SharedPreferences pref;
    // Editor for Shared preferences
    SharedPreferences.Editor editor;
    // Context
    Context _context;
    // Shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    // Sharedpref file name
    private static final String PREF_NAME = "CableSET";
    // All Shared Preferences Keys
    private static final String IS_LOGIN = "IsLoggedIn";
    public static final String KEY_USERID = "userId";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_FCMID = "fcmid";
    public static final String KEY_IMEINo = "IMEINo";
    public static final String KEY_APPID = "appId";
    public static final String KEY_URL = "url";
    public static final String IS_APP_RUNNING = "Running";
    // Constructor
    public SessionManager(Context context){
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One editor is created here and reused by every write method; each method commits
        // synchronously and ignores the boolean result.
        editor = pref.edit();
    }
    // Create login session
    public void createLoginSession(String userId, String uname, String pass,String fcmId,String imeiNo,String appId,String url){
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);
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
    /**
     * Replaces only the stored URL; the other login values stay as they are.
     */
    public void createUrlSession(String url){

        editor.putString(KEY_URL, url);
        // commit changes
        editor.commit();
    }

    /**
     * The status is stored as a String rather than a boolean, and getAppStatus returns it
     * unchanged.
     */
    public void createAppStatus(String isRunning){

        editor.putString(IS_APP_RUNNING, isRunning);
        // commit changes
        editor.commit();
    }
    /**
     * Check login method wil check user login status
     * If false it will redirect user to the splash screen
     * Else won't do anything
     * */
    public void checkLogin(){
        // Check login status
        if(!this.isLoggedIn()){
            // user is not logged in, redirect to the splash screen
            Intent i = new Intent(_context, SplashScreen.class);
            // Closing all the Activities
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Add new Flag to start new Activity
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Starting the splash screen
            _context.startActivity(i);
        }
    }
    /**
     * Get stored session data
     * */
    public HashMap<String, String> getUserDetails(){
        // Keys that were never written map to null in the returned map rather than being left out.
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
        HashMap<String, String> app = new HashMap<String, String>();

        app.put(KEY_URL,pref.getString(KEY_URL, null));
        return app;
    }
    /**
     * Returns a new map on each call, so changes to it are not written back to the preferences.
     */
    public HashMap<String, String> getAppStatus(){
        HashMap<String, String> app = new HashMap<String, String>();

        app.put(IS_APP_RUNNING,pref.getString(IS_APP_RUNNING, null));
        return app;
    }
    /**
     * Quick check for login
     * **/
    // Get Login State
    public boolean isLoggedIn(){
        return pref.getBoolean(IS_LOGIN, false);
    }
}
