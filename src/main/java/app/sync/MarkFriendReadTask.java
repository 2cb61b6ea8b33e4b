/*
 * Tells the server that messages from one friend have been read, sending the friend id, the
 * current time in milliseconds and the session token to /friends/readMessages. The request is
 * built with the owner's device token and interval and is handed to AppUtils.postRemoteRequest.
 */
package app.sync;

import android.content.Context;

import app.imaging.util.MediaHelper;
import app.push.HttpRequest;
import app.util.AppUtils;

import java.net.URL;
import java.util.HashMap;

public class MarkFriendReadTask implements Runnable {
    public final ServerSync owner;
	public final long userId;
	public final Context context;

	@Override
	public void run() {
		URL url = null;
		// If the URL cannot be built, the error is printed and no request is made.
		try{ url = new URL(ServerSync.apiUrl + "/friends/readMessages"); } catch(Exception e){ e.printStackTrace(); }

		if(url != null){
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("fid", String.valueOf(userId));
			params.put("rd", String.valueOf(System.currentTimeMillis()));
			params.put("at", MediaHelper.session.userToken);

			AppUtils.postRemoteRequest(context, new HttpRequest(owner.deviceIdProvider.getToken(context),
                                                                owner.deviceIdProvider.getInterval(context),
					1, 5, url, params));
		}
	}

	public MarkFriendReadTask(ServerSync owner, final long userId, final Context context) {
		this.owner = owner;
		this.userId = userId;
		this.context = context;
	}
}
