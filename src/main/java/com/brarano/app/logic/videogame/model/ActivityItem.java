/*
 * One activity parsed by Gson from an activity-list reply; only its id has a getter.
 */
package com.brarano.app.logic.videogame.model;

import java.io.Serializable;

public class ActivityItem implements Serializable {

    private String id;

    private String title;

    /**
     * Epoch milliseconds.
     */
    private long time;

    public String getId() {
        return id;
    }
}
