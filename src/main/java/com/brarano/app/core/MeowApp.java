/*
 * Publishes the running Application as a static, so code without a Context can reach it. On start
 * it asks UserManager for the first profile when a user is already signed in. The current uid is
 * looked up through AppDataCenter on every call and never cached here.
 */
package com.brarano.app.core;

import android.app.Application;

import com.brarano.app.logic.videogame.AppDataCenter;
import com.brarano.app.logic.videogame.UserManager;
import com.brarano.app.logic.videogame.model.UserProfile;

/**
 * The application. Sign-in is not part of this code: a user is signed in when AppDataCenter holds
 * or has saved one.
 */
public class MeowApp extends Application {

    private static MeowApp instance;

    public static MeowApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before the uid check, because getLocalUser may fall back to AppPreferences,
        // which opens preferences through getInstance().
        instance = this;
        if (getCurrentUid() != null) {
            UserManager.getInstance().requestFirstProfile();
        }
    }

    /**
     * Null when nobody is signed in.
     */
    public String getCurrentUid() {
        UserProfile user = AppDataCenter.getInstance().getLocalUser();
        return user == null ? null : user.getUid();
    }

    /**
     * False for a null uid, and false whenever nobody is signed in.
     */
    public boolean isMe(String uid) {
        return uid != null && uid.equals(getCurrentUid());
    }
}
