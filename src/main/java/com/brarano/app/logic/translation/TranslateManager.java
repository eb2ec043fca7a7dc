/*
 * Runs the app's translations through one shared Translator, caches results per target language,
 * and enforces a free quota of ten counted translations. translate and pingSocket both go through
 * translateInternal. It either answers from the cache or calls the translator. Both paths, and
 * translator status reports, become Messages on a Handler bound to the main looper. That handler
 * updates the cache, increments and persists the quota counter, and sets the connected flag. It
 * posts a TranslateResult on EventBus for each message except the ping probe, whose outcome only
 * sets connected.
 */
package com.brarano.app.logic.translation;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.brarano.app.common.Logger;
import com.brarano.app.logic.event.BaseMessage;
import com.brarano.app.logic.translation.aws.AwsTranslator;
import com.brarano.app.logic.videogame.LocaleStore;
import com.brarano.app.logic.videogame.UserManager;
import com.brarano.app.logic.videogame.model.UserProfile;
import com.brarano.app.utils.AppPreferences;
import com.brarano.app.utils.SessionManager;
import com.brarano.app.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TranslateManager {

    /**
     * Set once in the private constructor; no other code here assigns it.
     */
    private Translator translator;

    /**
     * Created eagerly at class load, so the AwsTranslator and the main-looper Handler are built at
     * that moment.
     */
    private static TranslateManager instance = new TranslateManager();
    
    /**
     * -1 means the stored count has not been read yet; translateInternal loads it on the first
     * translation, and the handler raises it up to 10 and persists it.
     */
    private int freeTransCount = -1;
    
    /**
     * Outcome of the latest probe: true after a probe delivery, false after a probe failure or
     * cancelPending; starts false.
     */
    private boolean connected;
    
    public void setLanguage(String lang) {
        if (translator != null) {
            translator.setLanguage(lang);
        }
    }
    
    public boolean isConnected() {
        return connected;
    }
    
    /**
     * Maps the session language to the translator's code; with AwsTranslator an unmapped language
     * becomes "en".
     */
    public String getUserLanguage() {
        return translator.getLanguageCode(SessionManager.getLanguage());
    }

    public static TranslateManager getInstance() {
        return instance;
    }

    /**
     * The paid argument is handed on as free: when true, a delivered result is not counted against
     * the quota. The source is the translator's auto-detect code.
     */
    public void translate(String target, String text, boolean paid, String type) {
        translateInternal(getSourceLanguage(), target, text, paid, type);
    }

    /**
     * Sends a fixed probe text to English with the quota flag set; the handler recognises the
     * probe by its text, updates connected and posts no event.
     */
    public void pingSocket() {
        translateInternal(getSourceLanguage(), translator.getLanguageCode("en"),
                "socket_time_test", true, "3");
    }
    
    /**
     * False when the quota is used up, or when the stored language for uid equals the user's own
     * code, so no translation is needed.
     */
    public boolean canTranslate(String uid) {

        if (!hasFreeQuota()) {
            return false;
        }
        
        if (isTargetLanguage(uid)) return false;
        
        return true;
    }
    
    public boolean isTargetLanguage(String uid) {
        if (TextUtils.isEmpty(uid)) return false;
        
        String userLanguage = LocaleStore.getInstance().getLanguage(uid);
        
        String currentLang = getUserLanguage();
        // A uid with no stored language counts as English, so a user whose own code is "en" gets
        // true for every such uid.
        if (TextUtils.isEmpty(userLanguage)) {
            userLanguage = "en";
        }
        
        if (userLanguage != null && userLanguage.equals(currentLang)) return true;
        
        return false;
    }
    
    public boolean hasFreeQuota() {
        // No cached current user means no quota; recharged users are unlimited.
        UserProfile userProfile = UserManager.getInstance().getCurrentUser();
        if (userProfile == null) {
            return false;
        }
        if (userProfile.isRecharged()) {
            // 已经充值。
            Logger.debug("canFreeTrans: user is recharged.");
            return true;
        }
        Logger.debug("canFreeTrans: transCount=" + freeTransCount);
        // Others may translate while fewer than 10 are counted: 9 allows one more, 10 blocks. The
        // initial -1, before any translate call, also passes.
        if (freeTransCount < 10) {
            return true;
        }
        return false;
    }

    private String getSourceLanguage() {
        return translator.getAutoLanguage();
    }
    
    private void translateInternal(final String source, final String target, final String text,
            final boolean free, final String type) {
        
        // Lazy load of the persisted count on the first translation of the session.
        if (freeTransCount < 0) {
            freeTransCount = AppPreferences.getTransCount();
        }
        
        // The lookup uses target as given, while deliveries are stored under the resolved
        // targetLang; inner keys are original texts.
        HashMap<String, String> transMap = translationCache.get(target);
        
        if (transMap != null && transMap.containsKey(text)) {
            // A cache hit still goes through the handler with the same free flag, so it is counted
            // against the quota like a network result.
            Message msg = Message.obtain();
            msg.what = MSG_DELIVERY_TEXT;
            
            Bundle bundle = new Bundle();
            bundle.putString("text", text);
            bundle.putString("translate_text", transMap.get(text));
            bundle.putBoolean("free", free);
            bundle.putString("target", target);
            bundle.putString("type", type);
            msg.setData(bundle);
            
            mainHandler.sendMessage(msg);
            Logger.debug("translate cache matched. " + text + "-->" + transMap.get(text));
            return;
        }
        
        String targetLang;
        // An empty or null target falls back to the translator's English code.
        if (StringUtils.isEmpty(target)) {
            targetLang = translator.getLanguageCode("en");
        } else {
            targetLang = target;
        }
        
        // Both callbacks only build Messages and hand them to mainHandler, so the cache, counter
        // and connected flag change on the main looper.
        translator.translate(text, targetLang, source, new TranslateCallback() {
            
            @Override
            public void reportStatus(String text, int what) {
                Message msg = Message.obtain();
                // The translator's status code becomes the message id: -1 matches
                // MSG_NETWORK_EXCEPTION and 0 matches MSG_NETWORK_FAILED.
                msg.what = what;
                
                Bundle bundle = new Bundle();
                bundle.putString("text", text);
                bundle.putString("type", type);
                msg.setData(bundle);
                
                mainHandler.sendMessage(msg);
                
            }
            
            @Override
            public void deliverTranslation(String origin, String text) {
                Message msg = Message.obtain();
                msg.what = MSG_DELIVERY_TEXT;
                
                Bundle bundle = new Bundle();
                bundle.putString("text", origin);
                bundle.putString("translate_text", text);
                bundle.putBoolean("free", free);
                // The resolved targetLang is sent, so the handler caches the result under the code
                // the request actually used.
                bundle.putString("target", targetLang);
                bundle.putString("type", type);
                
                msg.setData(bundle);
                
                mainHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Message ids; the two failure values equal the codes AwsTranslator passes to reportStatus.
     */
    private static final int MSG_DELIVERY_TEXT = 1;
    
    private static final int MSG_NETWORK_FAILED = 0;
    
    private static final int MSG_NETWORK_EXCEPTION = -1;

    /**
     * Target language to (original text to translation); each inner map is kept at 30 entries or
     * fewer. Read in translateInternal, written only by mainHandler.
     */
    private HashMap<String, HashMap<String, String>> translationCache = new HashMap<String, HashMap<String, String>>();
    
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            Bundle data = msg.getData();

            if (data == null)
                return;
            
            String type = data.getString("type");
            String origin = null, text = null, target = null;
            TranslateResult translateResult = new TranslateResult();
            // source on the result holds the caller's type string, not a language.
            translateResult.source = type;
            
            boolean free = false;

            switch (msg.what) {
                // Non-probe failures fall through with text and target null, so nothing is cached
                // and the posted result has translated null.
                case MSG_NETWORK_EXCEPTION:
                    origin = data.getString("text");
                    if ("socket_time_test".equals(origin)) {
                        connected = false;
                        return;
                    }
                    break;
                case MSG_NETWORK_FAILED:
                    origin = data.getString("text");
                    if ("socket_time_test".equals(origin)) {
                        connected = false;
                        return;
                    }
                    break;
                case MSG_DELIVERY_TEXT:
                    origin = data.getString("text");
                    text = data.getString("translate_text");
                    free = data.getBoolean("free");
                    target = data.getString("target");
                    if ("socket_time_test".equals(origin)) {
                        connected = true;
                        return;
                    }
                    // Only non-free deliveries are counted, and the counter stops at 10. Example:
                    // count 9 and a non-free delivery gives 10, which is saved; if the current
                    // user exists and is not recharged, this result gets limitReached.
                    if (!free && freeTransCount < 10) {
                        freeTransCount++;
                        AppPreferences.setTransCount(freeTransCount);
                        UserProfile myUser = UserManager.getInstance().getCurrentUser();
                        if (freeTransCount == 10
                                && myUser != null && !myUser.isRecharged()) {
                            translateResult.limitReached = true;
                        }
                    }
                    break;

                default:
                    break;
            }
            
            // Only complete deliveries are cached.
            if (!TextUtils.isEmpty(target) && !TextUtils.isEmpty(origin) && !TextUtils.isEmpty(text)) {
                HashMap<String, String> transMap = translationCache.get(target);
                
                if (transMap == null) {
                    transMap = new HashMap<String, String>();
                    translationCache.put(target, transMap);
                }
                
                // At 30 entries one key is dropped first; HashMap iteration order is not insertion
                // order, so which key goes is unspecified. Breaking right after the remove stops
                // the loop before it continues over the changed map.
                if (transMap.size() >= 30) {
                    Set<Map.Entry<String,String>> entries = transMap.entrySet();
                    for (Map.Entry<String, String> entry : entries) {
                        transMap.remove(entry.getKey());
                        break;
                    }
                }
                
                // Removing before putting replaces any older translation of the same text.
                transMap.remove(origin);
                transMap.put(origin, text);
            }
            
            
            // Also reached on failures, so listeners get a result with translated null.
            translateResult.text = origin;
            translateResult.translated = text;
            EventBus.getDefault().post(translateResult);
        }
    };

    /**
     * Drops queued but unhandled messages of all three ids and marks the probe as disconnected;
     * translator requests already under way can still post messages afterwards.
     */
    public void cancelPending()
    {
        connected = false;
        mainHandler.removeMessages(MSG_NETWORK_EXCEPTION);
        mainHandler.removeMessages(MSG_NETWORK_FAILED);
        mainHandler.removeMessages(MSG_DELIVERY_TEXT);
    }
    
    private TranslateManager() {
        translator = new AwsTranslator();
    }
    
    /**
     * EventBus payload: text is the original, translated is null on failure, source carries the
     * caller's type, and limitReached marks the delivery that used up the free quota.
     */
    public static class TranslateResult extends BaseMessage {
        public String translated;
        public String text;
        public String source;
        public boolean limitReached;
    }
    
    
}
