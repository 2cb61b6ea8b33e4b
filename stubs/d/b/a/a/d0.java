// Stand-in for the billing library's acknowledge request (a Callable) under the obfuscated name the app uses (Google Play Billing; billing is not rebuilt and answers unpaid).
package d.b.a.a;

public class d0 implements java.util.concurrent.Callable<Void> {
    private final d_2 client;
    private final a params;
    private final b listener;

    public d0(d_2 client, a params, b listener) {
        this.client = client;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public Void call() {
        client.post(new Runnable() {
            @Override
            public void run() {
                listener.a(t.k);
            }
        });
        return null;
    }
}
