/*
 * Reads and writes the app's single private preferences file through MeowApp, so no call works
 * before MeowApp.onCreate has set the instance. The signed-in user is kept as one JSON string, and
 * the translation count as an int.
 */
package com.brarano.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.brarano.app.core.MeowApp;
import com.brarano.app.logic.videogame.model.UserProfile;
import com.google.gson.Gson;

/**
 * One SharedPreferences file of MeowApp. The token and the secret are written by sign-in.
 */
public class AppPreferences {

    private static final String KEY_TRANS_COUNT = "trans_count";

    private static final String KEY_USER = "user";

    private static final String KEY_TOKEN = "token";

    private static final String KEY_SECRET = "secret";

    private static SharedPreferences prefs() {
        return MeowApp.getInstance().getSharedPreferences("meow", Context.MODE_PRIVATE);
    }

    public static int getTransCount() {
        // 0 when nothing has been stored yet.
        return prefs().getInt(KEY_TRANS_COUNT, 0);
    }

    public static void setTransCount(int count) {
        prefs().edit().putInt(KEY_TRANS_COUNT, count).apply();
    }

    /**
     * A null user removes the saved one.
     */
    public static void saveUser(UserProfile user) {
        if (user == null) {
            prefs().edit().remove(KEY_USER).apply();
        } else {
            // The whole profile is written, token and secret fields included, with a new Gson for
            // each call.
            prefs().edit().putString(KEY_USER, new Gson().toJson(user)).apply();
        }
    }

    public static UserProfile getSavedUser() {
        String json = prefs().getString(KEY_USER, null);
        // Each call parses afresh and returns a new object; changes made to it are not stored
        // until saveUser is called.
        return json == null ? null : new Gson().fromJson(json, UserProfile.class);
    }

    public static String getSavedToken() {
        return prefs().getString(KEY_TOKEN, null);
    }

    public static String getSavedSecret() {
        return prefs().getString(KEY_SECRET, null);
    }
}
