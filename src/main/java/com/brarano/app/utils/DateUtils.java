/*
 * Wall-clock helpers; getTimeBefore steps back whole days.
 */
package com.brarano.app.utils;

/**
 * Times are epoch milliseconds.
 */
public class DateUtils {

    private static final long DAY = 24L * 60 * 60 * 1000;

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static long getTimeBefore(int days) {
        // DAY is a long, so days is widened before multiplying; getTimeBefore(3) is 259,200,000 ms
        // before now.
        return getCurrentTime() - days * DAY;
    }
}
