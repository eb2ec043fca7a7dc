/*
 * Drives TranslateManager against the local translation server. It covers a connection check,
 * comparison of profile languages with the device language, translation with counting and caching,
 * and the free quota for the current user. Results are read back as the TranslateResult events
 * that AppTestBase records.
 */
package com.brarano.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brarano.app.logic.translation.TranslateManager;
import com.brarano.app.logic.translation.TranslateManager.TranslateResult;
import com.brarano.app.logic.videogame.UserManager;
import com.brarano.app.utils.AppPreferences;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.util.HashSet;
import java.util.Set;

/**
 * TranslateManager keeps its counter for the whole process, so the test that uses the quota up
 * runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TranslateManagerTest extends AppTestBase {

    private final TranslateManager translations = TranslateManager.getInstance();

    /**
     * Waits for at least count results and returns the count-th, counting from 1: awaitResult(2)
     * gives the second.
     */
    private TranslateResult awaitResult(int count) {
        await(() -> events(TranslateResult.class).size() >= count);
        return events(TranslateResult.class).get(count - 1);
    }

    @Test
    public void connectionCheckSetsConnectedWithoutResult() {
        translations.pingSocket();
        await(translations::isConnected);

        // Expected to clear the connected state and post no TranslateResult.
        translations.cancelPending();

        assertFalse(translations.isConnected());
        assertTrue(events(TranslateResult.class).isEmpty());
    }

    @Test
    public void isTargetLanguageComparesProfileWithDeviceLanguage() {
        fetchCurrentProfile("1001");
        // Loads 1002's profile as well, so both users' languages are known before the checks.
        UserManager.getInstance().requestProfile("1002");
        awaitUserInfo(81);
        events.clear();

        // The test expects 1001's language to match the device's, making it a target language that
        // cannot be translated, and the reverse for 1002.
        assertTrue(translations.isTargetLanguage("1001"));
        assertFalse(translations.canTranslate("1001"));
        assertFalse(translations.isTargetLanguage("1002"));
        assertTrue(translations.canTranslate("1002"));
    }

    @Test
    public void translateDeliversCountsAndCachesReplies() {
        // Two different texts both go to the server, and their replies may arrive in either order,
        // so the results are compared as a set.
        translations.translate("fr", "hello", false, "chat");
        translations.translate("fr", "world", false, "chat");
        awaitResult(2);
        Set<String> translated = new HashSet<>();
        for (TranslateResult result : events(TranslateResult.class)) {
            translated.add(result.translated);
            assertEquals("chat", result.source);
        }
        assertEquals(Set.of("[fr] hello", "[fr] world"), translated);

        // A cache hit is queued at once, with no reply to wait for.
        translations.translate("fr", "hello", false, "chat");
        // Only the main looper is run, with no waiting, which shows that the cached reply needs no
        // network.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, events(TranslateResult.class).size());
        assertEquals("[fr] hello", events(TranslateResult.class).get(2).translated);
        // Three are counted: the two server replies and the cache hit.
        assertEquals(3, AppPreferences.getTransCount());

        // Empty text is expected to produce a result whose translated is null.
        translations.translate("fr", "", false, "chat");
        assertNull(awaitResult(4).translated);
    }

    @Test
    public void translationQuotaRunsOutForUsersWhoHaveNotRecharged() {
        fetchCurrentProfile("1003");
        TranslateResult last = null;
        // Stops at the first result with limitReached, or after ten texts.
        for (int i = 1; i <= 10 && (last == null || !last.limitReached); i++) {
            translations.translate("de", "text " + i, false, "chat");
            last = awaitResult(i);
        }

        assertTrue(last.limitReached);
        // The counter stands at 10 once the limit is reached.
        assertEquals(10, AppPreferences.getTransCount());
        assertFalse(translations.hasFreeQuota());
        // With the quota gone, 1002 is blocked even though its language differs from the device's.
        assertFalse(translations.canTranslate("1002"));

        // Free quota follows the current profile: with 1002 signed in, it is available again at
        // the same count.
        fetchCurrentProfile("1002");
        assertTrue(translations.hasFreeQuota());
    }
}
