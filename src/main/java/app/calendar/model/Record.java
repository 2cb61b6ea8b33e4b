package app.calendar.model;

public class Record {

    public long startMillis;
    public long endMillis;
    public String label;
    public long createdMillis;
    public boolean active;

    public Record(long startMillis, long endMillis, String label, long createdMillis) {
        // New records always start active; there is no constructor argument for it.
        this.active = true;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.label = label;
        this.createdMillis = createdMillis;
    }
}
