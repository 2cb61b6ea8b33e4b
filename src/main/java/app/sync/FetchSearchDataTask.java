/*
 * Posts a list of ids and a token to the server's search-data endpoint, turns the "r" array of the
 * JSON reply into UserInfo objects, and passes them to the listener. The request carries the
 * device id from the shared serverSync and the session's user token as "at". A null or empty
 * reply, or one of the strings "no_token", "no_internet" or "redirect", gives no callback. The
 * listener is also skipped when the list comes back empty.
 */
package app.sync;

import android.content.Context;

import app.calendar.model.UserInfo;
import app.imaging.util.MediaHelper;
import app.push.HttpRequest;
import app.util.AppUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FetchSearchDataTask implements Runnable {
   public final long[] ids;
   public final String token;
   public final Context context;
   public final ServerSync.ResultListener listener;
   public final ServerSync owner;

   public FetchSearchDataTask(ServerSync owner, long[] ids, String token, Context context, ServerSync.ResultListener listener) {
      this.owner = owner;
      this.ids = ids;
      this.token = token;
      this.context = context;
      this.listener = listener;
   }

   @Override
   public void run() {
      try {
         ArrayList<UserInfo> results = new ArrayList<>();
         // Any exception from building the URL, sending the request or parsing JSON is caught at
         // the end and only printed, so the listener never hears of a failure.
         URL url = new URL(ServerSync.apiUrl + "/autocomplete/searchdata");
         JSONArray array = new JSONArray();
         // With no ids the JSON array stays empty and is sent as "[]".
         if (this.ids.length > 0) {
            for (int i = 0; i < this.ids.length; i++) {
               array.put(this.ids[i]);
            }
         }

         HashMap<String, String> params = new HashMap<>();
         params.put("ft", this.token);
         params.put("ds", array.toString());
         params.put("at", MediaHelper.session.userToken);

         String response = AppUtils.postRemoteRequest(this.context,
               new HttpRequest(
                     MediaHelper.serverSync.getDeviceIdString(this.context),
                     MediaHelper.serverSync.getDeviceIdNumber(this.context),
                     1, 5, url, params));

         if (response != null && response.length() > 0 && !"no_token".equals(response) && !"no_internet".equals(response) && !"redirect".equals(response)) {
            JSONArray responseArray = new JSONObject(response).getJSONArray("r");

            for (int i = 0; i < responseArray.length(); i++) {
               JSONObject item = responseArray.getJSONObject(i);
               // A missing key or wrong type in any item throws, which drops the whole list,
               // including items parsed before it.
               results.add(new UserInfo(item.getString("cu"),
                     item.getLong("did"),
                     item.getInt("al"),
                     item.getString("ap"),
                     item.getInt("rs")));
            }

            if (results.size() > 0 && this.listener != null) {
               this.listener.onResult(results);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
