// Stand-in for the billing library's acknowledge timeout (a Runnable) under the obfuscated name the app uses (Google Play Billing; billing is not rebuilt and answers unpaid).
package d.b.a.a;

public class e0 implements Runnable {
    private final b listener;

    public e0(b listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.a(t.m);
    }
}
