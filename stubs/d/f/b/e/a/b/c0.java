// Stand-in for a Play Core component holder under the obfuscated name the app uses (Play Core (not served in 1.x)).
package d.f.b.e.a.b;

public final class c0 {
    final b2 module;

    public c0(b2 module) {
        this.module = module;
    }
}
