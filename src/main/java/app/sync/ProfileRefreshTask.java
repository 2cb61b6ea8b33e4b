/*
 * Sets the session's assigned segment to 2 using the listener's activity. It then loads the
 * profile's picture through the listener's helper into whatever activity is currently in front.
 */
package app.sync;

import com.facebook.Profile;

import app.navigation.AppNavigator;

import app.imaging.util.MediaHelper;

public class ProfileRefreshTask implements Runnable {
	public final LoginListener parentTask;
	public final Profile profile;
	public ProfileRefreshTask(LoginListener parentTask, Profile profile) {
		this.parentTask = parentTask;
		this.profile = profile;
	}
	@Override
	public void run() {
		MediaHelper.session.setAssignedSegment(parentTask.activity, (byte) 2);
		parentTask.owner.loadProfilePicture(AppNavigator.getInstance().currentActivity, profile);
	}
}
