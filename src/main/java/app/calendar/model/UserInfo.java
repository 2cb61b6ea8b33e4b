package app.calendar.model;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    public long deviceId;
    public String name;
    public int album;
    public boolean pinned;
    public boolean verified;
    public String appName;
    public Bitmap thumbnail;
    public boolean cached;
    /**
     * Placeholder name only; deviceId, album and the flags stay zero or false, and appName stays
     * null.
     */
    public UserInfo() {
        this.name = "No such user";
    }

    public UserInfo(String userName, long deviceId, int album, String appName, int verified) {
        this.name = userName;
        this.deviceId = deviceId;
        this.album = album;
        // Only exactly 1 counts as verified; 0, 2 or -1 all give false.
        this.verified = verified == 1;
        this.appName = appName;
    }

    /**
     * Populates user info from JSON object.
     */
    public UserInfo(JSONObject json) throws JSONException {
        // Each get call throws JSONException on a missing key, so partial JSON fails the whole
        // constructor.
        name = json.getString("cu");
        deviceId = json.getLong("did");
        album = json.getInt("al");
        verified = json.getInt("rs") == 1;
        appName = json.getString("ap");
    }
}
