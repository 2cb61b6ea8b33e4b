/*
 * Hosts the user's profile: a GoalCard inside a full-size NestedScrollView, with the user's own
 * name in the app bar and an edit-name action in the menu. The card's step goal follows the
 * lifecycle: onResume calls resetGoal, while onPause and onDestroy call saveGoal. Between onStart
 * and onStop the screen listens on MediaHelper.dispatcher, and each onReady refreshes the card's
 * avatar. Picked images from requests 2 and 3 are sent to the crop screen, request 5 stores a new
 * goal, and other codes go to MediaHelper.facebookLogin.
 */
package com.drabevik.treadmill.screens.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;

import com.drabevik.treadmill.R;

import app.calendar.EditUserNameDialog;
import app.calendar.GoalCard;
import app.listeners.ReadyListener;
import app.navigation.AppNavigator;
import app.report.listeners.BaseToolbarActivity;
import app.imaging.util.MediaHelper;

public class ProfileScreenActivity extends BaseToolbarActivity implements ReadyListener {

	/**
	 * Set only in loadData and null until then, which is why onReady and the lifecycle hooks check
	 * it before use.
	 */
	public GoalCard profileView;

	
	@Override
	public void loadData() {
		
		NestedScrollView scroll = new NestedScrollView(this, null);
		scroll.setFillViewport(true);
		
		RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		scroll.setLayoutParams(scrollParams);
		rootLayout.addView(scroll);
		
		profileView = new GoalCard(scroll, config);
		profileView.registerScrollListener();
		
		// NestedScrollView is a FrameLayout, so its child needs FrameLayout params; with
		// setFillViewport(true), a card shorter than the screen is stretched to fill it.
		FrameLayout.LayoutParams childParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		profileView.setLayoutParams(childParams);
		scroll.addView(profileView);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Moved to the front of its parent so the app bar is not covered by views added to the
		// same parent after it.
		appBar.bringToFront();
		
		appBar.showUserName();
		appBar.hideBackground();
		appBar.setUserName(MediaHelper.friendsStore.getSelfFriend().name);
		
		profileView.registerScrollListener();
	}
	@Override
	public void onBackPressed() {
		getOnBackPressedDispatcher().onBackPressed();
		// No enter animation; the closing screen leaves with activity_exit_slide.
		overridePendingTransition(0, R.anim.activity_exit_slide);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.app_bar_edit_name:
			EditUserNameDialog nameDialog = new EditUserNameDialog(this, false);
			// The dialog size is given as 280 by 160 dp and converted to pixels through config.
			nameDialog.getWindow().setLayout(config.dpToPx(280), config.dpToPx(160));
			nameDialog.show();
			return true;
		}
		// Anything else, including the up arrow enabled in loadData, is left to the base class.
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onReady() {
		if (profileView != null) {
			profileView.refreshAvatar();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Bitmap createdBitmap;
		
		switch(requestCode) {
		case 2:
            // Request 2 needs a returned intent with a data URI as well as RESULT_OK before an
            // image is loaded.
            if (data != null) {
            	Uri uri = data.getData();
            	if (resultCode == Activity.RESULT_OK && uri != null) {
            		createdBitmap = MediaHelper.loadPickedImage(this, requestCode, resultCode, data);
            		if (createdBitmap != null) {
            			AppNavigator.getInstance().openCropImage(this, (byte) 1, createdBitmap);
            		}
            	}
            }
            break;
            
		case 3:
			if (resultCode == Activity.RESULT_OK) {
				// Unlike request 2, data is not checked here and is handed to loadPickedImage as
				// it came.
				createdBitmap = MediaHelper.loadPickedImage(this, requestCode, resultCode, data);
        		if (createdBitmap != null) {
        			AppNavigator.getInstance().openCropImage(this, (byte) 2, createdBitmap);
        		}
			}
			break;
			
		case 5:
			// The goal dial's choice is saved here, before onResume resets the card to the stored goal.
			if (resultCode == Activity.RESULT_OK) {
				profileView.goal = data.getIntExtra("new steps", profileView.goal);
				profileView.saveGoal();
			}
			break;
			
		default:
			MediaHelper.facebookLogin.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item = menu.add(0, R.id.app_bar_edit_name, 0, getString(R.string.menu_edit_name));
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		item.setIcon(config.getDrawable(R.drawable.material_edit_icon));
		return true;
	}
	
	@Override
	public void onDestroy() {
		if(profileView != null) {
			profileView.saveGoal();
		}
		super.onDestroy();
	}
	@Override
	public void onPause() {
		if(profileView != null) {
			profileView.saveGoal();
		}
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
		if(profileView != null) {
			profileView.resetGoal();
		}
	}
	@Override
	public void onStart() {
		super.onStart();
		MediaHelper.dispatcher.addReadyListener(this);
	}
	@Override
	public void onStop() {
		MediaHelper.dispatcher.removeReadyListener(this);
		super.onStop();
	}
}
