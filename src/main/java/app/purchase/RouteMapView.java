/*
 * Shows the step record chosen by selectedMode and selectedIndex on a map, with a placeholder
 * image shown until the map is ready. showRoute hides the map and removes the previous markers. It
 * then builds new ones from the StepLog record and posts a runnable that moves the camera and
 * swaps the map back in over the placeholder. Mode 2 builds two markers around the record's
 * location from its step count, and mode 3 builds one per detail point scaled by rank. mapView and
 * map must be assigned before showRoute is called.
 */
package app.purchase;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.RemoteException;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.drabevik.treadmill.R;

import app.calendar.model.LatLng2;
import app.display.DisplayHelper;
import app.display.ScreenMetrics;
import app.sync.StepLog;
import app.imaging.util.MediaHelper;
import d.f.b.c.i.h.a;

import java.util.ArrayList;
import java.util.List;

public class RouteMapView extends RelativeLayout {
    /**
     * Map side in pixels (200 dp), used by the zoom loop in mode 2.
     */
    public final int sizePx;
    public ImageView placeholder;
    public final Bundle savedState;
    public d.f.b.c.i.c mapView;
    public d.f.b.c.i.b map;
    public ArrayList<a> markers;
    public boolean resumed, pendingUpdate;
    public final DisplayHelper resources;

    /**
     * -1 in either selection field means nothing is selected, and showRoute then leaves only the
     * placeholder visible.
     */
    public int selectedIndex = -1;
    public byte selectedMode = -1;

    public RouteMapView(Context context, Bundle savedState, DisplayHelper resources) {
        super(context);
        this.resources = resources;
        sizePx = resources.dpToPx(200);
        this.savedState = savedState;
        markers = new ArrayList<>();
        placeholder = new ImageView(getContext());
        placeholder.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        placeholder.setImageDrawable(resources.getDrawable(R.drawable.placeholder_map));
        placeholder.setBackgroundColor(0xfff3f3f3);
        placeholder.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        addView(placeholder);
    }

    /**
     * Synchronized on this view, so two showRoute calls cannot interleave clearing and refilling
     * the markers list.
     */
    public final synchronized void showRoute() {
        // The placeholder stays visible on every early return; only the posted runnable reveals
        // the map.
        mapView.setVisibility(GONE);
        placeholder.setVisibility(VISIBLE);

        if (selectedMode == -1 || selectedIndex == -1) {
            return;
        }

        StepLog.StepRecord rec = MediaHelper.stepLog.findOrCreate(selectedMode, selectedIndex);

        for (a m : markers) {
            try {
                m.a.remove();
            } catch (RemoteException ex) {
                throw new RuntimeRemoteException(ex);
            }
        }

        // Old markers are gone from here on, even when the mode later turns out to be neither 2
        // nor 3 or the location is null.
        markers.clear();

        Runnable runnable;
        switch (selectedMode) {
            case 2: {
                final int steps = rec.steps;
                final Location loc = rec.location;
                if (loc == null) {
                    return;
                }

                final LatLng center = new LatLng(loc.getLatitude(), loc.getLongitude());

                d.f.b.c.i.h.b o = new d.f.b.c.i.h.b();
                o.c = center;
                o.d_4 = steps;
                o.g = 0x33248DE5;
                o.f = 0xFF448AFF;
                o.e = resources.dpToPx(1);
                o.i_2 = true;
                a m = this.map.a(o);
                markers.add(m);

                d.f.b.c.i.h.b o2 = new d.f.b.c.i.h.b();
                o2.c = center;
                // A tenth of the steps, capped at 75000. For example, 2000 steps give 200, while
                // 1,000,000 steps give 100,000, which is capped to 75000.
                o2.d_4 = onlyXThousand(steps * 0.1f, 75000f);
                o2.g = 0xFF448AFF;
                o2.f = Color.WHITE;
                o2.e = resources.dpToPx(1);
                o2.i_2 = true;
                a m2 = this.map.a(o2);
                markers.add(m2);

                runnable = new Runnable() {
                    @Override
                    public void run() {
                        float mapSize = sizePx;
                        // earth circumference in meters divided by the screen scale
                        float metersPerPixel = 4.0075004E07F / ScreenMetrics.density;
                        float margin = steps * 0.2F;
                        // Example with density 2 and sizePx 400: metersPerPixel starts at
                        // 20,037,502, so the product is about 8.0e9. For 1000 steps the bound is
                        // 2000 + 200 = 2200. 21 halvings leave about 3822, still above the bound,
                        // and 22 give about 1911, so zoom ends at 22.
                        int zoom = 0;
                        // zoom in until the circle plus margin fills the map
                        while (metersPerPixel * mapSize > steps * 2 + margin) {
                            metersPerPixel /= 2.0F;
                            zoom++;
                        }
                        d.f.b.c.i.a update = ((d.f.b.c.d.i) null).L(center, zoom);
                        map.getClass();
                        try {
                            map.a.K4(update.a);
                        } catch (RemoteException ex) {
                            throw new RuntimeRemoteException(ex);
                        }

                        mapView.setVisibility(VISIBLE);
                        placeholder.setVisibility(GONE);
                    }
                };
                break;
            }
            case 3: {
                List<LatLng2> details = rec.details;
                if (details != null && !details.isEmpty()) {
                    // The first detail's rank is the reference, and a point of equal rank gets
                    // 450000. Smaller ranks scale down but never go below 150000: with reference
                    // rank 10, rank 2 gives 90000, which is raised to 150000.
                    LatLng2 largestCircle = details.get(0);
                    for (LatLng2 point : details) {
                        float radius = Math.max(point.rank / (float) largestCircle.rank * 450000f, 150000f);
                        LatLng center = new LatLng(point.latitude, point.longitude);

                        d.f.b.c.i.h.b o = new d.f.b.c.i.h.b();
                        o.c = center;
                        o.g = 0xFF448AFF;
                        o.d_4 = radius;
                        o.e = 0f;
                        o.i_2 = true;
                        a m = this.map.a(o);
                        markers.add(m);
                    }
                }

                runnable = new Runnable() {
                    @Override
                    public void run() {
                        LatLng center = new LatLng(28, 5);
                        d.f.b.c.i.a zoom = ((d.f.b.c.d.i) null).L(center, 1);
                        map.getClass();
                        try {
                            map.a.K4(zoom.a);
                        } catch (RemoteException ex) {
                            throw new RuntimeRemoteException(ex);
                        }

                        mapView.setVisibility(VISIBLE);
                        placeholder.setVisibility(GONE);
                    }
                };
                break;
            }
            default:
                return;
        }

        // Posting defers the camera move and the visibility swap to the view's message queue, so
        // they run after the new markers exist.
        this.post(runnable);
    }

    /**
     * Returns perfValue when value exceeds it; otherwise value passes through unchanged.
     */
    private float onlyXThousand(float value, float perfValue) {
        return value > perfValue ? perfValue : value;
    }

}
