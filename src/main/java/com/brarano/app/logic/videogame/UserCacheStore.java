/*
 * Finds a profile on disk by uid; the only profile stored is the saved signed-in user.
 */
package com.brarano.app.logic.videogame;

import com.brarano.app.logic.videogame.model.UserProfile;
import com.brarano.app.utils.AppPreferences;

/**
 * Profiles kept on disk: the saved user.
 */
public class UserCacheStore {

    private static final UserCacheStore instance = new UserCacheStore();

    public static UserCacheStore getInstance() {
        return instance;
    }

    public UserProfile getUser(String uid) {
        UserProfile user = AppPreferences.getSavedUser();
        // A null uid, no saved user or a different uid all give null; asking for "1002" while
        // "1001" is saved returns null.
        if (user != null && uid != null && uid.equals(user.getUid())) {
            return user;
        }
        return null;
    }
}
