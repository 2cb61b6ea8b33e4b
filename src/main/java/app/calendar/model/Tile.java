package app.calendar.model;

import android.graphics.Bitmap;
import android.os.Build;

import app.imaging.util.MediaHelper;

public class Tile {
    /**
     * Built once at class load and includes the device model.
     */
    public static final String USER_AGENT = "Outwalker " + Build.MODEL;

    public String name;
    public Bitmap image;
    public int version;
    public int friendsCount;
    public long localId;
    public long syncDate;
    public long requestDate;
    public long remoteId;
    public int activityLevel;
    public int unreadMessages;
    public int state;
    public int level;
    public String avatarPath;
    public boolean locked;

    public Tile() {
        this.activityLevel = 1;
        // localId and syncDate start at -1, while requestDate and remoteId stay 0.
        this.localId = -1;
        this.syncDate = -1;
        this.state = 0;
        this.name = "";
    }

    public Bitmap getImage() {
        // Falls back to the shared MediaHelper.defaultAvatar; use hasImage to tell whether
        // this tile has its own image.
        return this.image == null ? MediaHelper.defaultAvatar : this.image;
    }

    public boolean hasImage() {
        return image != null;
    }
}
