/*
 * Base for a started service that syncs with a wearable. On each start it moves to the foreground
 * on API 26 and up and builds a Wearable API client. It then initializes the database and
 * MediaHelper, connects MediaHelper's listener holder, and calls the subclass's runSync with the
 * stored data source. Subclasses call stopService when they are done, and onDestroy then
 * disconnects the client.
 */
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

import app.imaging.util.MediaHelper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

public abstract class WearSyncService extends Service implements ContextListener {
    /**
     * Replaced with a new, unconnected client on every onStartCommand.
     */
    public GoogleApiClient client;
    public boolean foreground = false;
    public boolean started;
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound, only started.
        return null;
    }

    @Override
    public void onDestroy() {
        // A client that was never connected is left alone and keeps its reference.
        if (client != null && client.isConnected()) {
            client.disconnect();
            client = null;
        }
        super.onDestroy();
    }

    public String channelId = "wear";
    @Override 
    public int onStartCommand(Intent intent, int flags, int startId) {

        // NotificationChannel and the channel-aware Notification.Builder exist only from API 26.
        if (Build.VERSION.SDK_INT >= 26) {
            final Notification.Builder builder = new Notification.Builder(this, channelId);
            builder.setContentTitle(getString(R.string.updating));
            builder.setContentText(getString(R.string.updating_wear, getString(R.string.app_name)));
            builder.setSmallIcon(R.drawable.app_icon_round);
            final Notification notification = builder.build();

            final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // IMPORTANCE_MIN keeps the notification as quiet as a foreground service allows.
            final NotificationChannel channel = new NotificationChannel(channelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN);
            notificationManager.createNotificationChannel(channel);
            // The channel must exist before the service goes to the foreground.
            startForeground(1, notification);
        }
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);

        builder.addApi(Wearable.API);
        client = builder.build();

        // Read once and passed to both MediaHelper.initialize and runSync.
        final int dataSource = MediaHelper.getDataSource(this);

        DatabaseManager.getInstance().init(this);
        // The cast expects the resource to decode as a BitmapDrawable.
        MediaHelper.setDefaultAvatar(((BitmapDrawable) getResources().getDrawable(R.drawable.default_avatar)).getBitmap());
        MediaHelper.initialize(this, dataSource, (byte) 2);

        // Runs after initialize, which is given this service and the data source.
        MediaHelper.listenerHolder.connect();

        runSync(dataSource);

        // START_STICKY lets the system recreate the service after it is killed, which calls this
        // method again.
        return START_STICKY;
    }

    /**
     * Subclasses do the actual sync here. They get the data source read above and end the work
     * with stopService.
     */
    public abstract void runSync(int dataSource);

    public final void stopService() {
        // From API 26 this also removes the foreground notification. Older versions never entered
        // the foreground, so stopSelf alone ends the service there.
        if (Build.VERSION.SDK_INT >= 26) {
            stopForeground(true);
            stopSelf();
        } else {
            stopSelf();
        }
    }
}
