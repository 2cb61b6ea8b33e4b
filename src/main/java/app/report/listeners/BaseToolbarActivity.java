/*
 * Base screen that builds its whole layout in code: a full-size relative layout with an app bar
 * pinned to the top and a thin indeterminate progress bar over its top edge. Once the window is
 * attached, it calls the subclass's loadData. contentLayout and toolbar point to the same objects
 * as rootLayout and appBar. The progress bar starts hidden, and the home item acts as back.
 */
package app.report.listeners;

import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.drabevik.treadmill.R;

import app.calendar.FriendsToolbar;
import app.navigation.AppNavigator;
import app.display.DisplayHelper;
import common.ui.DeviceInfo;

public abstract class BaseToolbarActivity
		extends AppCompatActivity {
	public DisplayHelper config;
	public RelativeLayout rootLayout;
	public FriendsToolbar appBar;
	/** Other names of rootLayout and appBar that the screens read. */
	public RelativeLayout contentLayout;
	public FriendsToolbar toolbar;
	public ProgressBar progressBar;

	/**
	 * Runs from a post queued in onAttachedToWindow, so every view built in onCreate already
	 * exists when it is called.
	 */
	public abstract void loadData();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// dpToPx below depends on this helper, so it must be assigned before any layout params are
		// built.
		config = AppNavigator.getInstance().imageCache;

		rootLayout = new RelativeLayout(this);
		rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		contentLayout = rootLayout;

		appBar = new FriendsToolbar(this, config);
		appBar.setBackgroundColor(0xFF448AFF);
		appBar.setTitleTextColor(Color.WHITE);
		appBar.setId(R.id.core_app_bar);
		toolbar = appBar;

		// Registers appBar as the action bar, so the menu callbacks and the home item below go
		// through it.
		getDelegate().setSupportActionBar(appBar);

		RelativeLayout.LayoutParams appBarLP = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, config.dpToPx(56)
		);
		appBarLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		appBar.setLayoutParams(appBarLP);

		rootLayout.addView(appBar);

		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setId(R.id.main_progress);
		progressBar.setIndeterminate(true);

		// mutate gives this bar its own drawable state, so the color filter does not tint other
		// progress bars that share the same drawable.
		Drawable mutate = progressBar.getIndeterminateDrawable().mutate();
		mutate.setColorFilter(0xFF1B88C1, PorterDuff.Mode.SRC_IN);
		progressBar.setIndeterminateDrawable(mutate);
		progressBar.setVisibility(View.GONE);

		RelativeLayout.LayoutParams progressLP = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, config.dpToPx(15)
		);
		progressLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// The negative 6dp top margin pulls the 15dp bar upward, so only its lower part shows at
		// the top of the screen.
		progressLP.topMargin = -config.dpToPx(6);
		progressBar.setLayoutParams(progressLP);

		rootLayout.addView(progressBar);

		// The content view is set only after both children have been added to rootLayout.
		setContentView(rootLayout);

		int apiLevel = DeviceInfo.getSdkVersion();
		Window window = getWindow();
		// SDK level 5 and above get a 32-bit RGBA window format; older levels only get dithering.
		if (apiLevel >= 5) {
			window.setFormat(PixelFormat.RGBA_8888);
		} else {
			window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The post defers loadData to a later pass of the UI queue, after attachment has finished.
		rootLayout.post(new Runnable() {
			@Override
			public void run() {
				loadData();
			}
		});
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The home (up) arrow behaves like the back key; every other item falls through to the
		// default handling.
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
