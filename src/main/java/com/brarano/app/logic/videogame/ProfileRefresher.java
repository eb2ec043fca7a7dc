/*
 * Debounces profile refreshes on the main looper. Each refresh() call restarts a timer whose task
 * asks UserManager for the current profile.
 */
package com.brarano.app.logic.videogame;

import android.os.Handler;
import android.os.Looper;

/**
 * Refreshes the current user's profile a fixed time after the last refresh() call.
 */
public class ProfileRefresher {

    /**
     * 10 × 60 × 1000 = 600,000 ms, which is ten minutes.
     */
    private static final long INTERVAL = 10 * 60 * 1000;

    private static final ProfileRefresher instance = new ProfileRefresher();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            UserManager.getInstance().requestCurrentProfile();
        }
    };

    public static ProfileRefresher getInstance() {
        return instance;
    }

    /**
     * Replaces the pending refresh, if any.
     */
    public void refresh() {
        // Removing first keeps at most one task pending, so calls arriving every five minutes
        // would postpone the refresh indefinitely.
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, INTERVAL);
    }
}
