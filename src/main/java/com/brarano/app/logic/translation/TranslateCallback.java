/*
 * Receives either a status code or a finished translation for one asynchronous translate request.
 */
package com.brarano.app.logic.translation;

public interface TranslateCallback {
    public void reportStatus(String text, int type);
    public void deliverTranslation(String origin, String text);
}
