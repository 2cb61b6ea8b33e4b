/*
 * Opens a chat with the user shown on the profile screen when the toolbar's context is a
 * ViewProfileScreenActivity with a loaded profileUser; in any other context, or while profileUser
 * is null, a tap does nothing.
 */
package app.calendar;

import android.view.View;

import com.drabevik.treadmill.screens.activities.ViewProfileScreenActivity;

import app.navigation.AppNavigator;
import app.calendar.model.Tile;

public class ProfileClickListener implements View.OnClickListener {
    public final FriendsToolbar owner;

    public ProfileClickListener(FriendsToolbar friendsToolbar) {
        this.owner = friendsToolbar;
    }

    public void onClick(View v) {
        if (this.owner.getContext() instanceof ViewProfileScreenActivity) {
            Tile profileUser = ((ViewProfileScreenActivity) this.owner.getContext()).profileUser;
            if (profileUser != null) {
                AppNavigator.getInstance().openChat(this.owner.getContext(), profileUser.remoteId, false);
            }
        }
    }
}
