/*
 * Tracks whether the device has a connected network from connectivity broadcasts. On a change from
 * disconnected to connected, it starts the sync work that ServerSync has marked as pending. The
 * connected flag keeps the last known state, so repeated broadcasts while already online trigger
 * nothing. checkState lets the owner set the flag directly.
 */
package app.purchase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import app.sync.ServerSync;
import app.imaging.util.MediaHelper;

public class ConnectivityReceiver extends BroadcastReceiver {
    public boolean connected;

    public ConnectivityReceiver(boolean connected) {
        this.connected = connected;
    }

    /**
     * Sets the known state without a broadcast, for the time the receiver was not registered.
     */
    public void checkState(boolean connected) {
        this.connected = connected;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // A broadcast flagged with no connectivity clears the state. Otherwise the active network
        // decides, and a missing active network leaves the flag unchanged.
        if (!extras.getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY)) {
            ConnectivityManager cmgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cmgr.getActiveNetworkInfo();
            if (activeNetwork != null) {
                boolean isConnected = activeNetwork.isConnected();
                // Only the change from false to true runs the pending work; for example, two
                // connected broadcasts in a row start it once.
                if (isConnected && !connected) {
                    connected = true;
                    ServerSync serverSync = MediaHelper.serverSync;
                    if (serverSync.chatSyncPending) {
                        serverSync.pullData(context, null);
                    }
                    if (serverSync.syncPending) {
                        serverSync.updateDevice(context);
                    }
                }
            }
        } else {
            connected = false;
        }
    }
}
