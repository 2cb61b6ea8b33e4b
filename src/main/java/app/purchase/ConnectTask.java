package app.purchase;

/**
 * Starts the billing connection of the owner's purchase manager again.
 */

public class ConnectTask implements Runnable {
    public final ConnectionRetry owner;

    public ConnectTask(ConnectionRetry owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Reuses the same connection listener, so a successful retry queries purchases again.
        owner.manager.billingClient.a(owner.manager.connectionListener);
    }
}
