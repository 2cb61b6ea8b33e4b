// Stand-in for the activity-name table inside Google Play services Fitness (an internal class the
// app reads under this obfuscated name; Fit is not served): index = FitnessActivities number.
package d.f.b.c.h.i;

public final class p1 {
    public static final String[] a = new String[123];

    static {
        a[0] = "in_vehicle";
        a[1] = "biking";
        a[2] = "on_foot";
        a[3] = "still";
        a[4] = "unknown";
        a[5] = "tilting";
        a[7] = "walking";
        a[8] = "running";
        a[56] = "running.jogging";
        a[57] = "running.sand";
        a[58] = "running.treadmill";
        a[93] = "walking.fitness";
        a[94] = "walking.nordic";
        a[95] = "walking.treadmill";
        a[116] = "walking.stroller";
    }
}
