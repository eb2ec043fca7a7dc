/*
 * Implements Translator over the AWS Translate async client. A fixed map turns app language codes
 * into service codes, with English as the fallback for unknown ones. The client is created on
 * first use and reused for all requests. translate sends one request and maps its async outcome
 * onto the callback: a translation goes to deliverTranslation with the original text, an error
 * reports -1, and an empty result reports 0.
 */
package com.brarano.app.logic.translation.aws;

import com.amazonaws.AmazonWebServiceRequest;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.handlers.AsyncHandler;
import com.amazonaws.services.translate.AmazonTranslateAsyncClient;
import com.amazonaws.services.translate.model.TranslateTextRequest;
import com.amazonaws.services.translate.model.TranslateTextResult;
import com.brarano.app.logic.translation.TranslateCallback;
import com.brarano.app.logic.translation.Translator;

import java.util.HashMap;

public class AwsTranslator implements Translator {

    /**
     * Built by the first getClient call and kept for all later requests.
     */
    private AmazonTranslateAsyncClient client;

    /**
     * Keys are app-side codes and values the codes sent to the service; "auto" asks the service to
     * detect the source language.
     */
    private HashMap<String, String> languageMap = new HashMap<String, String>();

    public AwsTranslator() {
        populateLanguages();
    }

    /**
     * Filled once from the constructor. Most keys map to themselves; "zh_tw" maps to "zh-TW" and
     * "in", Java's older code for Indonesian, maps to "id". "fa" is put twice and the later put
     * wins, so it ends up mapped to "fa".
     */
    private void populateLanguages() {
        languageMap.put("auto", "auto");
        languageMap.put("af", "af");
        languageMap.put("sq", "sq");
        languageMap.put("am", "am");
        languageMap.put("ar", "ar");
        languageMap.put("az", "az");
        languageMap.put("bn", "bn");
        languageMap.put("bs", "bs");
        languageMap.put("bg", "bg");
        languageMap.put("zh", "zh");
        languageMap.put("zh_tw", "zh-TW");
        languageMap.put("hr", "hr");
        languageMap.put("cs", "cs");
        languageMap.put("da", "da");
        languageMap.put("fa", "fa-AF");
        languageMap.put("nl", "nl");
        languageMap.put("en", "en");
        languageMap.put("et", "et");
        languageMap.put("fi", "fi");
        languageMap.put("fr", "fr");
        languageMap.put("fr-CA", "fr-CA");
        languageMap.put("ka", "ka");
        languageMap.put("de", "de");
        languageMap.put("el", "el");
        languageMap.put("ha", "ha");
        languageMap.put("he", "he");
        languageMap.put("hi", "hi");
        languageMap.put("hu", "hu");
        languageMap.put("id", "id");
        languageMap.put("in", "id");
        languageMap.put("it", "it");
        languageMap.put("ja", "ja");
        languageMap.put("ko", "ko");
        languageMap.put("lv", "lv");
        languageMap.put("ms", "ms");
        languageMap.put("no", "no");
        languageMap.put("fa", "fa");
        languageMap.put("ps", "ps");
        languageMap.put("pl", "pl");
        languageMap.put("pt", "pt");
        languageMap.put("ro", "ro");
        languageMap.put("ru", "ru");
        languageMap.put("sr", "sr");
        languageMap.put("sk", "sk");
        languageMap.put("sl", "sl");
        languageMap.put("so", "so");
        languageMap.put("es", "es");
        languageMap.put("es-MX", "es-MX");
        languageMap.put("sw", "sw");
        languageMap.put("sv", "sv");
        languageMap.put("tl", "tl");
        languageMap.put("ta", "ta");
        languageMap.put("th", "th");
        languageMap.put("tr", "tr");
        languageMap.put("uk", "uk");
        languageMap.put("ur", "ur");
        languageMap.put("vi", "vi");
    }

    /**
     * The client and the endpoint override are set only on creation, so changing the system
     * property after the first call has no effect.
     */
    public AmazonTranslateAsyncClient getClient() {
        if (client == null) {
            AWSCredentials credentials = new AWSCredentials() {
                @Override
                public String getAWSAccessKeyId() {
                    return "YOUR_AWS_ACCESS_KEY_ID";
                }

                @Override
                public String getAWSSecretKey() {
                    return "YOUR_AWS_SECRET_KEY";
                }
            };
            
            client = new AmazonTranslateAsyncClient(credentials);
            // A setting points the client at another endpoint, such as a local stand-in.
            if (System.getProperty("brarano.translate") != null) {
                client.setEndpoint(System.getProperty("brarano.translate"));
            }
        }
        return client;
    }
    
    @Override
    public String getAutoLanguage() {
        // Returns "auto", which TranslateManager uses as the source language of every request.
        return languageMap.get("auto");
    }
    
    @Override
    public void setLanguage(String lang) {
        
    }

    @Override
    public String getLanguageCode(String lang) {
        // Unknown keys fall back to the English code, e.g. "pt_BR" returns "en"; a null key is not
        // in the map and also yields "en".
        if (languageMap.containsKey(lang)) {
            return languageMap.get(lang);
        } else {
            return languageMap.get("en");
        }
    }

    @Override
    public void translate(final String text, final String language,
            final String source, final TranslateCallback callback) {
        
        // The request is sent asynchronously; this method returns before either callback runs.
        AmazonTranslateAsyncClient client = getClient();
        
        if (client == null) return;
        
        
        TranslateTextRequest request = new TranslateTextRequest();
        // source and language go to the service as given, with no further mapping here.
        request.withText(text).withSourceLanguageCode(source)
        .withTargetLanguageCode(language);
        
        client.translateTextAsync(request, new AsyncHandler() {

            @Override
            public void onError(Exception exception) {
                if (callback != null) {
                    // -1: network exception
                    callback.reportStatus(text, -1);
                }
            }

            @Override
            public void onSuccess(AmazonWebServiceRequest request,
                    Object result) {
                // The casts rely on the SDK passing back the same TranslateTextRequest and a
                // TranslateTextResult.
                handleResult((TranslateTextRequest)request, (TranslateTextResult)result);
                
            }
            
            public void handleResult(TranslateTextRequest request, TranslateTextResult result) {
                // A null result or null translated text counts as no translation and is reported
                // as 0, which TranslateManager reads as MSG_NETWORK_FAILED.
                if (result != null && result.getTranslatedText() != null) {
                    if (callback != null) {
                        // Passes the captured original text, so the manager keys its cache on
                        // exactly what the caller sent.
                        callback.deliverTranslation(text, result.getTranslatedText());
                    }
                } else {
                    if (callback != null) {
                        // 0: no translation returned
                        callback.reportStatus(text, 0);
                    }
                }
            }
        });


    }
    
    
}
