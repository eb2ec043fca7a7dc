/*
 * Base for the Robolectric tests. Class initialization starts two local Python servers on free
 * ports and points the app at them through system properties. Each test registers itself on
 * EventBus to record events and signs out afterwards. Helpers sign a user in, run the main looper
 * until a condition holds, and filter the recorded events by type or message id.
 */
package com.brarano.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brarano.app.logic.videogame.AppDataCenter;
import com.brarano.app.logic.videogame.UserManager;
import com.brarano.app.logic.videogame.model.UserProfile;
import com.brarano.app.utils.AppPreferences;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the two stand-ins in stubs/ once, points the app at them, and records every EventBus
 * event a test causes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static {
        try {
            // Port 0 lets the system choose; the socket is closed again so the Python server can
            // bind that port.
            int appPort = freePort();
            int translatePort = freePort();
            // Arguments after the script go to it: its port and, for the app server, the data file
            // it answers from.
            startStub(appPort, "stubs/app_server.py", String.valueOf(appPort), "stubs/data.json");
            startStub(translatePort, "stubs/translate_server.py", String.valueOf(translatePort));
            // RequestManager reads brarano.server on every post, so setting it here, before any
            // request, is enough.
            System.setProperty("brarano.server", "http://127.0.0.1:" + appPort);
            System.setProperty("brarano.translate", "http://127.0.0.1:" + translatePort);
        } catch (Exception e) {
            // Any start failure aborts class initialization, so every test of the class fails
            // rather than running without servers.
            throw new IllegalStateException(e);
        }
    }

    /**
     * A field of each test instance; JUnit builds a new instance per test, so each test starts
     * with an empty list.
     */
    protected final List<Object> events = new ArrayList<>();

    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static void startStub(int port, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of("python3"));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Kills the server when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // Up to 100 tries, 100 ms apart (about ten seconds), until the port accepts a connection.
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("stand-in did not start: " + command);
    }

    @Before
    public void registerEvents() {
        EventBus.getDefault().register(this);
    }

    @After
    public void signOut() {
        EventBus.getDefault().unregister(this);
        // Clears the current user so a later test does not start signed in.
        UserManager.getInstance().clearCurrentUser();
    }

    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    /**
     * Signs uid in as sign-in would: a saved user holding only the uid.
     */
    protected void signIn(String uid) {
        // Drops the held user first; otherwise getLocalUser would keep returning it instead of
        // reading the newly saved one.
        AppDataCenter.getInstance().clearLocalUser();
        UserProfile user = new UserProfile();
        user.setUid(uid);
        AppPreferences.saveUser(user);
    }

    /**
     * Signs uid in and waits for its profile, which makes it the current user.
     */
    protected void fetchCurrentProfile(String uid) {
        signIn(uid);
        UserManager.getInstance().requestCurrentProfile();
        awaitUserInfo(81);
        // Clearing after the profile reply leaves only the events the test itself causes.
        events.clear();
    }

    /**
     * Runs the main looper until condition holds, for 10 seconds at most.
     */
    protected void await(BooleanSupplier condition) {
        // 10,000,000,000 ns is ten seconds; nanoTime is used because it does not jump with the
        // wall clock.
        long end = System.nanoTime() + 10_000_000_000L;
        while (System.nanoTime() < end) {
            // Runs everything queued on the main looper, which Robolectric otherwise leaves
            // paused, so posts from handlers turn into recorded events.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The pause lets the executor and background looper threads make progress between
                // checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // One last check after time runs out, failing with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected <T> List<T> events(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Object event : events) {
            // isInstance also matches subclasses of type.
            if (type.isInstance(event)) {
                found.add(type.cast(event));
            }
        }
        return found;
    }

    /**
     * Waits for the UserInfoEvent of message id msgId and returns the newest.
     */
    protected UserManager.UserInfoEvent awaitUserInfo(int msgId) {
        await(() -> userInfo(msgId) != null);
        return userInfo(msgId);
    }

    private UserManager.UserInfoEvent userInfo(int msgId) {
        // Keeps overwriting, so the newest matching event wins when several share the id.
        UserManager.UserInfoEvent last = null;
        for (UserManager.UserInfoEvent event : events(UserManager.UserInfoEvent.class)) {
            if (event.getMessageId() == msgId) {
                last = event;
            }
        }
        return last;
    }
}
