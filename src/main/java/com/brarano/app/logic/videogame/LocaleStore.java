/*
 * Looks up a user's language by asking UserManager for that uid's profile and reading its language
 * field; nothing is stored here.
 */
package com.brarano.app.logic.videogame;

import com.brarano.app.logic.videogame.model.UserProfile;

/**
 * Users' languages, as their profiles give them.
 */
public class LocaleStore {

    private static final LocaleStore instance = new LocaleStore();

    public static LocaleStore getInstance() {
        return instance;
    }

    /**
     * Null when the profile is unknown.
     */
    public String getLanguage(String uid) {
        UserProfile user = UserManager.getInstance().loadUser(uid);
        return user == null ? null : user.getLanguage();
    }
}
