// Stand-in for Material Components' ViewUtils.RelativePadding under the obfuscated name the app uses.
package d.f.b.d.s;

public final class p {
    public int a;
    public int b;
    public int c;
    public int d;

    public p(int start, int top, int end, int bottom) {
        this.a = start;
        this.b = top;
        this.c = end;
        this.d = bottom;
    }

    p(p other) {
        this(other.a, other.b, other.c, other.d);
    }
}
