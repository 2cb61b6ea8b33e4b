// Stand-in for Play Core's Throwable extension (addSuppressed) under the obfuscated name the app uses (Play Core (not served in 1.x)).
package d.f.b.e.a.d;

public final class z {
    public static final z a = new z();

    private z() {
    }

    /** Adds suppressed to error. */
    public void a(Throwable error, Throwable suppressed) {
        error.addSuppressed(suppressed);
    }
}
