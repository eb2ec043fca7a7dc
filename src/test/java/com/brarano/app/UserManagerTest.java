/*
 * Exercises the UserManager singleton against the test server used by AppTestBase: profile lookups
 * and caching, the signed-in user's profile and its saved copy, profile edits, rich flags, rank
 * data and soco numbers. Each test signs in or fetches a current profile through the base-class
 * helpers. It then triggers a request and waits with awaitUserInfo for the UserInfoEvent tagged
 * with a given message code. Because events accumulate, a test clears them before waiting for a
 * second reply with the same code.
 */
package com.brarano.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Message;

import com.brarano.app.core.MeowApp;
import com.brarano.app.logic.protocol.SocialRequests.GetUidRequest;
import com.brarano.app.logic.protocol.common.UserInfoRequests.UserInfoRequest;
import com.brarano.app.logic.protocol.common.UserInfoRequests.UserInfoResponse;
import com.brarano.app.logic.videogame.AppDataCenter;
import com.brarano.app.logic.videogame.UserManager;
import com.brarano.app.logic.videogame.VirtualCallManager;
import com.brarano.app.logic.videogame.model.UserProfile;
import com.brarano.app.net.RequestManager;
import com.brarano.app.utils.AppPreferences;

import org.junit.Test;

public class UserManagerTest extends AppTestBase {

    /**
     * Singleton, so the cache and current user seen here are the same ones every other caller in
     * the process uses.
     */
    private final UserManager users = UserManager.getInstance();

    @Test
    public void requestProfileCachesKnownUsersOnly() {
        signIn("1001");

        users.requestProfile("1002");
        UserManager.UserInfoEvent known = awaitUserInfo(81);
        // Without this, the next awaitUserInfo(81) could return the reply for 1002 instead of the
        // one for 9999.
        events.clear();
        users.requestProfile("9999");
        UserManager.UserInfoEvent unknown = awaitUserInfo(81);

        assertEquals(0, known.getResult());
        assertEquals("Bruno", users.getCachedUser("1002").getNickName());
        assertEquals("1001", AppDataCenter.getInstance().getLocalUser().getUid());
        // A uid the server does not know gives result 1 and leaves no cache entry behind.
        assertEquals(1, unknown.getResult());
        assertNull(users.getCachedUser("9999"));
    }

    @Test
    public void profileReplyWithoutDataIsAFailure() {
        fetchCurrentProfile("1001");
        MeowApp.getInstance().getSharedPreferences("meow", 0).edit()
                .putString("token", "t").putString("secret", "s").apply();
        // The reply is built by hand and passed straight to onMainThread, so no network round trip
        // is involved.
        UserInfoRequest request = new UserInfoRequest();
        request.setUid("1001");
        Bundle bundle = new Bundle();
        bundle.putSerializable("req", request);
        // An empty response carries no profile, so the reply counts as a failure and the "Alice"
        // profile from fetchCurrentProfile("1001") is kept in memory and in preferences.
        bundle.putSerializable("resp", new UserInfoResponse());
        Message msg = Message.obtain();
        msg.what = 81;
        msg.setData(bundle);

        users.onMainThread(msg);

        assertEquals(1, awaitUserInfo(81).getResult());
        assertEquals("Alice", users.getCurrentUser().getNickName());
        assertEquals("Alice", AppPreferences.getSavedUser().getNickName());
    }

    @Test
    public void firstProfileOfCurrentUserIsSavedAndAsksForRank() {
        signIn("1002");

        users.requestFirstProfile();
        awaitUserInfo(193);

        UserProfile me = users.getCurrentUser();
        assertEquals("Bruno", me.getNickName());
        assertSame(me, AppDataCenter.getInstance().getLocalUser());
        assertEquals("Bruno", AppPreferences.getSavedUser().getNickName());
        // Saving the first profile of the signed-in user posts exactly one UserChangedEvent.
        assertEquals(1, events(UserManager.UserChangedEvent.class).size());
        assertEquals(1, me.getRank());
    }

    @Test
    public void profileEditIsAppliedToCurrentProfile() {
        fetchCurrentProfile("1003");

        // Only the nickname and the gender string are given; "0" ends up as gender 0 on the
        // current profile.
        users.updateProfile("Chenny", null, "0", null);

        assertEquals(0, awaitUserInfo(20).getResult());
        assertEquals("Chenny", users.getCurrentUser().getNickName());
        assertEquals(0, users.getCurrentUser().getGender());
        assertEquals("Chenny", AppPreferences.getSavedUser().getNickName());
    }

    @Test
    public void richFlagsAreAskedForByVipUsersOnly() {
        signIn("1003");
        users.requestRichFlags(new String[] {"1001"});
        // The first request is made while 1003 is signed in; the current user is then switched to
        // 1001 before the second one.
        fetchCurrentProfile("1001");

        users.requestRichFlags(new String[] {"1002", "1003"});
        awaitUserInfo(189);

        // With 1001 current, 1002 gets flag 2, while 1003 is reported as 0.
        assertEquals(2, users.getRichFlag("1002"));
        assertEquals(0, users.getRichFlag("1003"));
        // The non-VIP request would have been answered first.
        assertEquals(3, users.getRichFlag("1001"));
    }

    @Test
    public void rankReachesProfileAndVirtualCallManager() throws Exception {
        fetchCurrentProfile("1002");

        users.sendVirtualCallRequest(true);
        awaitUserInfo(193);

        assertEquals(300, users.getCurrentUser().getScore());
        assertEquals(1, users.getCurrentUser().getRank());
        assertEquals(1, VirtualCallManager.getInstance().getRankData().getRank());

        String server = System.getProperty("brarano.server");
        // A free local port has no server behind it, so the rank request fails with result -1 and
        // the VirtualCallManager rank data is cleared.
        System.setProperty("brarano.server", "http://127.0.0.1:" + freePort());
        try {
            events.clear();
            users.sendVirtualCallRequest(true);
            assertEquals(-1, awaitUserInfo(193).getResult());
            assertNull(VirtualCallManager.getInstance().getRankData());
        } finally {
            // Restores the server property so later tests reach the real test server again.
            System.setProperty("brarano.server", server);
        }
    }

    @Test
    public void socoNumberIsSetOnProfileAndOwnOnLocalUser() {
        signIn("1001");
        users.requestProfile("1002");
        awaitUserInfo(81);

        GetUidRequest request = new GetUidRequest();
        request.setUid("1002");
        // UserManager is passed as the callback, so the reply arrives as a UserInfoEvent with code
        // 165 carrying socoNumber.
        RequestManager.getInstance().request(request, users);
        UserManager.UserInfoEvent event = awaitUserInfo(165);

        assertEquals("S-1002", event.socoNumber);
        assertEquals("S-1002", users.getCachedUser("1002").getSocoNumber());
        // A soco number for another uid must not touch the local user 1001.
        assertNull(AppDataCenter.getInstance().getLocalUser().getSocoNumber());

        events.clear();
        request.setUid("1001");
        RequestManager.getInstance().request(request, users);
        awaitUserInfo(165);
        assertEquals("S-1001", AppDataCenter.getInstance().getLocalUser().getSocoNumber());
    }

    @Test
    public void profileCacheKeepsCurrentUserWithinLimit() {
        signIn("1001");
        UserProfile me = new UserProfile();
        me.setUid("1001");
        users.cacheUser(me);

        int cached = 0;
        // Forty profiles are added after the current user's; the cache is bounded, so at most 29
        // of them survive.
        for (int i = 0; i < 40; i++) {
            UserProfile other = new UserProfile();
            other.setUid("c" + i);
            users.cacheUser(other);
        }
        for (int i = 0; i < 40; i++) {
            cached += users.getCachedUser("c" + i) == null ? 0 : 1;
        }

        // However many entries are evicted, the current user's profile stays the same object.
        assertSame(me, users.getCurrentUser());
        // The most recently cached entry, c39, is still present.
        assertNotNull(users.getCachedUser("c39"));
        assertTrue(cached <= 29);
    }
}
