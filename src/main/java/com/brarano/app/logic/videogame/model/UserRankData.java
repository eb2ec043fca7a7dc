package com.brarano.app.logic.videogame.model;

import java.io.Serializable;

/**
 * Score and rank parsed by Gson from a rank reply; there are no setters, so they stay as parsed.
 */
public class UserRankData implements Serializable {

    private int score;

    private int rank;

    public int getScore() {
        return score;
    }

    public int getRank() {
        return rank;
    }
}
