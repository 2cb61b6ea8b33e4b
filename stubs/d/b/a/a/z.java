// Stand-in for the billing library's consume request (a Callable) under the obfuscated name the app uses: the purchase is no longer owned (Google Play Billing; billing is not rebuilt and answers unpaid).
package d.b.a.a;

public class z implements java.util.concurrent.Callable<Void> {
    private final d_2 client;
    private final h_2 params;
    private final i listener;

    public z(d_2 client, h_2 params, i listener) {
        this.client = client;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public Void call() {
        client.consume(params.a);
        client.post(new Runnable() {
            @Override
            public void run() {
                listener.a(t.k, params.a);
            }
        });
        return null;
    }
}
