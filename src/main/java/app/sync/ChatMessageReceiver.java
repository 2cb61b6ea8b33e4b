/*
 * Handles chat-message and list callbacks from MediaHelper.dispatcher; the constructor registers
 * it for both. For a message from a known friend tile, it scans the shared steps store under its
 * lock for a type 17 LabelEntry whose value is the tile's local id. It then saves a new entry or
 * updates the existing one in memory and in the events table, and tells the store's listeners. If
 * that chat is not on screen, it raises the tile's unread and level counts and can show a banner.
 * onList passes its samples to the achievement notification.
 */
package app.sync;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.drabevik.treadmill.screens.activities.ChatScreenActivity;

import app.banner.BannerManager;
import app.banner.BannerMessage;
import app.banner.MarkReadListener;
import app.report.listeners.BaseToolbarActivity;
import app.navigation.AppNavigator;
import app.treadmill.db.DatabaseManager;
import app.listeners.FileSavedListener;
import app.listeners.SyncDataListener;
import app.calendar.model.CalendarDate;
import app.calendar.model.Tile;
import app.model.entry.Entry;
import app.model.entry.LabelEntry;
import app.model.workout.Sample;

import app.imaging.util.MediaHelper;
import app.util.AppUtils;

import java.util.ArrayList;

public class ChatMessageReceiver implements FileSavedListener, SyncDataListener {
	@Override
	public void onFileSaved(Context ctx, long id, String message, String collapseKey) {
		// Ids of -1 or below end the call at once: no lookup, no counters and no banner.
		if(id <= -1) {
			return;
		}
		
		// When no tile has this remote id, the entry and counter work is skipped, and since the
		// banner also needs a tile, nothing is shown either.
		Tile tile = MediaHelper.friendsStore.findByRemoteId(id);
		
		//notify unless the chat with this id is already open
		boolean showNotification = !(AppNavigator.getInstance().currentActivity instanceof ChatScreenActivity) ||
				!((ChatScreenActivity) AppNavigator.getInstance().currentActivity).isCurrentUser(id);
		if(tile != null) {
			StepsManager store = MediaHelper.steps;
			long tileId = tile.localId;
			LabelEntry entry;
			// The loop does not stop at a match, so if several entries match, the last one in list
			// order is the one updated.
			synchronized(store.lock) {
				entry = null;
				for(Entry e : store.steps) {
					if(e.type == 17 && ((LabelEntry) e).value == tileId) {
						entry = (LabelEntry) e;
					}
				}
			}
			// With no matching entry, the new one is saved through AppUtils.saveEvent and only
			// then added to the in-memory list under the lock.
			if(entry == null) {
				LabelEntry newEntry = new LabelEntry(new CalendarDate());
				newEntry.value = tileId;
				newEntry.label = message;
				AppUtils.saveEvent(newEntry);
				synchronized(store.lock) {
					store.steps.add(newEntry);
				}
			} else {
				// An existing entry's label and date change in memory first, and then the same two
				// values are written to its events row, matched by _id.
				entry.label = message;
				entry.date.setFromMillis(System.currentTimeMillis());
				// acquire here is paired with the release after the update.
				SQLiteDatabase db = DatabaseManager.getInstance().acquire().getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("date", entry.date.toString());
				values.put("text", entry.label);
				db.update("events", values, "_id = ?", new String[]{String.valueOf(entry.id)});
				DatabaseManager.getInstance().release();
			}
			// Runs after either branch, so listeners see both new and changed entries.
			store.dispatchUpdates(true);
			
			if(showNotification) {
				// The counters rise only when this chat is not open, and updateUser stores the
				// changed tile.
				tile.unreadMessages++;
				tile.level++;
				AppUtils.updateUser(tile);
			}
		}
		
		if(showNotification) {
			// collapseKey must be non-null whenever showNotification is true, because equals is
			// called on it.
			if(collapseKey.equals("new_chat_message")) {
				Activity currentActivity = AppNavigator.getInstance().currentActivity;
				// Example: with the chat screen open for a different user, showNotification is
				// true and the counters rise, but this check still shows no banner because the
				// front activity is a ChatScreenActivity.
				if(tile != null && currentActivity != null && currentActivity instanceof BaseToolbarActivity && !(currentActivity instanceof ChatScreenActivity)) {
					BaseToolbarActivity act = (BaseToolbarActivity) currentActivity;
					
					BannerMessage banner = new BannerMessage();
					banner.title = tile.name;
					banner.body = message;
					banner.image = MediaHelper.toCircle(tile.getImage());
					banner.duration = 3000;
					// The banner is drawn into the activity's rootLayout, and MarkReadListener
					// gets the activity and the tile.
					new BannerManager(act.rootLayout).showCard(banner, new MarkReadListener(act, tile));
				}
			}
		}
	}
	
	@Override
	public void onList(ArrayList<Sample> tags) {
		// The banner needs a BaseToolbarActivity in front; another activity (a library's dialog) shows none.
		Activity currentActivity = AppNavigator.getInstance().currentActivity;
		if(currentActivity instanceof BaseToolbarActivity) {
			AppUtils.showAchievementNotification((BaseToolbarActivity) currentActivity, tags);
		}
	}
	
	/**
	 * Each new instance registers itself again with the dispatcher for both kinds of callback.
	 */
	public ChatMessageReceiver() {
		MediaHelper.dispatcher.addFileListener(this);
		MediaHelper.dispatcher.addListListener(this);
	}
}
