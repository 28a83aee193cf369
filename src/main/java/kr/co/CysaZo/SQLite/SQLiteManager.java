/*
 * Keeps pending app events in one SQLite table. Events are inserted with a try count and read back
 * oldest first. They are removed either on success through DeleteAppEvent or when FailAppEvent has
 * counted their tries down to zero.
 */
package kr.co.CysaZo.SQLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The app-event queue: events are kept here until fensaza.library.AppEventUploader has reported
 * them, or they have used up their tries.
 */
public class SQLiteManager extends SQLiteOpenHelper {
	private static final String DB_NAME = "fensaza_app_event.db";
	private static final int DB_VERSION = 1;
	private static final String T_APP_EVENT = "app_event";

	public SQLiteManager(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT keeps ids rising, so ordering by event_no gives insertion order.
		db.execSQL("CREATE TABLE app_event (event_no INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, param TEXT, max_count INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void InsertAppEvent(AppEventModel model) {
		ContentValues values = new ContentValues();
		values.put("url", model.url);
		values.put("param", model.param);
		values.put("max_count", model.max_count);
		getWritableDatabase().insert(T_APP_EVENT, null, values);
	}

	public ArrayList<AppEventModel> GetAppEventList() {
		ArrayList<AppEventModel> list = new ArrayList<>();
		// Rows come back oldest first, each copied into a new model.
		Cursor c = getReadableDatabase().query(T_APP_EVENT, new String[]{"event_no", "url", "param", "max_count"}, null, null, null, null, "event_no");
		try {
			while (c.moveToNext()) {
				AppEventModel model = new AppEventModel();
				model.event_no = c.getLong(0);
				model.url = c.getString(1);
				model.param = c.getString(2);
				model.max_count = c.getInt(3);
				list.add(model);
			}
		} finally {
			// The cursor is closed in finally even when a read throws.
			c.close();
		}
		return list;
	}

	public void DeleteAppEvent(long eventNo) {
		// Deleting an id that is already gone changes no row.
		getWritableDatabase().delete(T_APP_EVENT, "event_no=?", new String[]{String.valueOf(eventNo)});
	}

	/** Counts a failed try: one try less, and the event is dropped when none is left. */
	public void FailAppEvent(long eventNo) {
		SQLiteDatabase db = getWritableDatabase();
		String[] args = {String.valueOf(eventNo)};
		// Decrement and delete are two statements. With max_count 3 the row drops to 2 and stays;
		// with 1 it drops to 0 and the delete removes it.
		db.execSQL("UPDATE app_event SET max_count=max_count-1 WHERE event_no=?", args);
		db.delete(T_APP_EVENT, "event_no=? AND max_count<=0", args);
	}
}
