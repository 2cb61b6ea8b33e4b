/*
 * Shows a badge screen as three tabs (distance, steps, special) over a swipeable pager, each tab
 * backed by an adapter that `TabPagerAdapter` exposes. `onCreate` reads which tab to open, and
 * `loadData` builds the layout and then moves the pager to that tab. Between `onStart` and
 * `onStop` the activity is registered with `MediaHelper.dispatcher`. List callbacks reload every
 * tab's tiles from `MediaHelper.achievements`, and progress callbacks refresh the first item of
 * the first two tabs.
 */
package com.drabevik.treadmill.screens.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.drabevik.treadmill.R;

import app.listeners.ProgressListener;
import app.listeners.SyncDataListener;
import app.model.workout.Sample;
import app.navigation.AppNavigator;
import app.report.listeners.BaseToolbarActivity;
import app.report.listeners.TabPagerAdapter;

import app.imaging.util.MediaHelper;

import app.display.DisplayHelper;

import java.util.ArrayList;

public class BadgesScreenActivity extends BaseToolbarActivity implements SyncDataListener, ProgressListener {
	/**
	 * Taken from the "starting_type" intent extra, defaulting to 1. Only 4, 2 and 5 pick a tab;
	 * any other value leaves the pager on its current page.
	 */
	public int startingType;
	public TabLayout tabLayout;
	public ViewPager viewPager;
	public TabPagerAdapter pagerAdapter;

	@Override public void loadData() {

		DisplayHelper.setBackground(rootLayout, new ColorDrawable(Color.WHITE));

		LinearLayout contentLayout = new LinearLayout(this);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		// -1 means MATCH_PARENT. The BELOW rule keeps the content under the app bar instead of
		// overlapping it.
		RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(-1, -1);
		l.addRule(RelativeLayout.BELOW, appBar.getId());
		contentLayout.setLayoutParams(l);
		rootLayout.addView(contentLayout);

		tabLayout = new TabLayout(this);
		TabLayout.Tab tab = tabLayout.newTab();
		tab.setText(getString(R.string.distance).toUpperCase());
		// The select flag is true only while the tab count is 0, so only the distance tab starts
		// selected.
		tabLayout.addTab(tab, tabLayout.getTabCount() == 0);
		TabLayout.Tab tab2 = tabLayout.newTab();
		tab2.setText(getString(R.string.steps).toUpperCase());
		tabLayout.addTab(tab2, tabLayout.getTabCount() == 0);
		TabLayout.Tab tab3 = tabLayout.newTab();
		tab3.setText(getString(R.string.special).toUpperCase());
		tabLayout.addTab(tab3, tabLayout.getTabCount() == 0);
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		tabLayout.setBackgroundColor(0xFF448AFF);
		tabLayout.setTabTextColors(0xFFC2E6FE, Color.WHITE);
		tabLayout.setSelectedTabIndicatorHeight(config.dpToPx(3));
		tabLayout.setSelectedTabIndicatorColor(Color.WHITE);

		LinearLayout.LayoutParams l2 = new LinearLayout.LayoutParams(-1, -2);
		tabLayout.setLayoutParams(l2);

		contentLayout.addView(tabLayout);

		pagerAdapter = new TabPagerAdapter(config);
		viewPager = new ViewPager(this);
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		// A height of 0 with weight 1 makes the pager fill whatever vertical space the
		// wrap-content tab bar leaves.
		LinearLayout.LayoutParams l3 = new LinearLayout.LayoutParams(-1, 0, 1);
		viewPager.setLayoutParams(l3);

		contentLayout.addView(viewPager);
		// This listener moves the pager when a tab is tapped, and the page-change listener above
		// moves the tab when the pager is swiped. Both are needed to keep the two in step.
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override public void onTabSelected(TabLayout.Tab tab) {
				viewPager.setCurrentItem(tab.getPosition());
			}
			@Override public void onTabUnselected(TabLayout.Tab tab) {

			}
			@Override public void onTabReselected(TabLayout.Tab tab) {

			}
		});

		// Open the tab that matches the requested starting type
		int type = startingType;
		// For example, type 2 selects page 1 (steps), while the default of 1 matches no case and
		// stays on page 0.
		switch (type) {
			case 4:
				if (viewPager.getCurrentItem() != 0)
					viewPager.setCurrentItem(0);
				break;
			case 2:
				if (viewPager.getCurrentItem() != 1)
					viewPager.setCurrentItem(1);
				break;
			case 5:
				if (viewPager.getCurrentItem() != 2)
					viewPager.setCurrentItem(2);
				break;
			default:
				break;
		}
	}



	@Override
	public void onStart() {
		super.onStart();
		// These registrations are undone in `onStop`, so callbacks arrive only while the screen is
		// started.
		MediaHelper.dispatcher.addListListener(this);
		MediaHelper.dispatcher.addProgressListener(this, false);
	}

	@Override
	public void onStop() {
		MediaHelper.dispatcher.removeListListener(this);
		MediaHelper.dispatcher.removeProgressListener(this);
		super.onStop();
	}

	/**
	 * The list argument is not used; tiles are re-read from `MediaHelper.achievements`. The null
	 * checks skip adapters that don't exist yet, and skip the whole refresh if `loadData` has not
	 * built `pagerAdapter`.
	 */
	@Override public void onList(ArrayList<Sample> list) {
		if (pagerAdapter != null) {
			if (pagerAdapter.tabOneAdapter != null) {
				pagerAdapter.tabOneAdapter.setTiles(MediaHelper.achievements.getUnlockedRankingAchievements());
				pagerAdapter.tabOneAdapter.notifyDataSetChanged();
			}
			if (pagerAdapter.tabTwoAdapter != null) {
				pagerAdapter.tabTwoAdapter.setTiles(MediaHelper.achievements.getUnlockedDailyAchievements());
				pagerAdapter.tabTwoAdapter.notifyDataSetChanged();
			}
			if (pagerAdapter.tabThreeAdapter != null) {
				pagerAdapter.tabThreeAdapter.setTiles(MediaHelper.achievements.periodicAchievements);
				pagerAdapter.tabThreeAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Drops the image references held by the first two tab adapters before the back press is
		// passed to the dispatcher; the third adapter is left as it is.
		if (pagerAdapter.tabOneAdapter != null) {
			if (pagerAdapter.tabOneAdapter.smallImage != null)
				pagerAdapter.tabOneAdapter.smallImage = null;
			if (pagerAdapter.tabOneAdapter.largeImage != null)
				pagerAdapter.tabOneAdapter.largeImage = null;
		}
		if (pagerAdapter.tabTwoAdapter != null) {
			if (pagerAdapter.tabTwoAdapter.smallImage != null)
				pagerAdapter.tabTwoAdapter.smallImage = null;
			if (pagerAdapter.tabTwoAdapter.largeImage != null)
				pagerAdapter.tabTwoAdapter.largeImage = null;
		}
		getOnBackPressedDispatcher().onBackPressed();
	}


	@Override public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, which is why this runs
		// before `super.onCreate`.
		getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
		getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.badges));
		startingType = getIntent().getIntExtra("starting_type", 1);
		AppNavigator.getInstance().logEvent("badges_screen_opened");
	}

	/**
	 * A position above 0 refreshes item 0 of tab two, and any positive offset refreshes item 0 of
	 * tab one; both can happen in the same call.
	 */
	@Override public void onProgress(int position, float positionOffset) {
		if (pagerAdapter != null) {
			if (pagerAdapter.tabTwoAdapter != null && position > 0)
				pagerAdapter.tabTwoAdapter.notifyItemChanged(0);
			if (pagerAdapter.tabOneAdapter != null && positionOffset > 0)
				pagerAdapter.tabOneAdapter.notifyItemChanged(0);
		}
	}
}
