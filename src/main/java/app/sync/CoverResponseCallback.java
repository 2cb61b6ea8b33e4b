package app.sync;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.GraphResponse;

import app.imaging.util.k0;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the "me" request for fields=cover. The cover is stored and downloaded only when its
 * source URL changed.
 */
public class CoverResponseCallback implements d.d.k.c {
	public final Activity activity;
	
	public CoverResponseCallback(FacebookLoginHelper owner, Activity act) {
		this.activity = act;
	}
	
	@Override
	public void a(GraphResponse response) {
		JSONObject obj = response.b;
		if(obj != null) {
			try {
				// If "cover" or "source" is missing, a JSONException is printed and the stored
				// state is left unchanged.
				JSONObject coverObj = obj.getJSONObject("cover");
				String coverUrl = coverObj.getString("source");
				
				if(!coverUrl.equals(k0.a_4.sessionKey)) {
					UserPrefs prefs = k0.a_4;
					Context context = activity;
					prefs.sessionKey = coverUrl;
					SharedPreferences.Editor editor = context.getSharedPreferences("prefs", 0).edit();
					editor.putString("cpu", coverUrl);
					d.c.b.a.y(editor, true);
					
					k0.n.c(k0.f.a().h, new CoverBitmapCallback(this));
					k0.A(coverUrl, k0.f.a().h);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
