package app.ui.settings;

import android.content.Context;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.ui.insets.InsetsListener;
import app.ui.insets.PaddingHolder;

/**
 * Bottom navigation bar whose item taps go through NavItemListener, which reads the listeners
 * kept here. System-window insets are added to its padding by PaddingInsetsListener.
 */
public class BottomNavView extends BottomNavigationView {
	public BottomNavItemListener itemListener;
	public OnNavigationItemReselectedListener itemSelectedCallback;

	public BottomNavView(Context context) {
		super(context);
		((MenuBuilder) getMenu()).setCallback(new NavItemListener(this));

		final InsetsListener insetsListener = new PaddingInsetsListener(this);
		// The padding before any insets. Each pass gets a fresh copy, so insets are not added twice.
		final int start = getPaddingStart(), top = getPaddingTop(), end = getPaddingEnd(), bottom = getPaddingBottom();
		ViewCompat.setOnApplyWindowInsetsListener(this, new androidx.core.view.OnApplyWindowInsetsListener() {
			@Override
			public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
				return insetsListener.onApplyWindowInsets(v, insets, new PaddingHolder(start, top, end, bottom));
			}
		});
	}

	/**
	 * The listener must be a BottomNavItemListener, which NavItemListener hands each selection to.
	 */
	@Override
	public void setOnNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
		super.setOnNavigationItemSelectedListener(listener);
		itemListener = (BottomNavItemListener) listener;
	}

	@Override
	public void setOnNavigationItemReselectedListener(OnNavigationItemReselectedListener listener) {
		super.setOnNavigationItemReselectedListener(listener);
		itemSelectedCallback = listener;
	}

	public interface BottomNavItemListener extends OnNavigationItemSelectedListener {}
}
