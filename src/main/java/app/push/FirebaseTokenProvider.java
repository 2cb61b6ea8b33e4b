/*
 * Supplies a push token, returning the one already stored in the private "prefs" preferences and
 * only asking Firebase Instance ID for a token when none is stored.
 */
package app.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.drabevik.remote.Settings;

public class FirebaseTokenProvider extends TokenProvider {

    @Override
    public String getToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        String token = Settings.getStoredToken(prefs);
        if (token != null) {
            return token;
        }
        // A token fetched here is returned to the caller but not written back to preferences, so
        // the next call asks Firebase again.
        FirebaseInstanceId fii = FirebaseInstanceId.getInstance(FirebaseApp.getInstance());
        token = fii.getToken();
        return token;
    }
}
