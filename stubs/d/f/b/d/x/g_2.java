// Stand-in for Material Components' MaterialShapeDrawable under the obfuscated name the app uses, with the state members the app's copy of MaterialShapeUtils reads.
package d.f.b.d.x;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class g_2 extends Drawable {
    /** The drawable's state. */
    public final b c_3 = new b();

    /** Recomputes the shadow from the elevations. */
    public void w() {
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static final class b {
        /** The elevation overlay provider. */
        public d.f.b.d.p.a b;
        /** The parent's absolute elevation. */
        public float n;
        /** The elevation. */
        public float o;
    }
}
