/*
 * Registers a push token in the background. It takes a PushInfo from the intent, stores its token
 * in the "prefs" preferences and posts a registration request built from the token, the stored
 * device id and counter, and the PushInfo fields. The server's answer is stored, and token and
 * answer go out in a "new_token" broadcast. Nothing happens unless the network is reported
 * available. All work runs while holding the static lock, so code synchronizing on the same lock
 * never overlaps with it.
 */
package com.drabevik.remote;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import app.common.Prefs;
import app.push.HttpRequest;
import app.push.TokenProvider;
import app.util.AppUtils;

import java.io.Serializable;
import java.net.URL;

public class RegistrationService extends IntentService {
    public static final Object lock = new Object();

    public RegistrationService() {
        super("");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        Object monitor = lock;
        synchronized (monitor) {
            if (TokenProvider.isNetworkAvailable(this)) {
                Serializable extra = intent.getSerializableExtra("PushInfo");
                // A missing extra, or one of another type, ends the call with nothing stored or
                // broadcast.
                if (extra == null) {
                    return;
                }

                if (!(extra instanceof PushInfo)) {
                    return;
                }

                PushInfo info = (PushInfo) extra;
                String token = info.getToken();
                URL serverUrl = info.getServerUrl();
                SharedPreferences prefs = this.getSharedPreferences("prefs", 0);
                SharedPreferences.Editor editor = this.getSharedPreferences("prefs", 0).edit();
                // The token is saved ahead of the request, independent of what the post returns.
                editor.putString("com.drabevik.remote_token", token);
                Prefs.save(editor, true);
                // A device that never stored an id sends -1, the default in Settings.getDeviceId.
                // notA is 1 when its key was never written.
                long deviceId = Settings.getDeviceId(prefs);
                int notA = prefs.getInt("com.drabevik.remote_not_a", 1);
                HttpRequest request = new HttpRequest(token, deviceId, notA, info.getPlatform(), serverUrl, info.getAdditionalData());
                String response = AppUtils.postRemoteRequest(this, request);
                editor = this.getSharedPreferences("prefs", 0).edit();
                editor.putString("com.drabevik.registration_response", response);
                Prefs.save(editor, true);
                Intent broadcast = new Intent();
                broadcast.setAction("new_token");
                // setPackage limits the broadcast to this app's own receivers, which read the
                // "token" and "response" extras.
                broadcast.setPackage(this.getPackageName());
                broadcast.putExtra("token", token);
                broadcast.putExtra("response", response);
                this.sendBroadcast(broadcast);
            }
        }
    }
}
