// Stand-in for com.android.billingclient.api.BillingClientImpl (Google Play Billing; billing is not
// rebuilt), with the members the app's copy of the library uses. It connects at once and answers
// unpaid: no product is owned and no purchase can be made. Only test code may mark a product as
// owned, through testOwnedProducts.
package com.android.billingclient.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public class BillingClientImpl extends d.b.a.a.c {
    /** Product ids owned (paid). For tests alone; empty everywhere else. */
    public static final Set<String> testOwnedProducts = ConcurrentHashMap.newKeySet();

    /** The library version. */
    public final String b = "3.0.3";
    public final Context e;
    /** Features the store supports: subscriptions, their update, extra buy parameters ... */
    public boolean i = true, j = true, l = true, m = true, o = true, p = true, q = true;
    /** Routes purchase updates to the app's listener. */
    public final Broadcasts d_4;

    private volatile boolean ready;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "billing");
            thread.setDaemon(true);
            return thread;
        }
    });

    protected BillingClientImpl(Context context, final d.b.a.a.j listener) {
        this.e = context;
        this.d_4 = new Broadcasts(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                listener.a(billingResult, purchases);
            }
        });
    }

    /** startConnection: ready at once, told on the main thread. */
    @Override
    public void a(final d.b.a.a.e_2 listener) {
        ready = true;
        post(new Runnable() {
            @Override
            public void run() {
                listener.a(d.b.a.a.t.k);
            }
        });
    }

    /** isReady. */
    public boolean b() {
        return ready;
    }

    public boolean isReady() {
        return ready;
    }

    /** executeAsync: runs the request off the main thread; onTimeout runs if it takes too long. */
    public Future<?> f(Callable<?> request, long timeoutMillis, final Runnable onTimeout) {
        final Future<?> future = executor.submit(request);
        if (onTimeout != null) {
            main.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!future.isDone()) {
                        future.cancel(true);
                        onTimeout.run();
                    }
                }
            }, timeoutMillis);
        }
        return future;
    }

    public Future<?> executeAsync(Callable<?> request, long timeoutMillis, Runnable onTimeout) {
        return f(request, timeoutMillis, onTimeout);
    }

    /** The result when a request could not be queued. */
    public BillingResult d() {
        return d.b.a.a.t.l;
    }

    public BillingResult getNullFutureResult() {
        return d();
    }

    /** Tells the app's purchases listener of a result, on the main thread. */
    public void e(final BillingResult billingResult) {
        post(new Runnable() {
            @Override
            public void run() {
                d_4.b.a_4.onPurchasesUpdated(billingResult, null);
            }
        });
    }

    public void post(Runnable runnable) {
        main.post(runnable);
    }

    /** The owned purchases (none, unless a test marked a product as owned). */
    public List<Purchase> ownedPurchases() {
        List<Purchase> purchases = new ArrayList<>();
        for (String productId : testOwnedProducts) {
            try {
                purchases.add(new Purchase(new JSONObject().put("productId", productId).put("purchaseState", 0)
                        .put("acknowledged", true).put("purchaseToken", "token:" + productId).toString()));
            } catch (JSONException ex) {
                throw new IllegalStateException(ex);
            }
        }
        return purchases;
    }

    /** A consumed purchase is no longer owned. */
    public void consume(String purchaseToken) {
        if (purchaseToken != null && purchaseToken.startsWith("token:")) {
            testOwnedProducts.remove(purchaseToken.substring("token:".length()));
        }
    }

    /** The store's answer to a buy-intent request: billing is unavailable. */
    public static Bundle unavailable() {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 3);
        answer.putString("DEBUG_MESSAGE", "Billing is unavailable");
        return answer;
    }

    public static final class Broadcasts {
        public final Receiver b;

        Broadcasts(PurchasesUpdatedListener listener) {
            this.b = new Receiver(listener);
        }
    }

    public static final class Receiver {
        public final PurchasesUpdatedListener a_4;

        Receiver(PurchasesUpdatedListener listener) {
            this.a_4 = listener;
        }
    }
}
