/*
 * Wraps a billing client for a single in-app product. It connects on construction, checks existing
 * purchases once connected, and handles purchase updates by acknowledging and consuming that
 * product. Results reach the screen through a PurchaseListener held by a weak reference, so every
 * callback first checks that the listener still exists. The helper listener classes in this
 * package each hold the manager and read listenerRef, and SkuDetailsListener fills skuDetails.
 */
package app.purchase;

import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import d.b.a.a.a0;
import d.b.a.a.d0;
import d.b.a.a.e0;
import d.b.a.a.t;
import d.b.a.a.z;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PurchaseManager {
    /**
     * Weak, so the manager never keeps the listener alive; get() may return null in any callback.
     */
    public WeakReference<PurchaseListener> listenerRef;
    public d.b.a.a.c billingClient;
    /**
     * connecting starts true and is cleared by the first connection result, whatever its outcome.
     */
    public boolean connecting = true, adsRemoved;
    public SkuDetails skuDetails;

    public PurchaseManager(Context context, PurchaseListener listener) {
        listenerRef = new WeakReference<>(listener);
        // Java runs field initializers before the constructor body, so purchasesListener and
        // connectionListener already exist when the client is built here.
        d.b.a.a.j purchasesListener = this.purchasesListener;
        if (purchasesListener == null) {
            throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
        }
        d.b.a.a.d_2 client = new d.b.a.a.d_2(null, context, purchasesListener);
        billingClient = client;
        // connectionListener is handed to the client here, and ConnectTask hands it over again on
        // a retry.
        client.a(connectionListener);
    }

    public d.b.a.a.j purchasesListener = new d.b.a.a.j() {
        @Override
        public void a(d.b.a.a.g_2 billingResult, List<Purchase> purchases) {
            // A result whose field a is not 0, or a null purchase list, is reported through
            // onPurchaseFailed; purchases of other products are skipped.
            if (billingResult.a == 0 && purchases != null) {
                for (final Purchase purchase : purchases) {
                    if (!"com.drabevik.treadmill.noads".equals(purchase.c.optString("productId"))) {
                        continue;
                    }
                    // 4 is a pending purchase, anything else counts as purchased
                    int purchaseState = purchase.c.optInt("purchaseState", 1) != 4 ? 1 : 2;
                    // Acknowledgement is only requested for a non-pending purchase whose
                    // acknowledged flag is false; a missing flag counts as acknowledged.
                    if (purchaseState == 1 && !purchase.c.optBoolean("acknowledged", true)) {
                        final String token = purchase.a();
                        if (token == null) {
                            throw new IllegalArgumentException("Purchase token must be set");
                        }
                        // Acknowledges the purchase
                        d.b.a.a.a acknowledgeParams = new d.b.a.a.a();
                        acknowledgeParams.a = token;
                        AcknowledgeListener acknowledgeListener = new AcknowledgeListener(PurchaseManager.this);
                        d.b.a.a.d_2 client = (d.b.a.a.d_2) PurchaseManager.this.billingClient;
                        // Each failing precheck calls the listener at once with a preset result
                        // from t instead of sending the request.
                        if (!client.b()) {
                            acknowledgeListener.a(t.l);
                        } else if (TextUtils.isEmpty(acknowledgeParams.a)) {
                            d.f.b.c.h.l.a.b("BillingClient", "Please provide a valid purchase token.");
                            acknowledgeListener.a(t.i);
                        } else if (!client.m) {
                            acknowledgeListener.a(t.b);
                        } else if (client.f(
                            new d0(client, acknowledgeParams, acknowledgeListener),
                            30000L,
                            new e0(acknowledgeListener)
                        ) == null) {
                            acknowledgeListener.a(client.d());
                        }
                    }
                    // Consumption is requested for the matching purchase whatever its state,
                    // including right after an acknowledge request.
                    final String token = purchase.a();
                    if (token == null) {
                        throw new IllegalArgumentException("Purchase token must be set");
                    }
                    // Consumes the purchase
                    d.b.a.a.h_2 consumeParams = new d.b.a.a.h_2();
                    consumeParams.a = token;
                    ConsumeListener consumeListener = new ConsumeListener(PurchaseManager.this);
                    d.b.a.a.c billingClient = PurchaseManager.this.billingClient;
                    d.b.a.a.d_2 client = ((d.b.a.a.d_2) billingClient);
                    // A failed precheck reports through the consume listener and leaves the
                    // handler.
                    if (!client.b()) {
                        consumeListener.a(t.l, consumeParams.a);
                        return;
                    }
                    if (client.f(
                        new z(client, consumeParams, consumeListener),
                        30000L,
                        new a0(consumeListener, consumeParams)
                    ) == null) {
                        d.b.a.a.g_2 result = client.d();
                        consumeListener.a(result, consumeParams.a);
                    }
                    // Only the first purchase of the product is processed; the handler returns
                    // after it.
                    return;
                }
            } else {
                PurchaseListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onPurchaseFailed();
                }
            }
        }
    };
    public d.b.a.a.e_2 connectionListener = new d.b.a.a.e_2() {
        @Override
        public void a(d.b.a.a.g_2 billingResult) {
            // Cleared for every outcome, success or not.
            connecting = false;
            if (billingResult.a == 0) {
                adsRemoved = true;
                d.b.a.a.c billingClient = PurchaseManager.this.billingClient;
                d.b.a.a.d_2 client = (d.b.a.a.d_2) billingClient;
                Purchase.a result;
                if (!client.b()) {
                    result = new Purchase.a(t.l, null);
                } else if (TextUtils.isEmpty("inapp")) {
                    d.f.b.c.h.l.a.b("BillingClient", "Please provide a valid SKU type.");
                    result = new Purchase.a(t.f, null);
                } else {
                    // The purchase query runs through client.f, and its Future is waited on for up
                    // to 5000 ms. A timeout or cancellation maps to t.m and any other exception to
                    // t.j, so result is set on every path.
                    Future future = client.f(
                        new d.b.a.a.m(client, "inapp"),
                        5000L,
                        null
                    );
                    try {
                        result = (Purchase.a) future.get(5000L, TimeUnit.MILLISECONDS);
                    } catch (TimeoutException | CancellationException e) {
                        result = new Purchase.a(t.m, null);
                    } catch (Exception e) {
                        result = new Purchase.a(t.j, null);
                    }
                }
                // A null or empty list ends the check without calling the listener.
                List<Purchase> purchases = result.a;
                if (purchases != null) {
                    if (purchases.isEmpty()) {
                        return;
                    }
                    for (Purchase purchase : purchases) {
                        if (!"com.drabevik.treadmill.noads".equals(purchase.c.optString("productId"))) {
                            continue;
                        }
                        // 4 is a pending purchase, anything else counts as purchased
                        int purchaseState = purchase.c.optInt("purchaseState", 1) != 4 ? 1 : 2;
                        // Only a non-pending purchase of the product reports onPurchased; the loop
                        // stops at the first matching purchase either way.
                        if (purchaseState == 1) {
                            PurchaseListener listener = listenerRef.get();
                            if (listener != null) {
                                listener.onPurchased();
                            }
                        }
                        return;
                    }
                }
            }
        }
    };

    /**
     * onSkuDetails comes from SkuDetailsListener. onPurchased comes from the connection check, an
     * acknowledgement or a consumption. onPurchaseFailed comes from a failed purchase update.
     */
    public interface PurchaseListener {
        void onSkuDetails(SkuDetails details);

        void onPurchased();

        void onPurchaseFailed();
    }
}
