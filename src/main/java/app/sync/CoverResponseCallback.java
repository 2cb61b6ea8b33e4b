/*
 * Handles the Graph response for the user's cover field by reading cover.source. When that URL
 * differs from the one held in MediaHelper.session.sessionKey, it stores the URL there and in the
 * "prefs" file under "cpu". It then registers a CoverBitmapCallback for the self friend's remote
 * id and starts fetching the image.
 */
package app.sync;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import app.common.Prefs;
import app.imaging.util.MediaHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CoverResponseCallback implements GraphRequest.Callback {
	public final Activity activity;
	
	public CoverResponseCallback(FacebookLoginHelper owner, Activity act) {
		this.activity = act;
	}
	
	@Override
	public void onCompleted(GraphResponse response) {
		JSONObject obj = response.getJSONObject();
		if(obj != null) {
			try {
				// A response without a cover object or a source throws JSONException, which is
				// printed, and the callback ends with nothing changed.
				JSONObject coverObj = obj.getJSONObject("cover");
				String coverUrl = coverObj.getString("source");
				
				// Comparing with the stored URL keeps an unchanged cover from being downloaded
				// again.
				if(!coverUrl.equals(MediaHelper.session.sessionKey)) {
					PrefStore prefs = MediaHelper.session;
					Context context = activity;
					prefs.sessionKey = coverUrl;
					SharedPreferences.Editor editor = context.getSharedPreferences("prefs", 0).edit();
					editor.putString("cpu", coverUrl);
					Prefs.save(editor, true);
					
					MediaHelper.dispatcher.addBitmapRequest(MediaHelper.friendsStore.getSelfFriend().remoteId, new CoverBitmapCallback(this));
					MediaHelper.startBitmapFetch(coverUrl, MediaHelper.friendsStore.getSelfFriend().remoteId);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
