// Stand-in for Material Components' CircularRevealWidget (with its property, evaluator and RevealInfo) under the obfuscated name the app uses.
package d.f.b.d.n;

import android.animation.TypeEvaluator;
import android.util.Property;

public interface d_2 {
    e_2 getRevealInfo();

    void setRevealInfo(e_2 revealInfo);

    /** The reveal-info property. */
    class c extends Property<d_2, e_2> {
        public static final Property<d_2, e_2> a = new c();

        private c() {
            super(e_2.class, "circularReveal");
        }

        @Override
        public e_2 get(d_2 widget) {
            return widget.getRevealInfo();
        }

        @Override
        public void set(d_2 widget, e_2 value) {
            widget.setRevealInfo(value);
        }
    }

    /** The reveal-info evaluator. */
    class b implements TypeEvaluator<e_2> {
        public static final TypeEvaluator<e_2> b = new b();

        @Override
        public e_2 evaluate(float fraction, e_2 start, e_2 end) {
            return new e_2(start.a + (end.a - start.a) * fraction, start.b + (end.b - start.b) * fraction,
                    start.c + (end.c - start.c) * fraction);
        }
    }

    /** RevealInfo: the centre and the radius. */
    class e_2 {
        public float a;
        public float b;
        public float c;

        public e_2(float centerX, float centerY, float radius) {
            this.a = centerX;
            this.b = centerY;
            this.c = radius;
        }
    }
}
