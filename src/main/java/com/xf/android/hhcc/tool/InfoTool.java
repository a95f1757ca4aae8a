/*
 * Keeps the app's data-collection settings as name/value text pairs in one SQLite table,
 * sysconfig. The table and its default rows are created the first time the database is opened.
 * getSysconfig reads every row into a map, which BaseApp copies into CommonParam.infoConfig at
 * start, and updateSysconfigValue rewrites one value by name. Callers must close() the helper when
 * they are done with it.
 */
package com.xf.android.hhcc.tool;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

/**
 * 本地数据库：sysconfig 表保存数据收集设置（键、值）
 */
public class InfoTool extends SQLiteOpenHelper {
	private static final String DB_NAME = "hhcc.db";

	public InfoTool(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// name is the primary key, so each setting appears at most once.
		db.execSQL("CREATE TABLE sysconfig (name TEXT PRIMARY KEY, value TEXT)");
		String[][] defaults = { { "ALERT_MINUTE", "5" }, { "ALERT_DAY", "3" }, { "PIC_DAY", "7" },
				{ "MAP_FIRST_LEVEL", "17" }, { "MAP_OTHER_LEVEL=", "15" } };
		for (String[] row : defaults) {
			ContentValues values = new ContentValues();
			values.put("name", row[0]);
			values.put("value", row[1]);
			db.insert("sysconfig", null, values);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public HashMap<String, Object> getSysconfig() {
		HashMap<String, Object> config = new HashMap<String, Object>();
		Cursor cursor = getReadableDatabase().query("sysconfig", new String[] { "name", "value" }, null, null, null, null, null);
		while (cursor.moveToNext()) {
			// Values come back as strings, for example "5", even when they hold numbers.
			config.put(cursor.getString(0), cursor.getString(1));
		}
		cursor.close();
		return config;
	}

	public void updateSysconfigValue(String name, String value) {
		ContentValues values = new ContentValues();
		values.put("value", value);
		// Only existing rows change; an unknown name updates nothing and adds no row.
		getWritableDatabase().update("sysconfig", values, "name=?", new String[] { name });
	}
}
