package testing;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * The host's part for tests under Robolectric: the backend replacement on a free port (the app is
 * pointed at it before any of its classes reads the base URL), the main looper run while the app's
 * background threads work, and the activities that the app starts, started the way Android would.
 */
public final class AppHost {
    private static BackendServer server;

    private AppHost() {
    }

    /** Starts the backend replacement once per test JVM and points the app at it. */
    public static synchronized BackendServer server() {
        if (server == null) {
            try {
                server = BackendServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("treadmill.baseUrl", server.baseUrl());
        }
        return server;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper (and its delayed tasks) for the given time, letting other threads work. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper until the condition holds; false when it still doesn't after the timeout. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            idle(50);
        }
        return true;
    }

    /** The next activity intent the app started, or null when none came within the timeout. */
    public static Intent nextStarted(long timeoutMillis) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = Shadows.shadowOf(app()).getNextStartedActivity()) != null, timeoutMillis);
        return next[0];
    }

    /** Starts an activity from an intent the app sent, as Android would: created, started, resumed, shown. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
