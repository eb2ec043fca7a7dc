/*
 * Process-wide holder of the last rank data passed to onRankData. It makes no requests itself and
 * keeps whatever it is given, null included.
 */
package com.brarano.app.logic.videogame;

import com.brarano.app.logic.videogame.model.UserRankData;

/**
 * Keeps the last rank data UserManager reported, null after a failure.
 */
public class VirtualCallManager {

    private static final VirtualCallManager instance = new VirtualCallManager();

    private UserRankData rankData;

    public static VirtualCallManager getInstance() {
        return instance;
    }

    public void onRankData(UserRankData rankData) {
        this.rankData = rankData;
    }

    public UserRankData getRankData() {
        return rankData;
    }
}
