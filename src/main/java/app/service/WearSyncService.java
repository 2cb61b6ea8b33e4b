package app.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.IBinder;

import com.drabevik.treadmill.R;

import app.treadmill.db.DatabaseManager;
import app.listeners.ContextListener;

import app.imaging.util.k0;
import d.f.b.c.n.k;

/**
 * Base service that builds a client, loads app data and then calls runSync, which subclasses
 * implement.
 */
public abstract class WearSyncService extends Service implements ContextListener {
    public d.f.b.c.d.k.c client;
    public boolean foreground = false;
    public boolean started;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (client != null && client.j()) {
            client.f();
            client = null;
        }
        super.onDestroy();
    }

    public String channelId = "wear";
    @Override 
    public int onStartCommand(Intent intent, int flags, int startId) {

        // From API 26 a started service must go to the foreground with a notification, so this
        // runs before any other work.
        if (Build.VERSION.SDK_INT >= 26) {
            final Notification.Builder builder = new Notification.Builder(this, channelId);
            builder.setContentTitle(getString(R.string.updating));
            builder.setContentText(getString(R.string.updating_wear, getString(R.string.app_name)));
            builder.setSmallIcon(R.drawable.app_icon_round);
            final Notification notification = builder.build();
            startForeground(1, notification);

            final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // IMPORTANCE_NONE keeps the notification from being shown to the user.
            final NotificationChannel channel = new NotificationChannel(channelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_NONE);
            notificationManager.createNotificationChannel(channel);
        }
        d.f.b.c.d.k.c.a builder = new d.f.b.c.d.k.c.a(this);

        builder.a(k.d);
        client = builder.b();

        // Read once and passed to both k0.I and runSync.
        final int displayStyle = k0.Q(this);

        // All of this setup runs before runSync on every start command.
        DatabaseManager.getInstance().init(this);
        k0.V(((BitmapDrawable) getResources().getDrawable(R.drawable.default_avatar)).getBitmap());
        k0.I(this, displayStyle, (byte) 2);

        k0.d_4.a();

        runSync(displayStyle);

        // START_STICKY has the system recreate the service after it is killed, calling this again,
        // possibly with a null intent.
        return START_STICKY;
    }

    public abstract void runSync(int displayStyle);

    public final void stopService() {
        // From API 26 this removes the foreground notification. Older versions never entered the
        // foreground, so stopSelf ends the service there.
        if (Build.VERSION.SDK_INT >= 26) {
            stopForeground(true);
        } else {
            stopSelf();
        }
    }
}
