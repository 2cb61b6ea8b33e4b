/*
 * Builds the achievement catalogue in MediaHelper.achievements from the achievements table, then
 * marks which achievements user 1 has earned. run sets readyState.stateE to 1, turns each row into
 * a Tile and files it by kind. It then counts achievement_records per id and flags the matching
 * tiles unlocked. Only after both passes does it set stateE to 2 and flush, before releasing the
 * database.
 */
package app.sync;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.imaging.util.MediaHelper;
import app.model.workout.Tile;
import app.treadmill.db.DatabaseManager;
import app.util.AppUtils;

public class AchievementsLoadTask implements Runnable{
	public final Context context;

	@Override
	public void run(){
	    MediaHelper.readyState.stateE = 1;

		SQLiteDatabase dbRead, dbWrite;
		dbRead = dbWrite = DatabaseManager.getInstance().acquire().getWritableDatabase();
        
		Cursor cursor = dbWrite.query("achievements", null, null, null, null, null, "achievement_id ASC");
		int idIndex = cursor.getColumnIndex("achievement_id");
		int keyIndex = cursor.getColumnIndex("resources_key");
		int linkIndex = cursor.getColumnIndex("link");
		int typeIndex = cursor.getColumnIndex("type");
		int valueIndex = cursor.getColumnIndex("value");
		if(cursor.moveToFirst()){
			Tile tile;
			String key, value;
			do{
				tile = new Tile(cursor.getInt(idIndex));
				cursor.getString(linkIndex);
				tile.sortKey = cursor.getInt(valueIndex);
				tile.kind = cursor.getInt(typeIndex);

				key = cursor.getString(keyIndex);
				// The same resources_key gives three strings, chosen by the selector byte: 1 fills
				// transitionName, 2 the title and 3 imageUrl.
				value = AppUtils.getCategoryString(context, key, tile.kind, (byte) 1);
				tile.transitionName = value;

				value = AppUtils.getCategoryString(context, key, tile.kind, (byte) 2);
				tile.title = value;

				value = AppUtils.getCategoryString(context, key, tile.kind, (byte) 3);
				tile.imageUrl = value;

				// A tile of any kind other than 2, 4 or 5 goes into no list and is dropped; the
				// lists are appended to and not cleared here.
				switch (tile.kind) {
					case 2:
						MediaHelper.achievements.dailyAchievements.add(tile);
						break;
					case 4:
						MediaHelper.achievements.rankingAchievements.add(tile);
						break;
					case 5:
						MediaHelper.achievements.periodicAchievements.add(tile);
						break;
				}
			}while(cursor.moveToNext());
		}
		cursor.close();
        
		// Grouping by achievement_id yields one row per id that has records, so three records for
		// id 7 give the row (7, 3).
		cursor = dbRead.query("achievement_records", new String[]{ "achievement_id", "COUNT(*) as StackCount" },
				"user_id = ?", new String[]{ String.valueOf(1) }, "achievement_id", null, null);
		if(cursor.moveToFirst()){
			int idIndexWR = cursor.getColumnIndex("achievement_id");
			int countIndex = cursor.getColumnIndex("StackCount");
			int id, stackNum;
			Tile tile;
			do{
				id = cursor.getInt(idIndexWR);
				stackNum = cursor.getInt(countIndex );
				tile = MediaHelper.achievements.findAchievement(id);
				if(tile != null && stackNum > 0)
					tile.unlocked = true;
			}while(cursor.moveToNext());
		}
		cursor.close();

        MediaHelper.readyState.stateE = 2;
        MediaHelper.readyState.flush();
		DatabaseManager.getInstance().release();
    }

	public AchievementsLoadTask(StepSyncHandler syncHandler, Context context) {
		this.context = context;
	}
}
