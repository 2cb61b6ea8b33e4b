/*
 * Posts a logout request with a fixed id of 0 and the session user token, using the device id from
 * the shared serverSync. Only a JSON reply whose "ec" is 0 clears segment flag 6 in the session
 * and the owner's friendsRefreshPending. Any other reply, a returned status string or a parse
 * error leaves both unchanged, and no caller is told.
 */
package app.sync;

import android.content.Context;

import app.imaging.util.MediaHelper;
import app.push.HttpRequest;
import app.util.AppUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutTask implements Runnable {
   public final ServerSync owner;
   public final Context context;

   public LogoutTask(ServerSync owner, Context context) {
      this.owner = owner;
      this.context = context;
   }

   @Override
   public void run() {
      URL url = null;
      try {
         // A malformed URL is only printed, and the request is still sent with a null URL.
         url = new URL(ServerSync.apiUrl + "/facebooklogin/logout");
      } catch (MalformedURLException e) {
         e.printStackTrace();
      }

      HashMap<String, String> body = new HashMap<>();
      body.put("fbid", String.valueOf(0));
      body.put("at", MediaHelper.session.userToken);

      String response = AppUtils.postRemoteRequest(this.context, new HttpRequest(
            MediaHelper.serverSync.getDeviceIdString(this.context),
            MediaHelper.serverSync.getDeviceIdNumber(this.context),
            1, 5, url, body));

      boolean success = false;
      if ((response != null) && (response.length() > 0) && !"no_token".equals(response) && !"no_internet".equals(response) && !"redirect".equals(response)) {
         try {
            if (new JSONObject(response).getInt("ec") == 0) {
               success = true;
            }
         } catch (JSONException e) {
            e.printStackTrace();
         }
      }

      if (success) {
         MediaHelper.session.setSegmentFlag6(this.context, false);
         this.owner.friendsRefreshPending = false;
      }
   }
}
