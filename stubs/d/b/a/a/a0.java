// Stand-in for the billing library's consume timeout (a Runnable) under the obfuscated name the app uses (Google Play Billing; billing is not rebuilt and answers unpaid).
package d.b.a.a;

public class a0 implements Runnable {
    private final i listener;
    private final h_2 params;

    public a0(i listener, h_2 params) {
        this.listener = listener;
        this.params = params;
    }

    @Override
    public void run() {
        listener.a(t.m, params.a);
    }
}
