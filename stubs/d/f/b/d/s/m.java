// Stand-in for Material Components' insets listener of ViewUtils.doOnApplyWindowInsets under the obfuscated name the app uses.
package d.f.b.d.s;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.internal.ViewUtils;

public final class m implements OnApplyWindowInsetsListener {
    private final ViewUtils.OnApplyWindowInsetsListener listener;
    private final ViewUtils.RelativePadding initialPadding;

    public m(ViewUtils.OnApplyWindowInsetsListener listener, ViewUtils.RelativePadding initialPadding) {
        this.listener = listener;
        this.initialPadding = initialPadding;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        return listener.onApplyWindowInsets(view, insets, new ViewUtils.RelativePadding(initialPadding));
    }
}
