package app.ui.insets;

import android.view.View;

import androidx.core.view.WindowInsetsCompat;

/**
 * Receives the window insets of a view together with a copy of the padding the view had before
 * any insets were applied, so each pass starts again from that padding.
 */
public interface InsetsListener {
	WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets, PaddingHolder holder);
}
