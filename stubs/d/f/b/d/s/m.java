// Stand-in for Material Components' insets listener of ViewUtils.doOnApplyWindowInsets under the obfuscated name the app uses.
package d.f.b.d.s;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class m implements OnApplyWindowInsetsListener {
    private final o listener;
    private final p initialPadding;

    public m(o listener, p initialPadding) {
        this.listener = listener;
        this.initialPadding = initialPadding;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        return listener.a(view, insets, new p(initialPadding));
    }
}
