package app.calendar.model;

import android.graphics.Bitmap;
import android.os.Build;

import app.imaging.util.MediaHelper;

public class Tile {
    /**
     * Built once at class load and includes the device model.
     */
    public static final String USER_AGENT = "Outwalker " + Build.MODEL;

    public String caption;
    public Bitmap image;
    public int columns;
    public int rows;
    public long lastSeen;
    public long createdAt;
    public long updatedAt;
    public long expiresAt;
    public int scale;
    public int count;
    public int state;
    public int level;
    public String title;
    public boolean locked;

    public Tile() {
        this.scale = 1;
        // lastSeen and createdAt start at -1, while updatedAt and expiresAt stay 0.
        this.lastSeen = -1;
        this.createdAt = -1;
        this.state = 0;
        this.caption = "";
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
