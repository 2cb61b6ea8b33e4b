/*
 * Adds system-window insets to a stored padding and applies it as relative padding, mapping left
 * and right insets to start and end by layout direction.
 */
package app.ui.settings;

import android.view.View;

import androidx.core.view.WindowInsetsCompat;

import app.ui.insets.InsetsListener;
import app.ui.insets.PaddingHolder;

public class PaddingInsetsListener implements InsetsListener {
	@Override
	public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets, PaddingHolder holder) {
		// Insets are added onto the holder, so repeated calls accumulate.
		holder.bottom += insets.getSystemWindowInsetBottom();
		int due = view.getLayoutDirection();
		// Direction 1 is View.LAYOUT_DIRECTION_RTL.
		boolean rtl = due == 1;
		int inset0 = insets.getSystemWindowInsetLeft();
		int inset1 = insets.getSystemWindowInsetRight();

		// start and end swap sides in right-to-left layouts
		holder.left += rtl ? inset1 : inset0;
		holder.right += rtl ? inset0 : inset1;
		view.setPaddingRelative(holder.left, holder.top, holder.right, holder.bottom);
		// The received insets are returned unchanged.
		return insets;
	}

	public PaddingInsetsListener(BottomNavView bottomNav) {
	}
}
