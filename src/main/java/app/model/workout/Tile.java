/*
 * Describes one achievement badge: its id, kind, sort key, title, image and lock state. Badges
 * sort in ascending order of sortKey. resolveColor looks up a color resource named after the
 * achievement id.
 */
package app.model.workout;

import android.content.Context;

import common.ui.DeviceInfo;
import app.util.AppUtils;

public class Tile implements Comparable {
    public int kind;
    public int sortKey;
    public String transitionName;
    public String imageUrl;
    public String title;
    public int achievementId;
    public boolean unlocked;

    @Override
    public int compareTo(Object o) {
        Tile tile = (Tile) o;
        // Compares rather than subtracts, so extreme sortKey values cannot overflow; sorting puts
        // the smallest sortKey first.
        return sortKey > tile.sortKey ? 1 : sortKey < tile.sortKey ? -1 : 0;
    }

    public Tile(int i) {
        achievementId = i;
        unlocked = false;
    }

    public int resolveColor(Context context) {
        // Looks up the color by its resource name in the app package; getIdentifier gives 0 when
        // no such color exists, and getColor then throws Resources.NotFoundException.
        int identifier = context.getResources().getIdentifier(AppUtils.achievementKey(achievementId), "color", "com.drabevik.treadmill");
        // Context.getColor exists from API 23; older devices fall back to the deprecated
        // Resources.getColor.
        if (DeviceInfo.getSdkVersion() >= 23) {
            return context.getColor(identifier);
        }
        return context.getResources().getColor(identifier);
    }
}
