package app.calendar.model;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    public long deviceId;
    public String name;
    public int activityLevel;
    public boolean deletedYou;
    public boolean requestSent;
    public String avatarPath;
    public Bitmap thumbnail;
    public boolean acceptedYou;
    /**
     * Placeholder name only; deviceId, activityLevel and the flags stay zero or false, and
     * avatarPath stays null.
     */
    public UserInfo() {
        this.name = "No such user";
    }

    public UserInfo(String userName, long deviceId, int activityLevel, String avatarPath, int requestSent) {
        this.name = userName;
        this.deviceId = deviceId;
        this.activityLevel = activityLevel;
        // Only exactly 1 counts as sent; 0, 2 or -1 all give false.
        this.requestSent = requestSent == 1;
        this.avatarPath = avatarPath;
    }

    /**
     * Populates user info from JSON object.
     */
    public UserInfo(JSONObject json) throws JSONException {
        // Each get call throws JSONException on a missing key, so partial JSON fails the whole
        // constructor.
        name = json.getString("cu");
        deviceId = json.getLong("did");
        activityLevel = json.getInt("al");
        requestSent = json.getInt("rs") == 1;
        avatarPath = json.getString("ap");
    }
}
