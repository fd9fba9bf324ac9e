package com.google.firebase.iid;

import android.app.Application;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Firebase's push registration, which needs Google Play services and Firebase's
 * servers: the token is made once per install and kept in the app's preferences.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            SharedPreferences pref = app.getSharedPreferences("FirebaseInstanceId", 0);
            String token = pref.getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                pref.edit().putString("token", token).commit();
            }
            return token;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
