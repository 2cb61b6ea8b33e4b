/*
 * Shows a login state on the screen in front. On MainActivity it sets the profile panel's GoalCard
 * and the settings screen's button text, and on ProfileScreenActivity it sets its profileView.
 * When refreshProfile is set, it then calls serverSync.loginWithFacebook with the current
 * activity, or waits through runWhenActive when there is none.
 */
package app.sync;

import android.app.Activity;
import android.widget.TextView;

import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.activities.ProfileScreenActivity;
import com.drabevik.treadmill.screens.main.MainActivity;

import app.calendar.GoalCard;
import app.friends.ScrollPanel;
import app.friends.SettingsScreen;
import app.navigation.AppNavigator;

import app.imaging.util.MediaHelper;

/**
 * Updates the Facebook login state shown on the current screen
 */
public class LoginStateUpdater implements Runnable {
	public final boolean loggedIn;
	public final boolean refreshProfile;
	
	public LoginStateUpdater(LoginListener parentTask, boolean loggedIn, boolean refreshProfile) {
		this.loggedIn = loggedIn;
		this.refreshProfile = refreshProfile;
	}
	
	@Override
	public void run() {
		Activity activity = AppNavigator.getInstance().currentActivity;
		if(activity != null) {
			// The two activity checks are separate ifs, and a null activity skips both but still
			// reaches the refresh step.
			if(activity instanceof MainActivity) {
				MainActivity act = (MainActivity) AppNavigator.getInstance().currentActivity;
				ScrollPanel scrollPanel = act.screenController.profileScreen;
				if(scrollPanel != null) {
					GoalCard controller = scrollPanel.controller;
					if(controller != null) {
						controller.setFbLoginState(loggedIn);
					}
				}
			
				SettingsScreen settingsScreen = act.screenController.settingsScreen;
				if(settingsScreen != null) {
					// The click state is reset even when logoutView is null.
					settingsScreen.resetClickState();
					TextView loginButton = settingsScreen.logoutView;
					if(loginButton != null) {
						// true shows the logout string, and false shows login_fb.
						loginButton.setText(settingsScreen.activity.getString(loggedIn ? R.string.logout : R.string.login_fb));
					}
				}
			}
			
			if(activity instanceof ProfileScreenActivity) {
				ProfileScreenActivity act = (ProfileScreenActivity) activity;
				GoalCard profileView = act.profileView;
				if(profileView != null) {
					profileView.setFbLoginState(loggedIn);
				}
			}
		}
		
		if(refreshProfile) {
			if(AppNavigator.getInstance().currentActivity != null) {
				MediaHelper.serverSync.loginWithFacebook(AppNavigator.getInstance().currentActivity);
			} else { //no activity yet, run once one becomes active
				// The deferred runnable reads currentActivity again at the time it runs, not now.
				AppNavigator.getInstance().runWhenActive(new Runnable() {
					@Override
					public void run() {
						MediaHelper.serverSync.loginWithFacebook(AppNavigator.getInstance().currentActivity);
					}
				});
			}
		}
	}
}
