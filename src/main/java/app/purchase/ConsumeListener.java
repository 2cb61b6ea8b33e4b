/*
 * Forwards the result of a consume request to the purchase listener that the PurchaseManager holds
 * weakly, calling onPurchased only when the result's field a is 0.
 */
package app.purchase;

/**
 * Notifies the purchase listener once a purchase has been consumed.
 */

public class ConsumeListener implements d.b.a.a.i {
    public final PurchaseManager manager;

    public ConsumeListener(PurchaseManager manager) {
        this.manager = manager;
    }

    @Override
    public void a(d.b.a.a.g_2 billingResult, String purchaseToken) {
        if (billingResult.a == 0) {
            PurchaseManager.PurchaseListener listener = manager.listenerRef.get();
            if (listener != null) {
                listener.onPurchased();
            }
        }
    }
}
