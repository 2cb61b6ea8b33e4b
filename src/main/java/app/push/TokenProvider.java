/*
 * Base for classes that supply a push token, with a static instance slot, a weakly held listener
 * and a broadcast receiver that forwards "new_token" broadcasts to that listener. Subclasses
 * implement getToken; the class also offers a connectivity check and reads an interval from the
 * "prefs" preferences.
 */
package app.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drabevik.remote.Settings;

import java.lang.ref.WeakReference;

public abstract class TokenProvider {

    public static TokenProvider instance;

    public interface TokenListener {
        void onTokenReceived(String token);
        void onResponseReceived(String response);
    }

    public WeakReference<TokenListener> listener;
    public boolean registered;

    public abstract String getToken(Context context);

    /**
     * The interval is whatever Settings.getDeviceId reads from the private "prefs" file.
     */
    public long getInterval(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        return Settings.getDeviceId(prefs);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // No active network counts as unavailable; otherwise the result is whether that network is
        // currently connected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null) {
            return false;
        } else {
            return info.isConnected();
        }
    }

    public BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions are ignored; the listener gets the token first and then the response,
            // each null when its extra is absent.
            if ("new_token".equals(intent.getAction())) {
                if (listener != null) {
                    TokenListener listener1 = listener.get();
                    if (listener1 != null) {
                        listener1.onTokenReceived(intent.getStringExtra("token"));
                        listener1.onResponseReceived(intent.getStringExtra("response"));
                    }
                }
            }
        }
    };
}
