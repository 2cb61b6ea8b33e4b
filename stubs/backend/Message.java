package backend;

/**
 * Stand-in part of the app's backend server (see BackendServer): one chat message or poke
 * ("npm" entry) as the server keeps it.
 */
public final class Message {
    public final long id;
    public final long sender;
    public final long receiver;
    public final String text;
    public final long sent;
    /** Handed to the receiver by a pull or a download. */
    public boolean delivered;
    /** Marked read by the receiver (readMessages). */
    public boolean read;

    public Message(long id, long sender, long receiver, String text, long sent) {
        this.id = id;
        this.sender = sender;
        this.receiver = receiver;
        this.text = text;
        this.sent = sent;
    }
}
