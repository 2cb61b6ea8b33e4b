/*
 * Orders locations by fix time, oldest first, so Collections.max returns the newest fix; equal
 * times compare as 0.
 */
package app.purchase;

import android.location.Location;

import java.util.Comparator;

public class LocationTimeComparator implements Comparator<Location> {
    @Override
    public int compare(Location lhs, Location rhs) {
        return lhs.getTime() < rhs.getTime() ? -1 : lhs.getTime() == rhs.getTime() ? 0 : 1;
    }

    public LocationTimeComparator(LocationTracker tracker) {}
}
