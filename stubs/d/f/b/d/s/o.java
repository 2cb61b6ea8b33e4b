// Stand-in for Material Components' ViewUtils.OnApplyWindowInsetsListener under the obfuscated name the app uses.
package d.f.b.d.s;

import android.view.View;

import androidx.core.view.WindowInsetsCompat;

public interface o {
    WindowInsetsCompat a(View view, WindowInsetsCompat insets, p initialPadding);
}
