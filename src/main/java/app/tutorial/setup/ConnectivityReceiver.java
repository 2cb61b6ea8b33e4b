/*
 * Turns connectivity broadcasts into status updates for the setup screen. The superclass handles
 * each broadcast first. Then, if a listener is set, a status runnable is posted onto the setup
 * screen's content layout: true when TokenProvider reports a network, false otherwise. The
 * listener is cast to SetupScreenActivity, so it must be one, and posting through the view runs
 * the update on the UI thread.
 */
package app.tutorial.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.push.TokenProvider;
import com.drabevik.treadmill.screens.activities.SetupScreenActivity;

public class ConnectivityReceiver extends app.purchase.ConnectivityReceiver {

    public Listener listener;


    // constructors
    public ConnectivityReceiver (boolean supportAvailable, Listener listener) {
        super(supportAvailable);

        this.listener = listener;
    }


    // BroadcastReceiver implementation
    @Override
    public void onReceive (Context context, Intent intent) {
        super.onReceive(context, intent);

        final Bundle extras = intent.getExtras();
        final boolean urgent = extras.getBoolean("noConnectivity");
        // Both branches quit early when there is no listener or its content layout is still null;
        // they differ only in the flag handed to StatusRunnable.
        if (TokenProvider.isNetworkAvailable(context)) {
            if (listener == null) return;

            final SetupScreenActivity activity = (SetupScreenActivity) listener;
            if (activity.contentLayout == null) return;

            activity.contentLayout.post(new SetupScreenActivity.StatusRunnable(activity, true));
        } else {
            if (listener == null) return;

            final SetupScreenActivity activity = (SetupScreenActivity) listener;
            if (activity.contentLayout == null) return;

            activity.contentLayout.post(new SetupScreenActivity.StatusRunnable(activity, false));
        }
    }


    // inner types
    public interface Listener {}
}
