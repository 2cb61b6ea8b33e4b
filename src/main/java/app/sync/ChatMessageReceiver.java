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

import app.imaging.util.k0;

import java.util.ArrayList;

/**
 * Receives chat messages and synced lists. It registers itself with both listener hubs when
 * constructed.
 */
public class ChatMessageReceiver implements FileSavedListener, SyncDataListener {
	@Override
	public void onFileSaved(Context ctx, long id, String message, String collapseKey) {
		// Ids of -1 or below carry no chat and are dropped.
		if(id <= -1) {
			return;
		}
		
		Tile tile = k0.f.e(id);
		
		//notify unless the chat with this id is already open
		boolean showNotification = !(AppNavigator.getInstance().currentActivity instanceof ChatScreenActivity) ||
				!((ChatScreenActivity) AppNavigator.getInstance().currentActivity).isShowingChat(id);
		if(tile != null) {
			EventStore store = k0.k;
			long tileId = tile.id;
			LabelEntry entry;
			synchronized(store.lock) {
				entry = null;
				// Type 17 marks a label entry. If several target the same tile, the last one in
				// the list wins.
				for(Entry e : store.events) {
					if(e.type == 17 && ((LabelEntry) e).targetId == tileId) {
						entry = (LabelEntry) e;
					}
				}
			}
			// The first message for a tile creates its label entry. Later messages overwrite the
			// text and timestamp, both in memory and in the "events" table.
			if(entry == null) {
				LabelEntry newEntry = new LabelEntry(new CalendarDate());
				newEntry.targetId = tileId;
				newEntry.text = message;
				d.f.b.d.a.g1(newEntry);
				synchronized(store.lock) {
					store.events.add(newEntry);
				}
			} else {
				entry.text = message;
				entry.date.setMillis(System.currentTimeMillis());
				SQLiteDatabase db = DatabaseManager.getInstance().getOpenHelper().getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("date", entry.date.toString());
				values.put("text", entry.text);
				db.update("events", values, "_id = ?", new String[]{String.valueOf(entry.id)});
				DatabaseManager.getInstance().closeDatabase();
			}
			// The store is refreshed after either path.
			store.refresh(true);
			
			// Unread counters grow only when this chat is not on screen.
			if(showNotification) {
				tile.count++;
				tile.level++;
				d.f.b.d.a.u1(tile);
			}
		}
		
		if(showNotification) {
			// collapseKey must be non-null here. Banners appear only for "new_chat_message" with a
			// known tile, never over the chat screen, and last 3000 ms.
			if(collapseKey.equals("new_chat_message")) {
				Activity currentActivity = AppNavigator.getInstance().currentActivity;
				if(tile != null && currentActivity != null && currentActivity instanceof BaseToolbarActivity && !(currentActivity instanceof ChatScreenActivity)) {
					BaseToolbarActivity act = (BaseToolbarActivity) currentActivity;
					
					BannerMessage banner = new BannerMessage();
					banner.title = tile.caption;
					banner.body = message;
					banner.image = k0.t(tile.getImage());
					banner.duration = 3000;
					new BannerManager(act.rootLayout).showCard(banner, new MarkReadListener(act, tile));
				}
			}
		}
	}
	
	@Override
	public void onList(ArrayList<Sample> tags) {
		// The current activity must be a BaseToolbarActivity; any other type throws
		// ClassCastException.
		d.f.b.d.a.o1((BaseToolbarActivity) AppNavigator.getInstance().currentActivity, tags);
	}
	
	/**
	 * Registration happens here, so creating an instance is enough to start receiving.
	 */
	public ChatMessageReceiver() {
		k0.n.d(this);
		k0.n.b(this);
	}
}
