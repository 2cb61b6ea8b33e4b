/*
 * Text record sent from one id to another, with its creation time. Every new record starts active.
 */
package app.calendar.model;

public class Record {

    public long senderId;
    public long receiverId;
    public String text;
    public long createdMillis;
    public boolean active;

    public Record(long senderId, long receiverId, String text, long createdMillis) {
        this.active = true;
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.text = text;
        this.createdMillis = createdMillis;
    }
}
