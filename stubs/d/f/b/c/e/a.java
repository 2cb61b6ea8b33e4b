// Stand-in for Google Play services' deferred lifecycle helper of a map view (an obfuscated
// internal class whose members the app's map code uses; Maps is a renderer: not rebuilt). A
// lifecycle step runs on the delegate, which the first step creates.
package d.f.b.c.e;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.LinkedList;

public abstract class a {
    public c a;
    public LinkedList<a_2> c = new LinkedList<>();

    /** Runs the step on the delegate, creating the delegate first when there is none. */
    public void b(Bundle savedState, a_2 step) {
        if (a == null) {
            c.add(step);
            a = createDelegate();
            while (!c.isEmpty()) {
                c.removeFirst().b(a);
            }
        } else {
            step.b(a);
        }
    }

    protected abstract c createDelegate();

    /** Says in the view that the map can't be shown. */
    public static void a(FrameLayout frameLayout) {
        TextView message = new TextView(frameLayout.getContext());
        message.setText("This app won't run without Google Play services.");
        frameLayout.addView(message);
    }

    /** One lifecycle step (create, resume ...). */
    public interface a_2 {
        int getState();

        void b(c delegate);
    }
}
