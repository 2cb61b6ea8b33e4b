/*
 * Forwards the result of an acknowledge request to the purchase listener that the PurchaseManager
 * holds weakly, calling onPurchased only when the result's field a is 0.
 */
package app.purchase;

/**
 * Notifies the purchase listener once a purchase has been acknowledged.
 */

public class AcknowledgeListener implements d.b.a.a.b {
    public final PurchaseManager manager;

    public AcknowledgeListener(PurchaseManager manager) {
        this.manager = manager;
    }

    @Override
    public void a(d.b.a.a.g_2 billingResult) {
        if (billingResult.a == 0) {
            // The listener is held through a weak reference, so it may already be gone; then
            // nothing is called.
            PurchaseManager.PurchaseListener listener = manager.listenerRef.get();
            if (listener != null) {
                listener.onPurchased();
            }
        }
    }
}
