/*
 * Builds a profile from a JSON object's "cu", "rs", "did", "al" and "ap" keys, turning the level
 * into a display name through the Context.
 */
package app.calendar.model;

import android.content.Context;
import android.graphics.Bitmap;

import app.util.AppUtils;

import org.json.JSONObject;

public class UserProfile {
    public long deviceId;
    public Bitmap avatar;
    public String userName;
    public String activityLevelName;
    public int activityLevel;
    public boolean requestSent;
    public String avatarPath;
    public boolean acceptedYou;
    public boolean deletedYou;

    public UserProfile(Context context, JSONObject info) {
        try {
            this.userName = info.getString("cu");
            this.requestSent = info.getInt("rs") == 1;
            this.deviceId = info.getLong("did");
            this.activityLevel = info.getInt("al");
            this.activityLevelName = AppUtils.getActivityLevelName(context, activityLevel);
            this.avatarPath = info.getString("ap");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
