/*
 * Built with a context and a user id, it reacts to onToggle by asking AppNavigator to open the
 * chat with that user when the toggle turns on; turning the toggle off does nothing.
 */
package app.sync;

import android.content.Context;

import app.listeners.ToggleListener;
import app.navigation.AppNavigator;

public class NotifyResultListener implements ToggleListener {
    public final ServerSync session;
	public final Context context;
	public final long userId;

	@Override
	public void onToggle(final boolean isOn) {
		if(isOn){
		    AppNavigator navigator = AppNavigator.getInstance();
		    navigator.openChat(context, userId, false);
		}
	}

	public NotifyResultListener(ServerSync session, Context context, long userId) {
		this.session = session;
		this.context = context;
		this.userId = userId;
	}
}
