/*
 * Sets a tile's loaded bitmap as the round image of its CompoundAdView. Locked tiles are shown in
 * grayscale and put on a hardware layer, or on the drawing cache where View.setLayerType cannot be
 * found.
 */
package app.feed;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.View;

import app.calendar.CompoundAdView;
import app.display.DisplayHelper;
import app.imaging.BitmapCallback;
import app.imaging.util.MediaHelper;
import app.model.workout.Tile;

import java.lang.reflect.Method;

public class RoundImageCallback implements BitmapCallback {
    public final Tile tile;
    public final CompoundAdView view;

    public RoundImageCallback(AchievementAdapter achievementAdapter, Tile tile, CompoundAdView compoundAdView) {
        this.tile = tile;
        view = compoundAdView;
    }

    @Override
    public void onBitmapLoaded(Bitmap originalBipmap) {
        // Unlocked tiles show the bitmap as loaded. Only locked tiles get the runningTasks
        // transform and a layer.
        if (tile.unlocked) {
            view.setRoundImage(originalBipmap);
        } else {
            // Converts the bitmap to grayscale before it reaches the view.
            view.setRoundImage(MediaHelper.toGrayscale(originalBipmap));
            // Looks up View.setLayerType once by reflection; falls back to the drawing cache
            if (!DisplayHelper.setLayerTypeChecked) {
                // The flag is set before the lookup, so a failed lookup is never retried; the
                // method stays null and every later locked tile takes the drawing-cache path.
                DisplayHelper.setLayerTypeChecked = true;
                try {
                    DisplayHelper.setLayerTypeMethod = View.class.getMethod("setLayerType", int.class, Paint.class);
                } catch (Exception e) {
                }
            }
            // The Method is held in static DisplayHelper fields, so one lookup serves every
            // callback.
            Method method = DisplayHelper.setLayerTypeMethod;
            if (method != null) {
                try {
                    // 2 = hardware layer
                    method.invoke(view, 2, null);
                } catch (Exception e) {
                }
            } else {
                view.setDrawingCacheEnabled(true);
            }
        }
    }
}
