package app.model.entry;

import android.graphics.Bitmap;

public class ImageEntry extends Entry {
    public boolean loaded;
    public Bitmap image;
    public boolean pressed;
    public boolean visible;

    protected ImageEntry() {
        // Type 0 with a null date; seen stays false despite the header type code.
        super(0, null);
    }
}
