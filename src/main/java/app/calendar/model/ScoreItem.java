package app.calendar.model;

import java.util.Comparator;

public class ScoreItem {

    /**
     * Higher rank first, then higher score. Equal items fall back to name order only when both
     * have a tile; otherwise they compare as equal.
     */
    public static final Comparator<ScoreItem> ORDER = new Comparator() {
        @Override
        public int compare(Object o, Object o2) {
            ScoreItem t = (ScoreItem) o;
            ScoreItem t2 = (ScoreItem) o2;
            if (t.rank < t2.rank) {
                return 1;
            }

            if (t.rank > t2.rank) {
                return -1;
            }

            if (t.score > t2.score) {
                return -1;
            }

            if (t.score < t2.score) {
                return 1;
            }
            if (t.tile != null && t2.tile != null) {
                return t.tile.name.compareTo(t2.tile.name);
            }
            return 0;
        }
    };

    public Tile tile;
    public float score;
    public int rank;
}
