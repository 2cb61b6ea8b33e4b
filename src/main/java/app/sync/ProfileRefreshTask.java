package app.sync;

import app.navigation.AppNavigator;

import app.imaging.util.k0;

public class ProfileRefreshTask implements Runnable {
	public final LoginListener parentTask;
	public final d.d.o profile;
	public ProfileRefreshTask(LoginListener parentTask, d.d.o profile) {
		this.parentTask = parentTask;
		this.profile = profile;
	}
	@Override
	public void run() {
		// Sets the segment to 2, then loads the picture into the currently shown activity.
		k0.a_4.setAssignedSegment(parentTask.activity, (byte) 2);
		parentTask.owner.loadProfilePicture(AppNavigator.getInstance().currentActivity, profile);
	}
}
