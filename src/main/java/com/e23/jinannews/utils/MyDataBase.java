/*
 * Opens the SQLite file jinannews.db at version 1 and creates the shoucang table when the file is
 * first made. selectShoucang returns every column, ordered by descending autoincrement id, so the
 * row inserted last comes first.
 */
package com.e23.jinannews.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The app's database; shoucang holds the favourite articles. */
public class MyDataBase extends SQLiteOpenHelper {
	private static final String SCHEMA = "CREATE TABLE shoucang (id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ " newsid TEXT, catid TEXT, title TEXT, thumb TEXT, url TEXT)";

	public MyDataBase(Context context) {
		super(context, "jinannews.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SCHEMA);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The favourites, the newest first. */
	public Cursor selectShoucang() {
		return getReadableDatabase().query("shoucang", null, null, null, null, null, "id DESC");
	}
}
