package testing;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import com.drabevik.treadmill.App;

/**
 * The host's part for tests under Robolectric: the backend replacement on a free port (the app is
 * pointed at it before any of its classes reads the base URL), the main looper run while the app's
 * background threads work, and the activities that the app starts, started the way Android would.
 */
public final class AppHost {
    private static BackendServer server;
    private static ShadowActivity.PermissionsRequest answered;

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

    /** The texts of the shown text views under the activity's window, in drawing order. */
    public static List<String> texts(Activity activity) {
        List<TextView> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), views);
        List<String> texts = new ArrayList<>();
        for (TextView view : views) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    /** Taps the shown view that holds the text (or the nearest clickable parent), as a user would. */
    public static void tap(Activity activity, String text) {
        List<TextView> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), views);
        for (TextView view : views) {
            if (view.getText().toString().equals(text)) {
                View target = view;
                while (!target.isClickable() && target.getParent() instanceof View) {
                    target = (View) target.getParent();
                }
                target.performClick();
                idle(500);
                return;
            }
        }
        throw new AssertionError("no \"" + text + "\" shown in " + texts(activity));
    }

    /** Answers the permission request the activity made last, as a user allowing it in the system's dialog. */
    public static void allowRequested(Activity activity) {
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
        if (request != null && request != answered) {
            answered = request;
            Intent dialog = Shadows.shadowOf(activity.getApplication()).peekNextStartedActivity();
            if (dialog != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(dialog.getAction())) {
                Shadows.shadowOf(activity.getApplication()).getNextStartedActivity();
            }
            Shadows.shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
            idle(500);
        }
    }

    private static void collect(View view, List<TextView> views) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            views.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), views);
            }
        }
    }

    /**
     * The app as Android starts it, pointed at the backend replacement: its manifest's content
     * providers are created first, then the Application. robolectric.properties names it.
     */
    public static class Started extends App {
        @Override
        @SuppressWarnings("unchecked")
        public void onCreate() {
            server();
            try {
                for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                    Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    /**
     * The app on a start after its first-run setup (the data source saved and location allowed,
     * as the setup leaves them): {@code @Config(application = AppHost.SetUp.class)}.
     */
    public static class SetUp extends Started {
        @Override
        public void onCreate() {
            getSharedPreferences("prefs", MODE_PRIVATE).edit().putInt("ds", 1).commit();
            Shadows.shadowOf(this).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
            super.onCreate();
        }
    }

    /**
     * Calls the backend replacement as another device would: "index.php/" + path with the form
     * fields given as name, value pairs; returns the JSON reply.
     */
    public static JSONObject call(String path, String... fields) {
        StringBuilder body = new StringBuilder();
        try {
            for (int i = 0; i < fields.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(server().baseUrl() + "index.php/" + path).openConnection();
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
            try (Scanner reply = new Scanner(connection.getInputStream(), "UTF-8")) {
                return new JSONObject(reply.useDelimiter("\\A").next());
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Registers another device under the name (a user the app can meet); returns its "dID" and "at". */
    public static JSONObject device(String name) {
        JSONObject device = call("device/registerDevice");
        call("device/updateDevice", "dID", device.optString("dID"), "at", device.optString("at"), "cu", name);
        return device;
    }

    /** Makes the app's device and another one friends: the app sends the request, the other confirms it. */
    public static void befriend(JSONObject other) {
        String me = String.valueOf(app.imaging.util.MediaHelper.friendsStore.getSelfFriend().remoteId);
        call("friends/sendFriendRequests", "dID", me, "at", app.imaging.util.MediaHelper.session.userToken, "fr", "[{\"did\":\"" + other.optString("dID") + "\",\"rd\":\"1\"}]");
        call("friends/confirmFriendRequest", "dID", other.optString("dID"), "at", other.optString("at"), "fid", me);
    }

    /** Runs the app's pull from the server and waits until its reply is handled. */
    public static void pull(Activity activity) {
        boolean[] pulled = new boolean[1];
        app.imaging.util.MediaHelper.serverSync.pullData(activity, done -> pulled[0] = done);
        if (!waitFor(() -> pulled[0], 10000)) {
            throw new AssertionError("pull not answered");
        }
    }

    /**
     * Hands a push message to the app as the messaging library does: the service the manifest
     * names for MESSAGING_EVENT is started with the data (name, value pairs) as its extras.
     */
    public static void push(String... data) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app().getPackageName());
        android.content.pm.ServiceInfo service = app().getPackageManager().queryIntentServices(intent, 0).get(0).serviceInfo;
        intent = new Intent().setClassName(service.packageName, service.name);
        for (int i = 0; i < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        app().startService(intent);
        runServices();
        idle(300);
    }

    /**
     * Starts the set-up app from its launcher activity, then the screen that one opens (the main
     * screen), and runs the services started on the way (the push token's); returns that screen.
     */
    public static Activity startMain() {
        launch(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        Activity main = launch(nextStarted(5000));
        runServices();
        return main;
    }

    /** Runs the services the app (or a library) started so far, as Android would; returns how many. */
    @SuppressWarnings("unchecked")
    public static int runServices() {
        int count = 0;
        for (Intent intent; (intent = Shadows.shadowOf(app()).getNextStartedService()) != null; ) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                Robolectric.buildService(type, intent).create().startCommand(0, ++count);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return count;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
