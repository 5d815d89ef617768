/*
 * Base class for the app's Robolectric tests, sharing a local BackendServer and the app's
 * SharedPreferences with each subclass. Before each test it starts the server on a port read back
 * from the server, sends the JVM's HTTP traffic through it, registers the Firebase and Facebook
 * init providers and opens the preferences. After each test it stops the server and tears Glide
 * down. The static helpers drive the paused main looper, poll conditions, press views and read the
 * queue of started activities. The instance helpers seed backend users, search the requests the
 * backend recorded and mark a user as logged in.
 */
package com.zenvolix.babaprayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.provider.FirebaseInitProvider;
import com.zenvolix.babaprayer.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** The host's part: the manifest's init providers, and the backend stand-in as the HTTP proxy. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Created anew for each test, so users, OTPs, donations and requests from one test never reach
     * the next.
     */
    protected BackendServer backend;
    protected SharedPreferences prefs;

    @Before
    public void startHost() throws Exception {
        // Port 0 is passed in, so the real port must come from port() once the server has started.
        backend = new BackendServer(0, Paths.get("stubs"));
        backend.start();
        // These properties steer only plain http connections made through the JVM's URL stack, so
        // the app's http addresses reach the local server rather than the network.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        // Each provider is registered under the authority the app's manifest gives it, so the SDK
        // is set up before any activity or service in a test uses it.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.zenvolix.babaprayer.firebaseinitprovider");
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.zenvolix.babaprayer.FacebookInitProvider");
        // Mode 0 is a private file. The name has to match the one the app reads, or seeded keys
        // such as UserId would go unseen.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Baba_PrfValues", 0);
    }

    /** Glide's singleton would otherwise serve a later test's images from this one's caches. */
    @After
    public void stopHost() {
        backend.stop();
        Glide.tearDown();
    }

    /** Runs the main thread, frames included. */
    protected static void idle() {
        // Each call moves the looper's clock forward 20 ms and runs whatever falls due in that
        // span, so work posted with a longer delay needs several calls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Runs the main thread until the condition holds, for 20 seconds at most. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline uses wall-clock time because background threads, such as network replies,
        // run in real time, not on the looper's clock.
        long end = System.currentTimeMillis() + 20000;
        // The looper is idled before each check so that replies delivered to the main thread are
        // handled before the condition is read.
        for (idle(); !condition.getAsBoolean(); idle()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The real sleep gives background threads time to finish a request between polls.
            Thread.sleep(10);
        }
    }

    /**
     * Text is set directly, with no key events and no idle, so any posted reaction to it runs only
     * at the next idle.
     */
    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * The idle lets listeners that post work, such as dialogs or fragment changes, finish before
     * the test asserts.
     */
    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Each call removes the oldest recorded start from the queue, so a second call returns the
     * next intent, or null once none are left.
     */
    protected static Intent nextActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the app to start the given activity, passing over others it starts first. */
    protected static Intent started(Class<? extends Activity> activity) throws InterruptedException {
        // A one-slot array lets the lambda store the intent it removed, since captured locals must
        // be effectively final.
        Intent[] next = new Intent[1];
        // Intents with no component, such as implicit ones, are skipped and removed too, because
        // every poll takes one intent off the queue.
        waitFor(() -> (next[0] = nextActivity()) != null && next[0].getComponent() != null
                && next[0].getComponent().getClassName().equals(activity.getName()));
        return next[0];
    }

    protected void registered(String mobile, String email) {
        Map<String, String> user = new HashMap<>();
        // Key and value pairs in a flat array, read two at a time below. Every seeded user gets
        // auth_id 7.
        String[] fields = {"auth_id", "7", "mobile", mobile, "fcm_token", "", "name", "Ravi Kumar", "email", email, "role", "user", "profile_image", ""};
        for (int i = 0; i < fields.length; i += 2) {
            user.put(fields[i], fields[i + 1]);
        }
        // Users are keyed by mobile number, which is how the login tests look them up.
        backend.users.put(mobile, user);
    }

    protected boolean requested(String... parts) {
        // The list's lock is held for the whole scan, since a stream does not take it by itself.
        synchronized (backend.requests) {
            // True when one recorded request contains every given part, not when the parts are
            // spread across several requests.
            return backend.requests.stream().anyMatch(request -> Arrays.stream(parts).allMatch(request::contains));
        }
    }

    protected static MainActivity mainWithPage(int navId) {
        // setup() runs create, start and resume before the menu item is chosen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(navId, 0);
        idle();
        return main;
    }

    /** The page the main screen shows. */
    protected static Fragment page(MainActivity main) {
        // Whatever fragment sits in the content_main container at that moment, or null if there is
        // none.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    protected void logIn(String userId, String firstName) {
        // This has to run before the activity is built, since the screens read these keys as they
        // start.
        prefs.edit().putString("UserId", userId).putString("FirstName", firstName).putBoolean("LoggedIn", true).apply();
    }
}
