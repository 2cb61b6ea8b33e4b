// Stand-in for Material Components' attach listener of ViewUtils.doOnApplyWindowInsets under the obfuscated name the app uses.
package d.f.b.d.s;

import android.view.View;

public final class n implements View.OnAttachStateChangeListener {
    @Override
    public void onViewAttachedToWindow(View view) {
        view.removeOnAttachStateChangeListener(this);
        view.requestApplyInsets();
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
    }
}
