/*
 * Abstracts a translation service: language-code mapping plus an asynchronous translate call
 * reporting through TranslateCallback.
 */
package com.brarano.app.logic.translation;

public interface Translator {
    public void setLanguage(String lang);
    public void translate(String text, String language, String source, TranslateCallback callback);
    public String getAutoLanguage();
    public String getLanguageCode(String lang);
}
