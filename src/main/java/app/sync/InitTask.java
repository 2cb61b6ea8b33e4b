/*
 * Runs the startup load of the people store. It copies saved users into MediaHelper.friendsStore
 * and, when none were saved, creates and stores a local user. It then registers the store as a
 * settings listener and applies any name or avatar queued in pendingName or pendingAvatar.
 * readyState.stateC moves from 1 to 2 around this work and is then flushed. Last, the navigator is
 * flagged for its startup flow, and setup starts at once if it was already requested.
 */
package app.sync;

import android.content.Context;

import app.calendar.model.Tile;
import app.imaging.ImageMath;
import app.imaging.util.MediaHelper;
import app.navigation.AppNavigator;
import app.util.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class InitTask implements Runnable {
   public final Context context;

   public InitTask(StepSyncHandler handler, Context context) {
      this.context = context;
   }

   @Override
   public void run() {
      MediaHelper.readyState.stateC = 1;
      ArrayList<Tile> users = AppUtils.loadUsers(this.context);
      Iterator<Tile> userIterator = users.iterator();

      while (userIterator.hasNext()) {
         Tile user = userIterator.next();
         // Loaded users are added to whatever the list already holds.
         MediaHelper.friendsStore.friends.add(user);
      }

      // The local user is created only when the store is empty. It gets localId 1.
      boolean userExists = MediaHelper.friendsStore.friends.size() > 0;
      if (!userExists) {
         // no stored users yet: create the local user

         MediaHelper.friendsStore.selfFriend = new Tile();
         MediaHelper.friendsStore.selfFriend.localId = 1L;
         MediaHelper.serverSync.refreshDeviceId(context);
         // A pending name or avatar is used for the new user and cleared here. This keeps the
         // update block below from applying it again or marking the segments.
         if (MediaHelper.friendsStore.pendingName != null) {
            MediaHelper.friendsStore.selfFriend.name = MediaHelper.friendsStore.pendingName;
            MediaHelper.friendsStore.pendingName = null;
         } else {
            MediaHelper.friendsStore.selfFriend.name = Tile.USER_AGENT;
         }

         MediaHelper.friendsStore.selfFriend.activityLevel = 3;
         MediaHelper.friendsStore.selfFriend.avatarPath = "lua.jpg";
         if (MediaHelper.friendsStore.pendingAvatar != null) {
            MediaHelper.friendsStore.selfFriend.image = MediaHelper.friendsStore.pendingAvatar;
            MediaHelper.friendsStore.pendingAvatar = null;
         } else {
            // Without a pending avatar, the bundled image with the same name as avatarPath is
            // loaded from internal storage.
            MediaHelper.friendsStore.selfFriend.image = MediaHelper.loadInternalBitmap(context, "lua.jpg");
         }

         MediaHelper.friendsStore.selfFriend.state = 4;
         MediaHelper.friendsStore.friends.add(MediaHelper.friendsStore.selfFriend);
         AppUtils.insertUser(MediaHelper.friendsStore.selfFriend);
      }

      if (MediaHelper.dispatcher.settingListeners == null) {
         MediaHelper.dispatcher.settingListeners = new ArrayList<>();
      }

      MediaHelper.dispatcher.settingListeners.add(new WeakReference<>(MediaHelper.friendsStore));
      boolean didUpdate = false;
      // For an existing user, a pending name that differs from the current one replaces it, sets
      // segment 1 and saves the joined segment string. A pending name equal to the current one is
      // not cleared here.
      if ((MediaHelper.friendsStore.pendingName != null) && !MediaHelper.friendsStore.getSelfFriend().name.equals(MediaHelper.friendsStore.pendingName)) {
         MediaHelper.friendsStore.selfFriend.name = MediaHelper.friendsStore.pendingName;
         int[] segments = MediaHelper.session.segments;
         segments[1] = 1;
         MediaHelper.saveSegmentString(context, ImageMath.joinInts(segments));
         MediaHelper.friendsStore.pendingName = null;
         didUpdate = true;
      }

      // A pending avatar is applied whenever one is queued, with no comparison to the current
      // image, and it sets segment 0.
      if (MediaHelper.friendsStore.pendingAvatar != null) {
         MediaHelper.friendsStore.getSelfFriend().image = MediaHelper.friendsStore.pendingAvatar;
         int[] segments = MediaHelper.session.segments;
         segments[0] = 1;
         MediaHelper.saveSegmentString(context, ImageMath.joinInts(segments));
         MediaHelper.friendsStore.pendingAvatar = null;
         didUpdate = true;
      }

      // Only one device update goes to the server, even when both the name and the avatar changed.
      if (didUpdate) {
         MediaHelper.serverSync.updateDevice(context);
      }

      MediaHelper.readyState.stateC = 2;
      MediaHelper.readyState.flush();
      AppNavigator app = AppNavigator.getInstance();
      // startupFlowPending is set whether or not setup starts right away.
      app.startupFlowPending = true;
      if (app.setupRequested) {
         app.startSetupFlow(1, -1);
      }
   }
}
