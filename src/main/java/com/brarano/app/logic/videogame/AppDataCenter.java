/*
 * Process-wide holder of the signed-in user, kept in memory first with the preferences copy as
 * fallback. updateUser and clearLocalUser change both copies, while saveUser changes only memory.
 * refreshUserState routes a notice through UserManager's main-thread queue.
 */
package com.brarano.app.logic.videogame;

import android.os.Message;

import com.brarano.app.logic.videogame.model.UserProfile;
import com.brarano.app.logic.videogame.model.UserRankData;
import com.brarano.app.utils.AppPreferences;

/**
 * Holds the signed-in (local) user and the last rank data.
 */
public class AppDataCenter {

    private static final AppDataCenter instance = new AppDataCenter();

    private UserProfile localUser;

    private UserRankData rankData;

    public static AppDataCenter getInstance() {
        return instance;
    }

    /**
     * Falls back to the saved user when none is held.
     */
    public UserProfile getLocalUser() {
        if (localUser == null) {
            // When nothing is saved, localUser stays null, so each later call reads preferences
            // again.
            localUser = AppPreferences.getSavedUser();
        }
        return localUser;
    }

    public void saveUser(UserProfile user) {
        // Memory only: after a restart, getLocalUser returns the copy last written by updateUser,
        // not this one.
        localUser = user;
    }

    /**
     * Holds and persists the user.
     */
    public void updateUser(UserProfile user) {
        localUser = user;
        AppPreferences.saveUser(user);
    }

    public void setRankData(UserRankData rankData) {
        this.rankData = rankData;
    }

    public void clearLocalUser() {
        // Both copies are cleared so getLocalUser has nothing to fall back on and
        // MeowApp.getCurrentUid becomes null.
        localUser = null;
        AppPreferences.saveUser(null);
    }

    /**
     * UserManager answers with a UserChangedEvent.
     */
    public void refreshUserState() {
        Message msg = Message.obtain();
        msg.what = UserManager.MSG_USER_INFO_UPDATED;
        UserManager.getInstance().sendToMainThread(msg);
    }
}
