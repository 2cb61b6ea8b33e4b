package app.calendar.model;

import android.content.Context;
import android.graphics.Bitmap;

import app.util.AppUtils;

import org.json.JSONObject;

public class UserProfile {
    public long deviceId;
    public Bitmap avatar;
    public String userName;
    public String albumName;
    public int albumId;
    public boolean verified;
    public String appName;
    public boolean ready;
    public boolean favorite;

    public UserProfile(Context context, JSONObject info) {
        try {
            this.userName = info.getString("cu");
            this.verified = info.getInt("rs") == 1;
            this.deviceId = info.getLong("did");
            this.albumId = info.getInt("al");
            this.albumName = AppUtils.getActivityLevelName(context, albumId);
            this.appName = info.getString("ap");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
