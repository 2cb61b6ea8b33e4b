/*
 * Opens on the badge at "target_index" among the achievements named by the "ids" extra, with
 * swiping between them. A ViewPager two thirds of the screen high sits centered over a full-size
 * ImageView that shows the bitmap saved as "inter_activity_bitmap". onCreate requests window
 * transitions, builds the views through loadData and, on Lollipop and later, holds the enter
 * transition until the first pre-draw. AppNavigator's badgeTransitioning flag is cleared once
 * loading ends and again on pause.
 */
package com.drabevik.treadmill.screens.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.transition.ChangeBounds;
import android.transition.ChangeClipBounds;
import android.transition.ChangeImageTransform;
import android.transition.ChangeTransform;
import android.transition.Fade;
import android.transition.TransitionSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.drabevik.treadmill.R;

import app.model.workout.Tile;
import app.feed.BadgePagerAdapter;
import app.navigation.AppNavigator;
import app.report.listeners.BaseToolbarActivity;
import common.ui.DeviceInfo;
import app.display.DisplayHelper;
import app.display.ScreenMetrics;
import app.imaging.util.MediaHelper;

import java.util.ArrayList;

/**
 * Shows a pager with badges - ability to swipe between them.
 */
public class ViewBadgeScreenActivity extends BaseToolbarActivity {

	public ViewPager badgePager;
	public BadgePagerAdapter badgeAdapter;
	public ImageView badgeImage;
	
	
	@Override
	public void loadData() {
		
			// A tap on empty root area closes the screen through onBackPressed.
			rootLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onBackPressed();
				}
			});
	
			badgeImage = new ImageView(this);
			// FIT_END scales the bitmap to fit and aligns it to the bottom and right edges.
			badgeImage.setScaleType(ImageView.ScaleType.FIT_END);

			RelativeLayout.LayoutParams frParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			badgeImage.setLayoutParams(frParams);
			rootLayout.addView(badgeImage);


			// Two thirds of the screen height, truncated; a 1920 px tall screen gives (int)(1920 *
			// 0.67f) = 1286 px.
			int pagerHeight = (int)(ScreenMetrics.screenHeight * 0.67f);
			badgePager = new ViewPager(this);
			badgePager.setOffscreenPageLimit(1);
			
			RelativeLayout.LayoutParams pParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, pagerHeight);
			pParams.addRule(RelativeLayout.CENTER_VERTICAL);
			badgePager.setLayoutParams(pParams);
			rootLayout.addView(badgePager);



			Intent intent = getIntent();
			if(intent == null) { 
				throw new IllegalStateException("intent can't be null!");
			}
			// -1 marks a missing extra. Other values go to setCurrentItem, which clamps them to
			// the adapter's range.
			int targetIndex = intent.getIntExtra("target_index", -1);
			if(targetIndex == -1) {
				throw new IllegalStateException("invalid target index!");
			}
			
			int[] ids = intent.getIntArrayExtra("ids");
			if(ids == null || ids.length <= 0) {
				throw new IllegalStateException("invalid achievements!");
			}
			ArrayList<Tile> list = new ArrayList<>();
			for(int i = 0; i < ids.length; i++) {
				// Ids with no matching achievement are skipped, so the list can be shorter than
				// ids, and target_index then counts positions in the filtered list.
				Tile ach = MediaHelper.achievements.findAchievement(ids[i]);
				if(ach != null) {
					list.add(ach);
				}
			}

			// On a repeat call the existing adapter is kept and only its list is swapped.
			if(badgeAdapter == null) {
				badgeAdapter = new BadgePagerAdapter(this, list);
				badgePager.setAdapter(badgeAdapter);
			} else {
				badgeAdapter.badges = list;
				badgeAdapter.notifyDataSetChanged();
			}
			
			// false jumps straight to the page without a smooth scroll.
			badgePager.setCurrentItem(targetIndex, false);
			
			if(badgeImage != null) {
				// Cleared first so a failed load leaves no old image behind.
				badgeImage.setImageBitmap(null);
				Bitmap b = DisplayHelper.loadBitmap(this, "inter_activity_bitmap");
				if(b != null) {
					badgeImage.setImageBitmap(b);
				}
			}
			
			AppNavigator.getInstance().badgeTransitioning = false;
	}
	@Override
	public void onBackPressed() {
		getOnBackPressedDispatcher().onBackPressed();
		overridePendingTransition(0, R.anim.activity_exit_slide);
	}
	@Override
	public void onPause() {
		AppNavigator.getInstance().badgeTransitioning = false;
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
		if (badgeAdapter != null) {
			badgeAdapter.sharing = false;
		}
	}
	@Override
	public void onAttachedToWindow() { }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so these calls come before
		// super.onCreate.
		getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
		getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
		super.onCreate(savedInstanceState);
		appBar.setVisibility(View.GONE);
		loadData();

		if(DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP){
			final View decor = getWindow().getDecorView();

			if (decor != null) {
				// The enter transition waits for the first pre-draw, when the views built in
				// loadData have been measured and laid out.
				postponeEnterTransition();

				decor.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// Removed at once so the transition starts only on the first frame;
						// returning true lets that frame draw.
						decor.getViewTreeObserver().removeOnPreDrawListener(this);
						startPostponedEnterTransition();
						return true;
					}
				});
			}

			// Shared elements animate bounds, clipping, image matrix and transform together over
			// 350 ms; other views fade in over 250 ms.
			TransitionSet enterSet = new TransitionSet();
			enterSet.setDuration(350);
			enterSet.setOrdering(TransitionSet.ORDERING_TOGETHER);
			enterSet.addTransition(new ChangeClipBounds());
			enterSet.addTransition(new ChangeImageTransform());
			enterSet.addTransition(new ChangeBounds());
			enterSet.addTransition(new ChangeTransform());

			getWindow().setAllowEnterTransitionOverlap(true);
			getWindow().setSharedElementEnterTransition(enterSet);

			Fade enterFade = new Fade();
			enterFade.setDuration(250);
			getWindow().setEnterTransition(enterFade);
		}
	}
	@Override
	public void onDestroy() {
		// The bitmap file read in loadData lasts only as long as this screen.
		DeviceInfo.removeFile(this, "inter_activity_bitmap");
		super.onDestroy();
	}
}
