/*
 * Sends the given location to the server's location-change endpoint. When the reply's "ec" field
 * is 0, it stores latitude, longitude and fix time in the "prefs" shared preferences and clears
 * serverSync.friendsRefreshPending. The device token and id come from stored preferences, not from
 * serverSync. The listener, if set, always gets the outcome, which is false on any failure.
 */
package app.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import app.common.Prefs;
import app.imaging.util.MediaHelper;
import app.listeners.ToggleListener;
import app.push.HttpRequest;
import app.util.AppUtils;

import com.drabevik.remote.Settings;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationUpdateTask implements Runnable {
   public final ServerSync serverSync;
   public final Location location;
   public final Context context;
   public final ToggleListener listener;

   public LocationUpdateTask(ServerSync serverSync, Location location, Context context, ToggleListener listener) {
      this.serverSync = serverSync;
      this.location = location;
      this.context = context;
      this.listener = listener;
   }

   @Override
   public void run() {
      URL url = null;
      try {
         // If the URL cannot be built, the error is only printed and the request still goes ahead
         // with a null URL.
         url = new URL(ServerSync.apiUrl + "/device/locationChange");
      } catch (MalformedURLException e) {
         e.printStackTrace();
      }

      HashMap<String, String> body = new HashMap<>();
      body.put("l", String.valueOf(this.location.getLatitude()));
      body.put("ln", String.valueOf(this.location.getLongitude()));
      body.put("at", MediaHelper.session.userToken);

      SharedPreferences tokenPrefs = Prefs.getPrefs(this.context);
      String token = Settings.getStoredToken(tokenPrefs);
      long deviceId = Settings.getDeviceId(tokenPrefs);
      String response = AppUtils.postRemoteRequest(this.context,
            new HttpRequest(token, deviceId, 1, 5, url, body));

      boolean success = false;
      // The strings postRemoteRequest returns in place of a reply count as failure. So does a
      // reply that is not JSON or has no integer "ec".
      if (response != null && response.length() > 0 && !"no_token".equals(response) && !"no_internet".equals(response) && !"redirect".equals(response)) {
         try {
            if (new JSONObject(response).getInt("ec") == 0) {
               success = true;
            }
         } catch (JSONException e) {
            e.printStackTrace();
         }
      }

      if (success) {
         SharedPreferences.Editor editor = this.context.getSharedPreferences("prefs", 0).edit();
         // Coordinates are narrowed from double to float when stored, which keeps only about seven
         // significant digits.
         editor.putFloat("treadmill_location_lat", (float)this.location.getLatitude());
         editor.putFloat("treadmill_location_lon", (float)this.location.getLongitude());
         editor.putLong("treadmill_location_time", this.location.getTime());
         Prefs.save(editor, true);
         this.serverSync.friendsRefreshPending = false;
      }

      if (this.listener != null) {
         this.listener.onToggle(success);
      }
   }
}
