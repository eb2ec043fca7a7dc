/*
 * Checks that Robolectric creates MeowApp from the manifest, and that onCreate, when run again
 * with a user signed in, requests that user's profile.
 */
package com.brarano.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.brarano.app.core.MeowApp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MeowAppTest extends AppTestBase {

    @Test
    public void startsFromManifestAndAsksForTheSignedInUsersProfile() {
        assertSame(RuntimeEnvironment.getApplication(), MeowApp.getInstance());

        signIn("1001");
        // Called by hand because the automatic onCreate ran before signIn, so only this call sees
        // the uid.
        MeowApp.getInstance().onCreate();

        assertEquals("1001", awaitUserInfo(81).uid);
    }
}
