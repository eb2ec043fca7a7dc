/*
 * Reads the default locale on every call, so a locale change is seen at once.
 */
package com.brarano.app.utils;

import java.util.Locale;

public class SessionManager {

    /**
     * The device locale's language.
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
