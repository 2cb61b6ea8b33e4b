/*
 * Keeps step records keyed by kind and key in an insertion-ordered list, creating a record on the
 * first lookup.
 */
package app.sync;

import android.location.Location;

import app.calendar.model.LatLng2;
import app.calendar.model.ScoreItem;

import java.util.ArrayList;

public class StepLog {

    public StepListener listener;
    public ArrayList<StepRecord> entries = new ArrayList<>();

    /**
     * Linear search over entries. A miss appends a new record with flags 0, so repeated calls for
     * the same pair return the same object.
     */
    public StepRecord findOrCreate(byte kind, int key) {
        for (StepRecord record : entries) {
            if (record.kind == kind && record.key == key) {
                return record;
            }
        }

        StepRecord newRecord = new StepRecord(kind, key, 0);
        entries.add(newRecord);
        return newRecord;
    }

    public interface StepListener {
    }

    public static class StepRecord {
        public byte kind;
        public int key;
        public int flags;
        public int steps;
        public long time;
        public Location location;
        public ArrayList<ScoreItem> pending;
        public ArrayList<LatLng2> details;

        public StepRecord(byte kind, int key, int flags) {
            this.kind = kind;
            this.key = key;
            this.flags = flags;
            this.pending = new ArrayList<>();
            // Only kind 3 records get a details list; for every other kind, details stays null.
            if (kind == 3) {
                this.details = new ArrayList<>();
            }
        }
    }
}
