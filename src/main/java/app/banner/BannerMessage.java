/*
 * Data for one banner; duration is in milliseconds and defaults to ten seconds.
 */
package app.banner;

import android.graphics.Bitmap;

public class BannerMessage {

    public Bitmap image;
    public int duration = 10000;
    public String title;
    public String body;
}
