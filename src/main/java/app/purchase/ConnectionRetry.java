package app.purchase;

/**
 * Holds the purchase manager whose billing connection a ConnectTask starts again.
 */
public class ConnectionRetry {
    public final PurchaseManager manager;

    public ConnectionRetry(PurchaseManager manager) {
        this.manager = manager;
    }
}
