package app.calendar.model;

import java.util.Comparator;

public class ScoreItem {

    /**
     * More steps first, then more distance. Equal items fall back to name order only when both
     * have a user; otherwise they compare as equal.
     */
    public static final Comparator<ScoreItem> ORDER = new Comparator() {
        @Override
        public int compare(Object o, Object o2) {
            ScoreItem t = (ScoreItem) o;
            ScoreItem t2 = (ScoreItem) o2;
            if (t.steps < t2.steps) {
                return 1;
            }

            if (t.steps > t2.steps) {
                return -1;
            }

            if (t.distance > t2.distance) {
                return -1;
            }

            if (t.distance < t2.distance) {
                return 1;
            }
            if (t.user != null && t2.user != null) {
                return t.user.name.compareTo(t2.user.name);
            }
            return 0;
        }
    };

    public Tile user;
    public float distance;
    public int steps;
}
