/*
 * Records received push messages in the SQLite table push_msg so that a message seen before can be
 * recognised by its code and time pair. A single instance per process, built from the application
 * context, serves all callers, and checkFlg and insert are synchronized on it. The table has no
 * unique constraint on code and time, so duplicates are kept out only by calling checkFlg before
 * insert.
 */
package com.evvilio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 已收到的推送消息, 按 code 和 time 去重
 */
public class PushDao extends SQLiteOpenHelper {
	private static PushDao sInstance;

	public static synchronized PushDao getInstance(Context context) {
		if (sInstance == null) {
			// Taking the application context keeps the singleton from holding on to an activity.
			sInstance = new PushDao(context.getApplicationContext());
		}
		return sInstance;
	}

	private PushDao(Context context) {
		super(context, "push.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE push_msg (id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " code INTEGER, time TEXT, result TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 是否已经收到过 */
	public synchronized boolean checkFlg(int code, String time) {
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT id FROM push_msg WHERE code = ? AND time = ?",
				new String[] { String.valueOf(code), time });
		try {
			// Returns true as soon as one matching row exists, and false for an empty result.
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	public synchronized void insert(int code, String time, String result) {
		ContentValues values = new ContentValues();
		values.put("code", code);
		values.put("time", time);
		values.put("result", result);
		getWritableDatabase().insert("push_msg", null, values);
	}
}
